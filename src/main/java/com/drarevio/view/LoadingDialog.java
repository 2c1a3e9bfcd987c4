/*
 * A ProgressDialog whose content is replaced, in onCreate, by a horizontal row of a rotating image
 * and a message. The two-argument constructor applies the loading style and the image resource.
 * The message can be set before or after creation. show starts the rotation, and Back hides the
 * dialog rather than dismissing it.
 */
package com.drarevio.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.activity.R;

public class LoadingDialog extends ProgressDialog {

	private Context context;
	private ImageView vLoading;
	private Animation anim;
	private String message;
	private TextView text;

	private int image;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	/**
	 * Themed constructor; it is the only one that sets the image, so the other needs setImage
	 * before onCreate.
	 */
	public LoadingDialog(Context context,int image) {
		super(context, R.style.PublicDialogLoading);
		this.context = context;
		this.image = image;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		// text exists only after onCreate; before then the message is just stored and applied when
		// the view is built.
		if (text != null) {
			text.setText(message);
		}
	}

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);// 动画库里的一个动画
		// A linear interpolator keeps the rotation at constant speed, so repeats join without
		// easing.
		anim.setInterpolator(new LinearInterpolator());// 设置匀速插值器

		vLoading = new ImageView(context);
		// The image is read once here, so setImage after creation has no visible effect.
		vLoading.setImageResource(image); 
		text = new TextView(context);
		text.setText(message);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		layout.addView(vLoading, lp);
		layout.addView(text,lp);
		setContentView(layout);
		// Touches outside do not close the dialog; only Back (hiding it) or code can.
		setCanceledOnTouchOutside(false);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back hides the dialog, keeping the instance, and returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void show() {
		super.show();
		// vLoading is created in onCreate, which runs during the first super.show(), so the
		// animation must start after that call.
		vLoading.startAnimation(anim);
	}

}
