/*
 * Entry screen of the ZhaoHuo flow. onCreate shows the zhaohuo layout and wires its button to open
 * ZhaoHuoCommitActivity, while initData loads nothing.
 */
package com.drarevio.activity.zhaohuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

public class ZhaoHuoActivity extends BaseActivity {

	private TextView title_center;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohuo);
		initView();
	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhaoHuoActivity.this,
						ZhaoHuoCommitActivity.class);
				startActivity(intent);
				// Finishing right after starting the next screen takes this one off the back
				// stack, so backing out of ZhaoHuoCommitActivity does not return here.
				finish();
			}

		});
	}

	@Override
	public void initData() {

	}
}
