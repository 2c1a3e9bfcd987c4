/*
 * Shows the purchaseorder_main layout and nothing else: initView and initData are empty, and
 * onCreate calls neither of them.
 */
package com.drarevio.activity.purchaseorder;

import android.os.Bundle;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

public class PurchaseOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchaseorder_main);

	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

}
