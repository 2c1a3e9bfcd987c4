package com.drarevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.drarevio.activity.R;

/**
 * 开关：点击在开、关之间切换，并通知 OnChangedListener。
 */
public class WiperSwitch extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private boolean mChecked;
	private OnChangedListener mListener;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 开：背景为 switchopenbackground，按钮在右边；关：switchclosebackground，按钮在左边
		Drawable bg = getResources().getDrawable(
				mChecked ? R.drawable.switchopenbackground : R.drawable.switchclosebackground);
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		Drawable button = getResources().getDrawable(R.drawable.switchbutton);
		int half = getWidth() / 2;
		button.setBounds(mChecked ? half : 0, 0, mChecked ? getWidth() : half, getHeight());
		button.draw(canvas);
	}
}
