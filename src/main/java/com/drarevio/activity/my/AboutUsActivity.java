/*
 * Shows a static screen from the aboutus layout with only its title set in code; nothing is
 * loaded, so initData stays empty.
 */
package com.drarevio.activity.my;

import android.os.Bundle;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity{
	
	private TextView title_center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		initView();
	}
	
	@Override
	public void initView(){
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("关于我们");
	}
	
	public void initData(){
		
	}

}
