/*
 * Holds only a callback type that reports a switch together with its new checked state.
 */
package com.drarevio.view;

/**
 * 开关。Only its listener is used: AddAdressActivity implements it, and that screen's default
 * switch is the isdefaultCB CheckBox.
 */
public class WiperSwitch {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
