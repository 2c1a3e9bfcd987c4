/*
 * Dialog-style screen for choosing how many units of a product to add to the cart. The product
 * arrives as JSON in the intent's data string. initData fills the price, stock, minimum-order,
 * shipping-address and freight labels and seeds the quantity from the minimum order. The minus and
 * plus buttons step the quantity held in number, mirror it into et_number, and cap it at stock.
 * initView must run before initData, because initData writes to the views it looks up.
 */
package com.drarevio.activity.dayboutique;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.CommodityDetails;

/**
 * 商品详情底部加入购物车
 */
public class CommodityShoppingCartDialog extends BaseActivity {
	private Button btn_jian;
	private Button btn_add;
	private Button btn_close;
	private EditText et_number;
	private TextView tv_price_inventory; // 商品详细的价格
	private TextView tv_buy_number; // 商品起步个数
	private TextView tv_address; // 发货地址
	private TextView tv_yunfei_price; // 物流运费

	private String stock; // 库存
	/**
	 * Current quantity. Only the buttons change it, so text typed into et_number is never read
	 * back.
	 */
	private int number = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the dialog open when the user taps outside it, so only the close button ends it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.commodity_shoppingcart_dialog);
		initView();
		initData();
	}

	@Override
	public void initView() {
		btn_jian = (Button) findViewById(R.id.btn_jian);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_jian.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		et_number = (EditText) findViewById(R.id.et_number);
		tv_price_inventory = (TextView) findViewById(R.id.tv_price_inventory);
		tv_buy_number = (TextView) findViewById(R.id.tv_buy_number);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_yunfei_price = (TextView) findViewById(R.id.tv_yunfei_price);
	}

	@Override
	public void initData() {
		String json = getIntent().getDataString();
		CommodityDetails model = JsonUtil.json2Bean(json, CommodityDetails.class);
		stock = model.getStock();
		String priceInventory = model.getMinPrice() + "(库存" + model.getStock() + ")";
		tv_price_inventory.setText(priceInventory); // 价格
		String order = model.getOrder();
		tv_buy_number.setText("(" + order + "起批)"); // 最低几件起卖
		// The last character of order is dropped before parsing, so "5X" gives 5. This same
		// trimmed text is also shown as the starting value in et_number.
		number = Integer.parseInt(order.substring(0, order.length() - 1));
		et_number.setText(order.substring(0, order.length() - 1)); // 默认显示的件数
		tv_address.setText(model.getSuppliersAddress()); // 地址
		tv_yunfei_price.setText(model.getFreight()); // 运费

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_jian:
			// Stops at zero, so the count can go below the minimum order but never negative.
			if (number != 0) {
				number--;
				et_number.setText(String.valueOf(number));
			}
			break;
		case R.id.btn_add:
			// stock is parsed on each press. With stock "10" and number 10 the toast is shown and
			// the count stays 10.
			if (number < Integer.parseInt(stock)) {
				number++;
				et_number.setText(String.valueOf(number));
			} else {
				showToast("库存不足", 2000);
			}
			break;

		default:
			break;
		}
	}

}
