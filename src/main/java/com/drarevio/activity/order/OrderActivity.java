/*
 * Shows the signed-in user's orders under three tabs: unpaid, paid and received. Each show method
 * highlights its tab, puts its inflated list into contentView, clears the shared orderList and
 * binds the single OrderAdapter to that tab's list. getOrderData then posts the tab's order status
 * and the user id, and fills orderList asynchronously. Because all three lists share one adapter
 * and one orderList, only the attached tab shows data, and pageType records which tab that is for
 * item clicks and onLoad. onResume picks the starting tab from the pageType string extra.
 */
package com.drarevio.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.OrderAdapter;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.OrderEntity;
import com.drarevio.entity.OrderItemEntity;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单界面
 * 
 */
public class OrderActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	// -----未付款------
	private LinearLayout unpayView;
	private SlidingDeleteListView unpayment_listView;// 未付款列表
	private OrderAdapter orderAdapter;// 订单adapter
	// -----已付款-------
	private LinearLayout paymentView;
	private SlidingDeleteListView payment_listView;// 已付款列表
	// -----已收货-----
	private LinearLayout depositView;
	private SlidingDeleteListView deposit_listView;// 已收货列表

	/**
	 * This container holds exactly one of the three tab views at a time.
	 */
	private LinearLayout contentView;// 内容布局

	/**
	 * Shared by all tabs and the adapter, this list is cleared on each tab switch and filled by
	 * getOrderData's callback.
	 */
	private List<OrderEntity> orderList = new ArrayList<OrderEntity>();
	private Button unpayment_btn;// 未付款
	private Button payment_btn;// 已付款
	private Button deposit_btn;// 已收货
	private Button to_home_btn;// 去首页

	private TextView title_center;
	private RelativeLayout title_right_lay;

	private View view1, view2, view3;

	/**
	 * The values are 0 for unpaid, 1 for paid and 2 for received; each show method sets it, and
	 * onItemClick and onLoad read it.
	 */
	private int pageType = 0;// 页面类型

	private TextView title_right;

	private LinearLayout hint_layout;

	private GskApplication mApplication; // 全局变量

	private String TAG = "OrderActivity";

	private OrderEntity orderEntity;
	private List<OrderItemEntity> orderDetail;

	private Handler mHandler;

	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		// The cast is needed for getUserInfo, which getOrderData uses to send the user id.
		mApplication = (GskApplication) getApplication();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的订单"); // 保证 onPageStart 与onPageEnd 在同一个
												// Activity
		// 里调用，以保证页面的启动与结束成对出现
		MobclickAgent.onResume(this);
		// The extra arrives as a string and is parsed to an int. When it is absent, pageType keeps
		// its current value, and a non-numeric value throws NumberFormatException.
		if (getIntent().getStringExtra("pageType") != null) {
			pageType = Integer.parseInt(getIntent().getStringExtra("pageType"));
		}
		// Tab-to-status mapping: pageType 0 loads status 1 here, while showPaymentView and
		// showDepositView load status 3 and 2 themselves, so only the unpaid branch calls
		// getOrderData directly.
		if (pageType == 0) {
			orderList.clear();
			showUnpayView();
			getOrderData(1);// 加载待付款的商品
		} else if (pageType == 1) {
			orderList.clear();
			showPaymentView();
		} else {
			orderList.clear();
			showDepositView();
		}

	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("我的订单");
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_left_btn).setOnClickListener(this);

		title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
		title_right_lay.setVisibility(View.GONE);
		title_right_lay.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setText("联系客服");

		unpayment_btn = (Button) findViewById(R.id.unpayment_btn);
		unpayment_btn.setOnClickListener(this);

		payment_btn = (Button) findViewById(R.id.payment_btn);
		payment_btn.setOnClickListener(this);

		deposit_btn = (Button) findViewById(R.id.deposit_btn);
		deposit_btn.setOnClickListener(this);

		to_home_btn = (Button) findViewById(R.id.to_home_btn);
		to_home_btn.setOnClickListener(this);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);

		hint_layout = (LinearLayout) findViewById(R.id.hint_layout);
		contentView = (LinearLayout) findViewById(R.id.content_layout);
		// One adapter serves all three lists, and its slide listener tracks the open row across
		// them.
		orderAdapter = new OrderAdapter(this, new onSlideListener());
		mHandler = new Handler();
		// The three tab views must be inflated before showUnpayView, which adds unpayView to
		// contentView and sets the adapter on unpayment_listView.
		initUnpayView();
		initPaymentView();
		initDepositView();
		showUnpayView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.title_left:
			onBackPressed();
			finish();
			break;

		case R.id.title_left_btn:

			onBackPressed();
			finish();

			break;
		case R.id.title_right_lay:
			// 联系客服
			Intent intentcontact = new Intent(OrderActivity.this,
					ContactCustomerActivity.class);
			startActivity(intentcontact);
			break;
		case R.id.unpayment_btn:// 未付款
			// As in onResume, the unpaid tab needs an explicit getOrderData(1) because
			// showUnpayView does not request data.
			showUnpayView();
			getOrderData(1);
			break;
		case R.id.payment_btn:// 已付款
			showPaymentView();
			break;
		case R.id.deposit_btn:// 已收货
			showDepositView();
			break;
		case R.id.to_home_btn:// 去首页

			// This opens MainActivity and finishes this screen, so pressing back there does not
			// return here.
			Intent intent = new Intent(OrderActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

			break;
		}
	}

	/**
	 * 加载未付款视图
	 */
	private void initUnpayView() {
		// The view is inflated with no parent so that showUnpayView can add it to contentView
		// later; the other two tab views are built the same way.
		unpayView = (LinearLayout) inflater.inflate(R.layout.unpayment, null);
		unpayment_listView = (SlidingDeleteListView) unpayView
				.findViewById(R.id.unpayment_listView);
		unpayment_listView.setPullLoadEnable(false);
		unpayment_listView.setPullRefreshEnable(false);
		unpayment_listView.setEnableSlidingDelete(false);
		unpayment_listView.setOnItemClickListener(this);
		unpayment_listView.setOnItemLongClickListener(this);
		unpayment_listView.setXListViewListener(this);
	}

	/**
	 * 加载已付款视图
	 */
	private void initPaymentView() {
		paymentView = (LinearLayout) inflater.inflate(R.layout.payment, null);
		payment_listView = (SlidingDeleteListView) paymentView
				.findViewById(R.id.payment_listView);
		payment_listView.setPullLoadEnable(false);
		payment_listView.setPullRefreshEnable(false);
		payment_listView.setEnableSlidingDelete(false);
		payment_listView.setOnItemClickListener(this);
		payment_listView.setOnItemLongClickListener(this);
		payment_listView.setXListViewListener(this);
	}

	/**
	 * 加载已收货视图
	 */
	private void initDepositView() {
		depositView = (LinearLayout) inflater.inflate(R.layout.deposit, null);
		deposit_listView = (SlidingDeleteListView) depositView
				.findViewById(R.id.deposit_listView);
		deposit_listView.setPullLoadEnable(false);
		deposit_listView.setPullRefreshEnable(false);
		deposit_listView.setEnableSlidingDelete(false);
		deposit_listView.setOnItemClickListener(this);
		deposit_listView.setOnItemLongClickListener(this);
		deposit_listView.setXListViewListener(this);
	}

	/**
	 * 显示未付款视图
	 */
	private void showUnpayView() {
		pageType = 0;
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);
		unpayment_btn.setTextColor(Color.parseColor("#ff0000"));
		payment_btn.setTextColor(Color.parseColor("#5e656e"));
		deposit_btn.setTextColor(Color.parseColor("#5e656e"));
		view1.setBackgroundColor(Color.parseColor("#ff0000"));
		view2.setBackgroundColor(Color.parseColor("#5e656e"));
		view3.setBackgroundColor(Color.parseColor("#5e656e"));

		// Removing all children first keeps only one tab view in contentView.
		contentView.removeAllViews();
		contentView.addView(unpayView);
		// Clearing before binding empties the list at once, so orders from another tab are not
		// shown while the new request runs.
		orderList.clear();
		orderAdapter.setOrderList(orderList);
		unpayment_listView.setAdapter(orderAdapter);
	}

	/**
	 * 显示已付款视图
	 */
	private void showPaymentView() {
		pageType = 1;
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.VISIBLE);
		view3.setVisibility(View.INVISIBLE);
		unpayment_btn.setTextColor(Color.parseColor("#5e656e"));
		payment_btn.setTextColor(Color.parseColor("#ff0000"));
		deposit_btn.setTextColor(Color.parseColor("#5e656e"));
		view1.setBackgroundColor(Color.parseColor("#5e656e"));
		view2.setBackgroundColor(Color.parseColor("#ff0000"));
		view3.setBackgroundColor(Color.parseColor("#5e656e"));

		contentView.removeAllViews();
		contentView.addView(paymentView);
		orderList.clear();
		// The request is asynchronous, so orderList is still empty when it is bound below; the
		// callback fills it and calls notifyDataSetChanged.
		getOrderData(3);
		orderAdapter.setOrderList(orderList);
		payment_listView.setAdapter(orderAdapter);

	}

	/**
	 * 显示已收货视图
	 */
	private void showDepositView() {
		pageType = 2;
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.VISIBLE);
		unpayment_btn.setTextColor(Color.parseColor("#5e656e"));
		payment_btn.setTextColor(Color.parseColor("#5e656e"));
		deposit_btn.setTextColor(Color.parseColor("#ff0000"));
		view1.setBackgroundColor(Color.parseColor("#5e656e"));
		view2.setBackgroundColor(Color.parseColor("#5e656e"));
		view3.setBackgroundColor(Color.parseColor("#ff0000"));

		contentView.removeAllViews();
		contentView.addView(depositView);
		orderList.clear();
		// The received tab requests status 2, while the paid tab requests 3.
		getOrderData(2);
		orderAdapter.setOrderList(orderList);
		deposit_listView.setAdapter(orderAdapter);

	}

	@Override
	public void initData() {
	}

	/**
	 * 按订单状态获取订单列表
	 */
	private void getOrderData(int orderStatus) {
		AjaxParams params = new AjaxParams();
		params.put("orderStatus", String.valueOf(orderStatus));
		// getUserInfo must return a user here, because the request carries only the status and
		// this id.
		params.put("userId", mApplication.getUserInfo().getUserId());
		FinalHttp fh = new FinalHttp();
		// The timeout is 5 * 1000 = 5000 ms, and on failure or timeout onFailure closes the dialog
		// and shows a toast.
		fh.configTimeout(5 * 1000);
		fh.post("https://www.shop.example/api/mobile/order.php?act=list", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						showToast("请求失败", 2000);

					}

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opens when the request starts and is closed in both
						// onFailure and onSuccess.
						showProgressDialog(null, "");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						closeProgressDialog();
						JSONObject jsonObject;
						Log.d(TAG, "t===" + t.toString());
						String data = t.toString();

						try {
							jsonObject = new JSONObject(data);

							// orderCount is compared as a string. A value of "0" shows hint_layout
							// and hides order_layout, leaving orderList empty; any other value
							// shows the orders and parses orderDetail.
							if (jsonObject.getString("orderCount").equals("0")) {
								hint_layout.setVisibility(View.VISIBLE);
								findViewById(R.id.order_layout).setVisibility(
										View.GONE);
							} else {
								hint_layout.setVisibility(View.GONE);
								findViewById(R.id.order_layout).setVisibility(
										View.VISIBLE);
								JSONArray jsonArray = jsonObject
										.getJSONArray("orderDetail");
								// Each element becomes one OrderEntity with every field read by
								// getString, so a missing key throws JSONException and stops
								// parsing; orders already added stay in orderList.
								for (int i = 0; i < jsonArray.length(); i++) {
									// A fresh list for each order keeps every OrderEntity's
									// brandDetail separate, since the orderDetail field is reused
									// across iterations.
									orderDetail = new ArrayList<OrderItemEntity>();
									JSONObject orderJson = jsonArray
											.getJSONObject(i);
									orderEntity = new OrderEntity();
									orderEntity.setOrder_id(orderJson
											.getString("order_id"));
									orderEntity.setOrderCode(orderJson
											.getString("orderCode"));
									orderEntity.setOrderPrice(orderJson
											.getString("orderPrice"));
									orderEntity.setOrderTime(orderJson
											.getString("orderTime"));
									orderEntity.setOrderStatus(orderJson
											.getString("orderStatus"));
									orderEntity.setPayType(orderJson
											.getString("payType"));
									orderEntity.setPayPrice(orderJson
											.getString("payPrice"));
									orderEntity.setDepositPrice(orderJson
											.getString("depositPrice"));

									JSONArray contentArray = orderJson
											.getJSONArray("brandDetail");
									// Each brandDetail element becomes one OrderItemEntity holding
									// its URL, title, count and price.
									for (int j = 0; j < contentArray.length(); j++) {

										OrderItemEntity orderItemEntity = new OrderItemEntity();

										JSONObject json = contentArray
												.getJSONObject(j);
										orderItemEntity.setBrandUrl(json
												.getString("brandUrl"));
										orderItemEntity.setBrandTitle(json
												.getString("brandTitle"));
										orderItemEntity.setBrandNum(json
												.getString("brandNum"));
										orderItemEntity.setBrandPrice(json
												.getString("brandPrice"));

										orderDetail.add(orderItemEntity);

									}
									orderEntity
											.setBrandDetail(orderDetail);
									orderList.add(orderEntity);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							orderAdapter.notifyDataSetChanged();
							closeProgressDialog();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(OrderActivity.this,
				OrderDetailActivity.class);
		// Any pageType other than 0 or 1 is sent as 2.
		if (pageType == 0) {
			intent.putExtra("pageType", 0);
		} else if (pageType == 1) {
			intent.putExtra("pageType", 1);
		} else {
			intent.putExtra("pageType", 2);
		}
		// position - 1 indexes orderList, so position 1 opens the first order; its orderCode and
		// the tab, as an int pageType, go to OrderDetailActivity.
		intent.putExtra("orderCode", orderList.get(position - 1).getOrderCode());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// This ends refresh and load-more on the visible tab's list: pageType 1 picks
		// payment_listView, and anything other than 0 or 1 picks deposit_listView.
		if (pageType == 0) {
			unpayment_listView.stopRefresh();
			unpayment_listView.stopLoadMore();
			unpayment_listView.setRefreshTime("");
		} else if (pageType == 1) {
			payment_listView.stopRefresh();
			payment_listView.stopLoadMore();
			payment_listView.setRefreshTime("");
		} else {
			deposit_listView.stopRefresh();
			deposit_listView.stopLoadMore();
			deposit_listView.setRefreshTime("");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with onPageStart in onResume so that each page view starts and ends in this
		// activity.
		MobclickAgent.onPageEnd("我的订单");
		MobclickAgent.onPause(this);
	}

	private class onSlideListener implements
			SlidingDeleteSlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			// 判断上次滑动的item对象是否为空，并且与当前滑动的item对象不等，则把上次的状态设置为关闭
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 状态 2：滑开
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}

	}

}
