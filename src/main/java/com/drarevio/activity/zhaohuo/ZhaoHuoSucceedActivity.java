/*
 * Confirmation screen opened by ZhaoHuoCommitActivity after a reply with status 106. It gives
 * three exits: the underlined text opens HelpMeToFindGoodsListActivity on top of this screen, the
 * title-bar back area finishes it, and goonbtn starts the flow again at ZhaoHuoActivity.
 */
package com.drarevio.activity.zhaohuo;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.my.HelpMeToFindGoodsListActivity;

public class ZhaoHuoSucceedActivity extends BaseActivity {

	private TextView title_center, chakanxuqiu;
	private LinearLayout title_left;
	private Button goonbtn, title_left_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohuo_succeed);
		initView();
	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("发布完成");
		chakanxuqiu = (TextView) findViewById(R.id.chakanxuqiu);
		// Draws the text underlined so it reads as a link.
		chakanxuqiu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		chakanxuqiu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is not finished here, so backing out of the list returns to it.
				Intent intent = new Intent();
				intent.setClass(ZhaoHuoSucceedActivity.this, HelpMeToFindGoodsListActivity.class);
				startActivity(intent);
			}
		});
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_left.setVisibility(View.VISIBLE);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		goonbtn = (Button) findViewById(R.id.goonbtn);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		goonbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing first keeps this screen off the back stack. Since the earlier screens
				// of the flow also finished themselves, the new ZhaoHuoActivity has nothing from
				// the last round behind it.
				finish();
				Intent intent = new Intent();
				intent.setClass(ZhaoHuoSucceedActivity.this, ZhaoHuoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}
}
