/*
 * Shows one order's details, loaded from the server by the order code passed in the launching
 * intent, and offers actions that depend on the order's state. onCreate reads pageType and
 * orderCode. initView binds the views and sets the first button visibility from pageType.
 * getOrderDetail then fills the views and may show more buttons according to orderStatus and
 * payType. cancelOrder and confirmGoods post the same orderCode and close the screen once the
 * server reports success. The orderDetailEntity, brandId and data fields are set only by the
 * detail response and are read later by onClick, so the payment and product clicks depend on that
 * response having arrived.
 */
package com.drarevio.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.procurement.AlipayActivity;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.OrderDetailEntity;
import com.drarevio.entity.OrderItemEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * showToast, showProgressDialog and closeProgressDialog are not defined in this class, so they
 * come from BaseActivity or above; super.onClick is also called before this class handles a click.
 */
public class OrderDetailActivity extends BaseActivity {
	
	
	private String TAG = "OrderDetailActivity";
	
	private TextView title_center;
	private TextView title_right;
	
	private Button order_tracking_btn;  //订单追踪
	private Button online_pay_btn;      //在线支付
	private TextView confirm_btn;      //确认收货按钮
	private TextView name_text;  //用户名字
	private TextView phone_text;  //电话号码
	private TextView address_text;  //地址
	
	private Button tail_pay_btn;        //支付尾款
	private OrderDetailEntity orderDetailEntity;
	private List<OrderItemEntity> orderDetailList;
	private TextView order_state_text; //订单状态
	private TextView order_number_text;  //订单编号
	private TextView pay_price_text;  //支付金额
	private TextView goods_price_text;  //商品金额
	private RelativeLayout note_layout;  //备注布局
	private TextView note_text;  //备注
	private TextView payed_text; //已付金额
	private RelativeLayout payed_layout; //已付金额布局
	private ImageView order_imageView;  //单个商品购买所显示的图片
	private TextView order_title_text;  //单个商品购买所显示的 品牌标题
	private TextView unit_price_text;   //单个商品的单价
	private TextView count_text;        //单个商品的购买数量
	private TextView message_text;      //订单的留言
	private RelativeLayout one_product_layout;  //单个产品布局
	private RelativeLayout products_layout;     //多个产品布局
	private LinearLayout product_image_layout;  //多个产品购买，显示的图片
	private TextView product_number_text;       //多个产品个数
	private String orderCode;
	private TextView freight_text;
	private TextView pay_way_text;
	/**
	 * JSON text of the order's brand detail list, built in the detail response and handed
	 * unchanged to GoodsListingActivity; null until that response is handled.
	 */
	private String data ;
	private TextView textView4;
	private FinalBitmap fb;
	/**
	 * Chosen by the caller: 0 (also the default) shows online payment and cancel, 1 hides the
	 * payment buttons and cancel, and any other value shows only the tail-payment button.
	 */
	private int pageType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// A missing extra yields 0, so a caller that passes nothing gets the unpaid-order layout.
		pageType = getIntent().getIntExtra("pageType", 0);
		orderCode = getIntent().getStringExtra("orderCode");

		// Application-context bitmap loader used only for the single-product image.
		fb = FinalBitmap.create(getApplicationContext());
		initView();
		// With a null or empty code no request is made, and the screen keeps the visibility set in
		// initView with its texts unfilled.
		if(orderCode!=null&&!"".equals(orderCode)){
			getOrderDetail(orderCode);
		}
	}

	@Override
	public void initView() {
		// 导航栏
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("订单详情");
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		title_right = (TextView)findViewById(R.id.title_right);
		title_right.setText("取消订单");
		title_right.setOnClickListener(this);
		
		//订单追踪
		order_tracking_btn = (Button) findViewById(R.id.order_tracking_btn);
		order_tracking_btn.setOnClickListener(this);
		
		//在线支付
		online_pay_btn = (Button) findViewById(R.id.online_pay_btn);
		online_pay_btn.setOnClickListener(this);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		
		//支付尾款
		tail_pay_btn = (Button) findViewById(R.id.tail_pay_btn);
		tail_pay_btn.setOnClickListener(this);
		
		
		note_layout = (RelativeLayout) findViewById(R.id.note_layout);
		payed_layout = (RelativeLayout) findViewById(R.id.payed_layout);
		one_product_layout = (RelativeLayout) findViewById(R.id.one_product_layout);
		one_product_layout.setOnClickListener(this);
		products_layout = (RelativeLayout) findViewById(R.id.products_layout);
		products_layout.setOnClickListener(this);
		
		product_image_layout = (LinearLayout) findViewById(R.id.product_image_layout);
		product_number_text = (TextView) findViewById(R.id.product_number_text);
		
		order_state_text = (TextView) findViewById(R.id.order_state_text);
		textView4 = (TextView) findViewById(R.id.textView4);
		// These are only starting states; the detail response can later show order_tracking_btn
		// and confirm_btn again. For example, pageType 2 with orderStatus "5" ends with tracking
		// and confirm visible next to the tail-pay button. For pageType 1, tracking and confirm
		// keep their layout defaults until the response arrives.
		if (pageType==0) {
			online_pay_btn.setVisibility(View.VISIBLE);  //在线支付
			order_tracking_btn.setVisibility(View.GONE);
			tail_pay_btn.setVisibility(View.GONE);
			title_right.setVisibility(View.VISIBLE);
			confirm_btn.setVisibility(View.GONE);
		}else if(pageType==1){
			online_pay_btn.setVisibility(View.GONE);
			tail_pay_btn.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
		}else{
			online_pay_btn.setVisibility(View.GONE);
			order_tracking_btn.setVisibility(View.GONE);
			tail_pay_btn.setVisibility(View.VISIBLE);  //支付尾款
			title_right.setVisibility(View.GONE);
			confirm_btn.setVisibility(View.GONE);
		}
		
		
		order_number_text = (TextView) findViewById(R.id.order_number_text);
		pay_price_text = (TextView) findViewById(R.id.pay_price_text);
		goods_price_text = (TextView) findViewById(R.id.goods_price_text);
		freight_text = (TextView) findViewById(R.id.freight_text);
		note_text = (TextView) findViewById(R.id.note_text);
		payed_text = (TextView) findViewById(R.id.payed_text);
		
		name_text = (TextView) findViewById(R.id.name_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		address_text = (TextView) findViewById(R.id.address_text);
		pay_way_text = (TextView) findViewById(R.id.pay_way_text);
		
		//单独一个商品
		order_imageView = (ImageView) findViewById(R.id.order_imageView);
		order_title_text = (TextView) findViewById(R.id.order_title_text);
		unit_price_text = (TextView) findViewById(R.id.unit_price_text);
		count_text = (TextView) findViewById(R.id.count_text);
		
		//订单留言
		message_text = (TextView) findViewById(R.id.message_text);
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// Both back controls behave the same: the back press is followed by an explicit finish.
		case R.id.title_left:
			onBackPressed();
			finish();
			break;
		case R.id.title_left_btn:
			onBackPressed();
			finish();
			break;
		case R.id.title_right:
			cancelOrder();
			break;
		case R.id.order_tracking_btn:
			
			intent = new Intent(OrderDetailActivity.this,OrderTrackingActivity.class);
			intent.putExtra("orderCode", orderCode);
			startActivity(intent);
			break;
		case R.id.online_pay_btn:
			if (orderDetailEntity == null) {  //详情还没有返回或请求失败
				break;
			}
			intent = new Intent(OrderDetailActivity.this, AlipayActivity.class);
			intent.putExtra("orderCode", orderDetailEntity.getOrderCode());
			intent.putExtra("payType", orderDetailEntity.getPayType());
			intent.putExtra("orderStatus", orderDetailEntity.getOrderStatus());
			startActivity(intent);
			break;
		// Sends the same three extras as the online-pay case; only which button is visible, set by
		// pageType, separates the two.
		case R.id.tail_pay_btn:
			
			if (orderDetailEntity == null) {
				break;
			}
			intent = new Intent(OrderDetailActivity.this, AlipayActivity.class);
			intent.putExtra("orderCode", orderDetailEntity.getOrderCode());
			intent.putExtra("payType", orderDetailEntity.getPayType());
			intent.putExtra("orderStatus", orderDetailEntity.getOrderStatus());
			startActivity(intent);
			break;
		case R.id.one_product_layout:   //购买了一种商品,进入品牌版块
			intent = new Intent(OrderDetailActivity.this, BoutiqueMainActivity.class);
			// brandId is set only when the order holds a single brand, and is null before the
			// detail response.
			intent.putExtra("brandId", brandId);
			startActivity(intent);
			break;
		case R.id.products_layout:
			intent = new Intent(OrderDetailActivity.this, GoodsListingActivity.class);
			intent.putExtra("productJson", data);
			startActivity(intent);
			break;
		case R.id.confirm_btn:
			confirmGoods();
			
			break;
		default:
			break;
		}
	}
	/**
	 * Set in the detail callback from the first list entry and read when the single-product row is
	 * tapped.
	 */
	private String brandId;

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail(String orderCode){
		// Posts orderCode with a 5000 ms timeout. onStart shows the progress dialog and both
		// onFailure and onSuccess close it. A failure shows a toast and leaves every field
		// unfilled.
		AjaxParams params = new AjaxParams();
		params.put("orderCode", orderCode);
		// 联网获取数据
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/order.php?act=detail", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showToast("请求失败", 2000);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG,"t==="+t.toString());
				// The parsed entity is stored before its status is checked, so the payment clicks
				// can use it even when the status check below fails.
				orderDetailEntity = JsonUtil.json2Bean(t.toString(), OrderDetailEntity.class);
				// All view filling happens only when statusCode contains "106". Any other status
				// leaves the views blank without a message.
				if (orderDetailEntity.getStatusCode().contains("106")) {
					if (orderDetailEntity.getPostscript()!=null&&!"".equals(orderDetailEntity.getPostscript())) {
						message_text.setText(orderDetailEntity.getPostscript());
					}else{
						message_text.setText("没有任何留言");
					}
					
					// Each status sets the amount label textView4, the amount in pay_price_text
					// and the state text. For example, orderStatus "1" with payType "1" shows the
					// order price, and with any other payType shows the deposit price.
					if (orderDetailEntity.getOrderStatus().equals("1")) {  //已经下单但是没有支付
						
						if(orderDetailEntity.getPayType().equals("1")){
							textView4.setText("订单金额：");
							order_state_text.setText("待付款");
							pay_price_text.setText(orderDetailEntity.getOrderPrice());
						}else{
							order_state_text.setText("订金支付");
							textView4.setText("支付金额：");
							pay_price_text.setText(orderDetailEntity.getDepositPrice());
						}
						
					}else if (orderDetailEntity.getOrderStatus().equals("3")) { 
						textView4.setText("已付金额：");
						pay_price_text.setText(orderDetailEntity.getPayPrice());
						
						if(orderDetailEntity.getPayType().equals("3")){
							order_state_text.setText("货到付款");
							order_tracking_btn.setVisibility(View.GONE);
						}else{
							order_state_text.setText("全额支付");
							order_tracking_btn.setVisibility(View.VISIBLE);
						}
					}else if(orderDetailEntity.getOrderStatus().equals("2")){  //已付订金
						order_state_text.setText("订金支付");
						note_layout.setVisibility(View.VISIBLE);
						note_text.setText("订金支付");
						if(orderDetailEntity.getPayType().equals("1")){
							textView4.setText("已付金额：");
							payed_text.setText(orderDetailEntity.getDepositPrice());
							pay_price_text.setText(orderDetailEntity.getPayPrice());
						}else{
							textView4.setText("尾款金额：");
							pay_price_text.setText(orderDetailEntity.getEndPrice());
						}
					} else if(orderDetailEntity.getOrderStatus().equals("4")){
						order_state_text.setText("未发货");
						textView4.setText("已付金额：");
						order_tracking_btn.setVisibility(View.VISIBLE);
						pay_price_text.setText(orderDetailEntity.getPayPrice());
					} else if(orderDetailEntity.getOrderStatus().equals("5")){
						order_state_text.setText("已发货");
						textView4.setText("已付金额：");
						pay_price_text.setText(orderDetailEntity.getPayPrice());
						confirm_btn.setVisibility(View.VISIBLE);
						order_tracking_btn.setVisibility(View.VISIBLE);
						confirm_btn.setOnClickListener(OrderDetailActivity.this);
					}else{
						order_state_text.setText("已收货");
						textView4.setText("已付金额：");
						order_tracking_btn.setVisibility(View.VISIBLE);
						pay_price_text.setText(orderDetailEntity.getPayPrice());
					}
					order_number_text.setText(orderDetailEntity.getOrderCode());
					goods_price_text.setText(orderDetailEntity.getGoodsPrice());
					// A null or empty freight is shown as "0.00" instead of blank.
					if(orderDetailEntity.getFreight()==null || "".equals(orderDetailEntity.getFreight())){
						freight_text.setText("0.00");
					}else{
						freight_text.setText(orderDetailEntity.getFreight());
					}
					
					name_text.setText(orderDetailEntity.getUserName());
					phone_text.setText(orderDetailEntity.getPhone());
					// Area and address are joined with no separator between them.
					address_text.setText(orderDetailEntity.getArea()+orderDetailEntity.getAddress());
					// Only payMethod "1" shows Alipay and its icon; any other value is shown as
					// cash on delivery with the icon hidden.
					if(orderDetailEntity.getPayMethod().equals("1")){
						pay_way_text.setText("支付宝");
						findViewById(R.id.imageView10).setVisibility(View.VISIBLE);
					}else{
						pay_way_text.setText("货到付款");
						findViewById(R.id.imageView10).setVisibility(View.GONE);
					}
					// The brand detail list is serialised to JSON and parsed back into
					// orderDetailList. The same JSON is kept in data for the product-list screen.
					data = JsonUtil.bean2Json(orderDetailEntity.getBrandDetail());
					orderDetailList = JsonUtil.json2List(data, new TypeToken<List<OrderItemEntity>>(){});
					if(orderDetailList.size()!=0&&!"".equals(orderDetailList.size())){
						
						
						// One entry fills the single-product row. Two entries show two thumbnails
						// and hide the third, while three or more show the first three. For
						// example, five brands show "共5种商品" with three images.
						if (orderDetailList.size()<2) {  //只有一个品牌商品
							one_product_layout.setVisibility(View.VISIBLE);
							products_layout.setVisibility(View.GONE);
							
							brandId = orderDetailList.get(0).getBrandId();
							fb.display(order_imageView, orderDetailList.get(0).getBrandUrl());
							order_title_text.setText(orderDetailList.get(0).getBrandTitle());
							unit_price_text.setText("单价："+orderDetailList.get(0).getBrandPrice());
							count_text.setText("数量*"+orderDetailList.get(0).getBrandNum());
						}else{ //有多个品牌商品
							one_product_layout.setVisibility(View.GONE);
							products_layout.setVisibility(View.VISIBLE);
							product_number_text.setText("共"+orderDetailList.size()+"种商品");
							
							ImageView imageView = (ImageView) findViewById(R.id.order_image);
							ImageView imageView1 = (ImageView) findViewById(R.id.order_image1);
							ImageView imageView2 = (ImageView) findViewById(R.id.order_image2);
							if(orderDetailList.size()<3){
								OrderItemEntity orderItemEntity = orderDetailEntity.getBrandDetail().get(0);
								OrderItemEntity orderItemEntity1 = orderDetailEntity.getBrandDetail().get(1);
								imageView2.setVisibility(View.GONE);
								// A new loader from the activity context is created here,
								// shadowing the fb field inside this block.
								FinalBitmap fb = FinalBitmap.create(OrderDetailActivity.this);
								fb.display(imageView, orderItemEntity.getBrandUrl());
								fb.display(imageView1, orderItemEntity1.getBrandUrl());
							}else{
								OrderItemEntity orderItemEntity = orderDetailEntity.getBrandDetail().get(0);
								OrderItemEntity orderItemEntity1 = orderDetailEntity.getBrandDetail().get(1);
								OrderItemEntity orderItemEntity2 = orderDetailEntity.getBrandDetail().get(2);
							
								FinalBitmap fb = FinalBitmap.create(OrderDetailActivity.this);
								fb.display(imageView, orderItemEntity.getBrandUrl());
								fb.display(imageView1, orderItemEntity1.getBrandUrl());
								fb.display(imageView2, orderItemEntity2.getBrandUrl());
								
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 取消订单
	 */
	private void cancelOrder(){
		// Posts orderCode to the cancel action. Only a statusCode containing "106" shows success
		// and closes the screen. Any other status, or a body that is not JSON with a statusCode,
		// shows the error toast and keeps the screen open.
		AjaxParams params = new AjaxParams();
		params.put("orderCode", orderCode);
		// 联网获取数据
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/order.php?act=cancelOrder", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showToast("请求失败", 2000);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG,"cancel_t===="+t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String statusCode = jsonObject.getString("statusCode");
					if (statusCode.contains("106")) {
						showToast("订单取消成功", 1500);
						finish();
					}else{
						showToast("服务器异常", 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务器异常", 2000);
				}
			}
		});
		 
	}
	/**
	 * 确认收货
	 */
	private void confirmGoods(){
		// Follows the same pattern as cancelOrder, but a network failure only closes the dialog
		// and a parse error is only logged, so in those cases the user stays on the screen with no
		// message.
		AjaxParams params = new AjaxParams();
		params.put("orderCode", orderCode);
		// 联网获取数据
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/order.php?act=confirmGoods", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG,"confirm+++t===="+t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String statusCode = jsonObject.getString("statusCode");
					if (statusCode.contains("106")) {
						showToast("已确认收货", 2000);
						
						finish();
					}else{
						showToast("服务器异常", 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		 
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page-start and resume calls are paired with the page-end and pause calls in onPause,
		// so the page is timed only while visible.
		MobclickAgent.onPageStart("订单详情");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page before the session pause, the reverse of the order used in onResume.
		MobclickAgent.onPageEnd("订单详情");
		MobclickAgent.onPause(this);
	}


}
