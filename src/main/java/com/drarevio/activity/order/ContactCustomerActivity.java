/*
 * Shows the customer-service screen: it sets the title and wires the phone row so that a tap gets
 * an Intent from CallModule for a fixed number and starts it.
 */
package com.drarevio.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.CallModule;

/**
 * 联系客服界面
 * 
 */
public class ContactCustomerActivity extends BaseActivity {

	private TextView title_center;
	
	private RelativeLayout phoneLay;//拨打电话
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactcustomer);
		// initView must run after setContentView, because findViewById only finds views in the
		// inflated contactcustomer layout.
		initView();
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void initView() {
		
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("联系客服");
		
		phoneLay =(RelativeLayout) findViewById(R.id.phoneLay);
		
		//拨打电话
		phoneLay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 拨打电话
    			CallModule callModule = new CallModule();
    			// A new CallModule is made on each tap, and the returned Intent is started through
    			// the outer activity, because inside the listener this refers to the listener.
    			ContactCustomerActivity.this.startActivity(callModule.CallNumber("4000000000"));
			}
			
		});
	}
}
