/*
 * Shows the order confirmation screen. It takes the goods summary and subtotal from the launching
 * intent, fills in the goods preview and the delivery address, then posts a freight request whose
 * reply sets the subtotal, freight, deposit and amount due. The payment option choice rewrites
 * payStatus, orderStatuts and the amount shown. Submitting posts the order through the same
 * requestServer callback, which picks freight or save handling by its action code. Returning from
 * the address screens reloads the address and asks for freight again for the new province.
 */
package com.drarevio.activity.procurement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.my.AddAdressActivity;
import com.drarevio.activity.my.MyAdressActivity;
import com.drarevio.activity.order.GoodsListingActivity;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.AdressListItem;
import com.drarevio.entity.FreightPrice;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.Settlement;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定订单
 */
public class SettlementActivity extends BaseActivity {

	private Button title_left_btn;
	private TextView title_center;
	private LinearLayout ll_btn_huodao;
	private LinearLayout ll_btn_zaixian;
	private LinearLayout ll_btn_dingjin;
	private LinearLayout ll_add_address;// 添加收货地址条
	private TextView product_number_text;// 商品选择数量unit
	private TextView dingjin_tv; // 订金文字

	private Button btn_add_address;// 添加收货
	private Button btn_address;// 收款地址
	private Button btn_huodao;
	private Button btn_zaixian;
	private Button btn_dingjin;
	private Button btn_save_order;

	private TextView tv_username; // 收货人
	private TextView tv_phone;// 收货人电话
	private TextView tv_address;// 收货人地址

	private RelativeLayout rl_com; // 单个产品布局
	private RelativeLayout rl_coms; // 多商品布局
	private RelativeLayout rl_userinfo; // 收货人布局
	private RelativeLayout dingjinLay;
	private EditText et_content;
	private RelativeLayout rl_order; // 显示商品列表
	private ImageView iv_logo,iv_logo1, iv_logo2, iv_logo3;
	private TextView tv_title; // 商品名称
	private TextView tv_number; // 商品数量
	private TextView tv_price; // 商品单价
	private TextView tv_prjce_number; // 商品总价
	private TextView tv_yunfei_number; // 运费
	private TextView tv_ding_number; // 定金
	private TextView tv_real_prjce;// 最每笔需要在线支付金额；

	private FinalBitmap fb;
	private FinalHttp mFinalHttp;
	private ShoppingCartDao dao;
	/**
	 * Raw product JSON from the intent, passed unchanged to GoodsListingActivity when the goods
	 * row is tapped.
	 */
	private String jsonOrder = "";// 订单信息
	/**
	 * addressId is required by saveOrder, and provinceId is sent as regionId in freight requests;
	 * both are reset whenever the address changes.
	 */
	private String addressId = "";
	private String provinceId = "";
	/**
	 * JSON text of the goods id list and the id-with-quantity list: goodsIds is sent for freight,
	 * goodsIdNums is sent as goodsDetail when saving.
	 */
	private String goodsIds = "";
	private String goodsIdNums = "";
	/**
	 * Display strings that include the currency sign; setZhifuType shows them as they are, and
	 * setFreightPrice replaces them, so realPrjce becomes subtotal plus freight once a freight
	 * reply arrives.
	 */
	private String dingPrice = "￥0.00"; // 定金
	private String realPrjce = "￥0.00"; // 商品总价
	/**
	 * Sent with the order and passed to AlipayActivity as payType; "3" skips the payment screen
	 * after saving.
	 */
	private String payStatus = "1";// 1 为线上支付，2为定金支付 ，3货到付款
	/**
	 * Paired with payStatus in setZhifuType (1 for cash on delivery, 2 online, 3 deposit) and only
	 * passed on to AlipayActivity.
	 */
	private String orderStatuts = "1";
	/**
	 * Copied into the user's goods count after the order is saved.
	 */
	private String countm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement);
		initView();
		initData();
		// Runs after initData, so online payment is selected by default and the intent subtotal
		// shows until the freight reply arrives; setFreightPrice then picks the amount shown from
		// payStatus.
		setZhifuType(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics are paired: onResume starts the page and onPause ends it with the same
		// label.
		MobclickAgent.onPageStart("确定订单"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void initView() {
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(configTimeout);
		fb = FinalBitmap.create(this);
		dao = new ShoppingCartDao(this);
		// A null user id becomes "" so request parameters never carry null.
		userId = mApplication.getUserInfo().getUserId() == null ? "" : mApplication.getUserInfo().getUserId();
		title_center = (TextView) this.findViewById(R.id.title_center);
		title_center.setText("确定订单");

		rl_com = (RelativeLayout) this.findViewById(R.id.rl_com);
		rl_coms = (RelativeLayout) this.findViewById(R.id.rl_coms);
		rl_userinfo = (RelativeLayout) this.findViewById(R.id.rl_userinfo);
		rl_userinfo.setOnClickListener(this);
		dingjinLay = (RelativeLayout) this.findViewById(R.id.dingjinLay);
		rl_order = (RelativeLayout) this.findViewById(R.id.rl_order);
		rl_order.setOnClickListener(this);

		tv_username = (TextView) this.findViewById(R.id.tv_username);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		product_number_text = (TextView) this.findViewById(R.id.product_number_text);
		et_content = (EditText) this.findViewById(R.id.et_content);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_number = (TextView) this.findViewById(R.id.tv_number);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_prjce_number = (TextView) this.findViewById(R.id.tv_prjce_number);
		tv_yunfei_number = (TextView) this.findViewById(R.id.tv_yunfei_number);
		tv_ding_number = (TextView) this.findViewById(R.id.tv_ding_number);
		tv_real_prjce = (TextView) this.findViewById(R.id.tv_real_prjce);
		dingjin_tv = (TextView) this.findViewById(R.id.dingjin_tv);
		title_left_btn = (Button) this.findViewById(R.id.title_left_btn);
		title_left_btn.setOnClickListener(this);
		btn_address = (Button) this.findViewById(R.id.btn_address);
		btn_address.setOnClickListener(this);
		btn_huodao = (Button) this.findViewById(R.id.btn_huodao);
		btn_huodao.setOnClickListener(this);
		btn_zaixian = (Button) this.findViewById(R.id.btn_zaixian);
		btn_zaixian.setOnClickListener(this);

		btn_dingjin = (Button) this.findViewById(R.id.btn_dingjin);
		btn_dingjin.setOnClickListener(this);
		btn_save_order = (Button) this.findViewById(R.id.btn_save_order);
		btn_save_order.setOnClickListener(this);
		btn_add_address = (Button) this.findViewById(R.id.btn_add_address);
		btn_add_address.setOnClickListener(this);

		ll_btn_huodao = (LinearLayout) this.findViewById(R.id.ll_btn_huodao);
		ll_btn_huodao.setOnClickListener(this);
		ll_btn_zaixian = (LinearLayout) this.findViewById(R.id.ll_btn_zaixian);
		ll_btn_zaixian.setOnClickListener(this);
		ll_btn_dingjin = (LinearLayout) this.findViewById(R.id.ll_btn_dingjin);
		ll_btn_dingjin.setOnClickListener(this);
		ll_add_address = (LinearLayout) this.findViewById(R.id.ll_add_address);

		iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
		iv_logo1 = (ImageView) this.findViewById(R.id.iv_logo1);
		iv_logo2 = (ImageView) this.findViewById(R.id.iv_logo2);
		iv_logo3 = (ImageView) this.findViewById(R.id.iv_logo3);
		// FIT_XY stretches every preview image to fill its view, whatever its aspect ratio.
		iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_logo1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_logo2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_logo3.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void initData() {
		String json = this.getIntent().getStringExtra("json");
		jsonOrder = this.getIntent().getStringExtra("productJson");
		countm = this.getIntent().getStringExtra("countm");

		// The subtotal arrives as text without a currency sign, and the sign is added here.
		realPrjce = "￥" + this.getIntent().getStringExtra("strSumPrice");

		// The goods id lists are turned back into JSON text because the server takes them as
		// single string parameters.
		Settlement model = JsonUtil.json2Bean(json, Settlement.class);
		goodsIds = JsonUtil.list2Json(model.getGoodsId());
		goodsIdNums = JsonUtil.list2Json(model.getGoodsIdNums());
		
		List<String> listImages = model.getListImages();

		// Image slots are chosen by image count: one image fills iv_logo and the single-product
		// text; two images hide the third slot; anything else fills at most three slots, so extra
		// images are ignored and zero images shows nothing.
		int count = listImages.size();
		fb.configLoadingImage(R.drawable.mrt_120);
		if (count == 1) {
			fb.display(iv_logo,listImages.get(0));
			tv_title.setText(model.getComTitle());
			tv_number.setText("*" + model.getComNum());
			tv_price.setText("￥" + model.getComPrice());
		} else if (count == 2) {
			iv_logo3.setVisibility(View.GONE);
			fb.display(iv_logo1,listImages.get(0));
			fb.display(iv_logo2,listImages.get(1));
		}else {
			for (int i = 0; i < count; i++) {
				switch (i) {
				case 0:
					fb.display(iv_logo1,listImages.get(i));
					break;
				case 1:
					fb.display(iv_logo2,listImages.get(i));
					break;
				case 2:
					fb.display(iv_logo3,listImages.get(i));
					break;
				}
			}
		}

		// Which layout shows depends on goods id count, not image count; for example, three ids
		// show the multi-goods row labelled "共3种商品".
		if (model.getGoodsId().size() > 1) {
			product_number_text.setText("共" + model.getGoodsId().size() + "种商品");
			rl_com.setVisibility(View.GONE);
			rl_coms.setVisibility(View.VISIBLE);
		} else {
			rl_com.setVisibility(View.VISIBLE);
			rl_coms.setVisibility(View.GONE);
		}

		// A null address means no saved address, so the add-address bar replaces the receiver
		// block. The ids are copied either way.
		LoginAdressEntity modelAddress = mApplication.getLoginAdressInfo();
		if (modelAddress.getAddress() == null) {
			rl_userinfo.setVisibility(View.GONE);
			ll_add_address.setVisibility(View.VISIBLE);
		} else {
			tv_username.setText(modelAddress.getContact());
			tv_phone.setText(modelAddress.getPhone());
			tv_address.setText(modelAddress.getAddress());
		}
		provinceId = modelAddress.getProvince_id();
		addressId = modelAddress.getAddressId();

		// Freight is requested only when both goods ids and the province are known. Otherwise the
		// intent subtotal is shown as both subtotal and amount due, with zero freight and deposit.
		if (!TextUtils.isEmpty(goodsIds) && !TextUtils.isEmpty(provinceId)) {
			AjaxParams params = new AjaxParams();
			params.put("goodsId", goodsIds);
			params.put("regionId", provinceId);
			params.put("userId", userId);
			// 请求运费数据
			requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 0);
		} else {
			tv_prjce_number.setText(realPrjce);
			tv_yunfei_number.setText("￥0.00");
			tv_ding_number.setText("￥0.00");
			tv_real_prjce.setText(realPrjce);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the address and goods-list branches use this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;

		// All three address controls go through getAddress, which picks the target screen from
		// whether an address exists.
		case R.id.rl_userinfo:// 设置收货地址
			getAddress(intent);
			break;

		case R.id.btn_address: // 设置收货地址
			getAddress(intent);
			break;

		case R.id.btn_add_address: // 设置地址
			getAddress(intent);
			break;
		// 显示商品列表
		case R.id.rl_order:
			intent.setClass(this, GoodsListingActivity.class);
			intent.putExtra("productJson", jsonOrder);
			this.startActivity(intent);
			break;
		// 在线支持
		case R.id.ll_btn_zaixian:
			setZhifuType(1);
			break;
		case R.id.btn_zaixian:
			setZhifuType(1);
			break;
		case R.id.ll_btn_dingjin:
			setZhifuType(2);
			break;
		// 定金支持
		case R.id.btn_dingjin:
			setZhifuType(2);
			break;

		// 货到付款支付
		case R.id.ll_btn_huodao:
			setZhifuType(0);
			break;
		case R.id.btn_huodao:
			setZhifuType(0);
			break;
		case R.id.btn_save_order: // 提交订单

			saveOrder();
			break;
		}
	}

	/**
	 * 设置收货地址和添加收货地址
	 * 
	 * @param intent
	 */
	private void getAddress(Intent intent) {
		// Without a saved address the add-address screen opens with pagetype "0"; otherwise the
		// address list opens. Both use request code 100, which onActivityResult checks.
		if (mApplication.getLoginAdressInfo().getAddress() == null) {
			intent.setClass(this, AddAdressActivity.class);
			intent.putExtra("code", "100");
			intent.putExtra("pagetype", "0");
			this.startActivityForResult(intent, 100);
		} else {
			intent.setClass(this, MyAdressActivity.class);
			intent.putExtra("code", "100");
			this.startActivityForResult(intent, 100);
		}
	}

	/**
	 * 提交订单
	 */
	private void saveOrder() {
		// Both the shown address text and addressId must be non-empty; if either is missing, a
		// toast is shown and nothing is sent.
		if (TextUtils.isEmpty(tv_address.getText()) || TextUtils.isEmpty(addressId)) {
			this.showToast("请选择收获地址", 2000);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("payStatus", payStatus);
		params.put("postscript", et_content.getText().toString());
		params.put("userId", userId);
		params.put("goodsDetail", goodsIdNums);
		params.put("addressId", addressId);
		// 1保存数据
		requestServer("https://www.shop.example/api/mobile/order.php?act=save", params, 1);
	}

	/**
	 * 设置支付类型
	 * 
	 * @param type
	 */
	private void setZhifuType(int type) {
		// The type numbers differ from payStatus: 0 sets "3", 1 sets "1", 2 sets "2". Each case
		// sets all three button backgrounds so that exactly one looks selected. Deposit mode shows
		// dingPrice as the amount due; the other modes show realPrjce.
		switch (type) {
		case 0: // 货到付款
			payStatus = "3";
			orderStatuts = "1";
			tv_ding_number.setText("￥0.00");
			tv_real_prjce.setText(realPrjce);
			btn_huodao.setBackgroundResource(R.drawable.order_select_yes);
			btn_zaixian.setBackgroundResource(R.drawable.order_select_not);
			btn_dingjin.setBackgroundResource(R.drawable.order_select_not);
			break;

		case 1: // 1 为线上支付，2为定金支付 ，3货到付款
			payStatus = "1";
			orderStatuts = "2";
			tv_ding_number.setText("￥0.00 ");
			tv_real_prjce.setText(realPrjce);
			btn_huodao.setBackgroundResource(R.drawable.order_select_not);
			btn_zaixian.setBackgroundResource(R.drawable.order_select_yes);
			btn_dingjin.setBackgroundResource(R.drawable.order_select_not);
			break;
		case 2: // 定金支付
			payStatus = "2";
			orderStatuts = "3";
			tv_ding_number.setText(dingPrice);
			tv_real_prjce.setText(dingPrice);
			btn_huodao.setBackgroundResource(R.drawable.order_select_not);
			btn_zaixian.setBackgroundResource(R.drawable.order_select_not);
			btn_dingjin.setBackgroundResource(R.drawable.order_select_yes);
			break;
		}
	}

	/**
	 * 回调设置收货地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-null data carries the chosen address as JSON. The fields are updated, the receiver
		// block is shown, and freight is requested again because the province may have changed.
		if (requestCode == 100 && data != null) {
			AdressListItem model = JsonUtil.json2Bean(data.getStringExtra("json"), AdressListItem.class);
			tv_address.setText(model.address);
			tv_username.setText(model.contact);
			tv_phone.setText(model.phone);
			addressId = model.addressId;
			provinceId = model.province_id;
			rl_userinfo.setVisibility(View.VISIBLE);
			ll_add_address.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(goodsIds) && !TextUtils.isEmpty(provinceId)) {
				AjaxParams params = new AjaxParams();
				params.put("goodsId", goodsIds);
				params.put("regionId", provinceId);
				params.put("userId", userId);
				// 请求运费数据
				requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 0);
			}
		}else{
			// With no returned data, the address is re-read from the application, since the child
			// screen may have changed it. If there is no contact, the screen returns to the
			// add-address state with all amounts zeroed.
			LoginAdressEntity modelAddress = mApplication.getLoginAdressInfo();
			
			if (modelAddress.getContact()!=null) {				
				tv_username.setText(modelAddress.getContact());
				tv_phone.setText(modelAddress.getPhone());
				tv_address.setText(modelAddress.getAddress());
				provinceId = modelAddress.getProvince_id();
				addressId = modelAddress.getAddressId();
				if (!TextUtils.isEmpty(goodsIds) && !TextUtils.isEmpty(provinceId)) {
					AjaxParams params = new AjaxParams();
					params.put("goodsId", goodsIds);
					params.put("regionId", provinceId);
					params.put("userId", userId);
					// 请求运费数据
					requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 0);
				}
			}else{
				rl_userinfo.setVisibility(View.GONE);
				ll_add_address.setVisibility(View.VISIBLE);
				tv_prjce_number.setText("￥ 0.00");
				tv_yunfei_number.setText("￥ 0.00");
				tv_ding_number.setText("￥ 0.00");
				tv_real_prjce.setText("￥0.00");
			}
		}
	}

	/**
	 * 请求服务器
	 * 
	 * @param url
	 * @param params
	 * @param action
	 */
	private void requestServer(String url, AjaxParams params, final int action) {
		// One callback serves both requests. onStart opens the progress dialog, onFailure closes
		// it with a toast, and onSuccess closes it after handling, including when the reply is
		// empty.
		mFinalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showToast("服务器异常", 1000);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "获取数据中……");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				if (!TextUtils.isEmpty(result)) {
					switch (action) {
					case 0:
						setFreightPrice(result);
						break;

					case 1:
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only statusCode "106" counts as a saved order; any other code gives
							// a toast and the screen stays open.
							if (jsonObject.getString("statusCode").equals("106")) {								
								mApplication.getUserInfo().setGoodsCount(countm);
								// Any payStatus other than "3" opens AlipayActivity with the
								// returned orderCode. Cash on delivery shows a toast and returns
								// to MainActivity. Both paths finish this screen.
								if (!payStatus.equals("3")) {

									// 在线货款
									Intent intent = new Intent(SettlementActivity.this, AlipayActivity.class);
									intent.putExtra("orderCode", jsonObject.getString("orderCode"));
									intent.putExtra("payType", payStatus);
									intent.putExtra("orderStatus", orderStatuts);
									startActivity(intent);
									finish();
								} else {
									showToast("提交成功", 2000);
									Intent intent = new Intent(SettlementActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
								}
							} else {
								showToast("服务器异常", 2000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}

				}
				closeProgressDialog();
			}
		});
	}

	/**
	 * 设置运费等价格
	 * 
	 * @param json
	 */
	private void setFreightPrice(String json) {
		// Example: totalPrice 100, freight "12.5", deposit 20 give dingPrice "￥20.00", realPrjce
		// "￥112.50", subtotal "￥100.00" and freight "￥12.50". The amount due shows "￥20.00" in
		// deposit mode and "￥112.50" otherwise. Any other status code changes nothing.
		FreightPrice model = JsonUtil.json2Bean(json, FreightPrice.class);
		if (model.getStatusCode().equals("106")) {
			dingPrice = "￥" + decimalFormat(model.getDepositPrice());
			double sumPrjec = model.getTotalPrice() + Double.parseDouble(model.getFreight());
			realPrjce = "￥" + decimalFormat(sumPrjec);
			tv_prjce_number.setText("￥" + decimalFormat(model.getTotalPrice()));
			tv_yunfei_number.setText("￥" + decimalFormat(Double.parseDouble(model.getFreight())));
			tv_ding_number.setText(dingPrice);
			tv_real_prjce.setText(payStatus.equals("2") ? dingPrice : realPrjce);
			// A zero deposit hides the deposit row, greys the label and makes both deposit
			// controls unclickable. Nothing in this class makes them clickable again.
			if(dingPrice.equals("￥0.00")){
				dingjinLay.setVisibility(View.GONE);
				dingjin_tv.setTextColor(Color.parseColor("#cccccc"));
				btn_dingjin.setClickable(false);
				ll_btn_dingjin.setClickable(false);
			}
		}
	}

	/**
	 * Formats to at least one integer digit and exactly two decimals, for example 12.5 becomes
	 * "12.50" and 0.5 becomes "0.50". The zero-deposit check above compares against this output.
	 */
	private String decimalFormat(double f) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(f);

	}

	/******************************** 流量统计 ****************************************/
	@Override
	protected void onStop() {
		// Closes any open progress dialog when the screen stops.
		closeProgressDialog();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("确定订单");
		MobclickAgent.onPause(this);
	}


}
