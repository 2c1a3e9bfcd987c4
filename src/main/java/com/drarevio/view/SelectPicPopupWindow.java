/*
 * Builds a full-width bottom popup from the alert_dialog layout. The take-photo and pick-photo
 * buttons share the caller's listener, which can tell them apart by the clicked view's id, while
 * cancel only dismisses.
 */
package com.drarevio.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarevio.activity.R;

/**
 * 选择头像照片的底部弹出框：拍照、从相册选择交给调用者的监听，取消关闭弹框。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = context.getLayoutInflater().inflate(R.layout.alert_dialog, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key events, including back to dismiss, instead of the
		// activity beneath it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 有背景时点击弹框外面即关闭
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
