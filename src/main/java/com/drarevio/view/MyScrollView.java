/*
 * A ScrollView that reacts to reaching its bottom. It plays a translation that starts one screen
 * height below and ends in place. After 500 ms it sets its top to the screen height and hides
 * itself. setVisible shows it again, scrolled back to the top. Screen height comes from
 * ScreenUtils for both the animation and the final position.
 */
package com.drarevio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.drarevio.common.util.ScreenUtils;

public class MyScrollView extends ScrollView{
	private String TAG = "MyScrollView";
	
	private Context mContext;
	
	public MyScrollView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	public void setVisible(){
		this.setVisibility(View.VISIBLE);
		this.scrollTo(0, 0);
	}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.e("Range",computeVerticalScrollRange()+"");
		// Bottom is reached when view height plus scroll offset t reaches the content range. For
		// example, with height 800 and range 2000 it fires once t >= 1200. Each scroll event that
		// meets this starts the animation again and posts another hide.
		if (getHeight() + t >= computeVerticalScrollRange()) {
			Log.d(TAG, "------滚动到最下方------");
			startAnimation(getTranslate());
			// The Handler binds to the looper of the thread delivering the scroll callback, so the
			// delayed hide runs there.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					int height = ScreenUtils.getScreenHeight(mContext); 
					setTop(height);
					MyScrollView.this.setVisibility(View.GONE);
				}
			}, 500);
		}
	}
	
	private Animation getTranslate(){
		int height = ScreenUtils.getScreenHeight(mContext);  

		// fromY = screen height, toY = 0, so the view slides up from below its place over 1000 ms.
		// setFillAfter keeps the final frame.
		TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true); 
		anim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
		return anim;
	}
	
	private Animation getTranslateBom(){
		int height = ScreenUtils.getScreenHeight(mContext);  
		//滑到最下面,如果滚动条高度大于屏幕高度可修改
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
		anim.setDuration(1000);
		anim.setFillAfter(true); 
		anim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
		return anim;
	}
}
