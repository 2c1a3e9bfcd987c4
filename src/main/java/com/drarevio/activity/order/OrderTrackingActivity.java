/*
 * Shows the delivery progress of one order. onCreate reads the order code from the launching
 * Intent and posts it to the express endpoint only when it is non-empty, then wires up the views.
 * The asynchronous success callback fills in the courier name and number and turns each lastResult
 * entry into a TrackingEntity for the list. Either the hint layout or the data layout is made
 * visible, depending on whether any entries came back. Pulling and sliding delete are switched off
 * on the list, so its listener callbacks do nothing.
 */
package com.drarevio.activity.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.OrderTrackingAdapter;
import com.drarevio.entity.TrackingEntity;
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
 * 订单跟踪
 */
public class OrderTrackingActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

	/**
	 * Gets an OrderTrackingAdapter only once a non-empty result has arrived; until then it has no
	 * adapter.
	 */
	private SlidingDeleteListView courier_listView;
	/**
	 * Filled only by the success callback and never cleared, so each response appends to whatever
	 * is already here.
	 */
	private List<TrackingEntity> trackingListData = new ArrayList<TrackingEntity>();
	private OrderTrackingAdapter orderTrackingAdapter;
	private TextView title_center,courier_name_text,courier_number_text;
	/**
	 * Holds the one row whose menu is currently open, so onSlideListener can close it when a
	 * different row starts sliding.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn; //上一次画出 底部菜单 view
	private LinearLayout hint_layout;
	private String TAG = "OrderTrackingActivity",orderCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordert_tracking);
		// A missing or empty "orderCode" extra skips the request entirely, leaving both layouts in
		// their initial state.
		orderCode = getIntent().getStringExtra("orderCode");
		if(orderCode != null && !"".equals(orderCode)){
			getOrderTracking(orderCode);
		}
		// The request is only started above; its success callback writes to fields assigned in
		// initView, so those must be set before the response is handled.
		initView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both back controls take the same path: onBackPressed followed by finish.
		switch (v.getId()) {
			case R.id.title_left:
				onBackPressed();
				finish();
				break;
			case R.id.title_left_btn:
				onBackPressed();
				finish();
				break;
		}
	}
	
	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("订单跟踪");
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		hint_layout = (LinearLayout) findViewById(R.id.hint_layout);
		
		courier_name_text = (TextView) findViewById(R.id.courier_name_text);
		courier_number_text = (TextView) findViewById(R.id.courier_number_text);
		
		courier_listView = (SlidingDeleteListView) findViewById(R.id.courier_listView);
		// Pull-to-refresh, load-more and sliding delete are all switched off here; the matching
		// listener methods below are empty.
		courier_listView.setPullLoadEnable(false);
		courier_listView.setPullRefreshEnable(false);
		courier_listView.setEnableSlidingDelete(false);
		courier_listView.setOnItemClickListener(this);
		courier_listView.setOnItemLongClickListener(this);
		courier_listView.setXListViewListener(this);
	}

	@Override
	public void initData() {}

	/**
	 * Keeps at most one row open: when any row reports a slide, a different row recorded as open
	 * is shrunk first, and the sliding row is recorded only when it reaches the open status.
	 */
	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener{
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2: the slide view is now open
			if(status == 2){
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {}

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
	}

	@Override
	public void onScrollListener(int lastVisibleItem) {}

	@Override
	public void onScrollListenerBottom() {}
	
	/**
	 * Posts orderCode with a 5000 ms timeout; onStart shows the progress dialog and both onFailure
	 * and onSuccess close it, so a failed request leaves the screen unchanged with no message.
	 */
	private void getOrderTracking(String orderCode){
		AjaxParams params = new AjaxParams();
		params.put("orderCode", orderCode);
		FinalHttp fh = new FinalHttp();
		//设置连接超时
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/express.php?act=list", params, new AjaxCallBack<Object>() {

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
				Log.d(TAG,
					"t===="+
					t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Matches by substring, so any statusCode text containing "106" takes this
					// branch.
					if (jsonObject.getString("statusCode")
							.contains("106")) {
						// strip the surrounding brackets of the single-element array
						String express =jsonObject.getString("express").substring(1, jsonObject.getString("express").length()-1);
						
						// For example, express text
						// [{"expressName":"X","orderSn":"1","lastResult":[...]}] becomes
						// {"expressName":"X","orderSn":"1","lastResult":[...]} once its first and
						// last characters are removed.
						JSONObject jsObject = new JSONObject(express);
						courier_name_text.setText(jsObject.getString("expressName"));
						courier_number_text.setText(jsObject.getString("orderSn"));
						
						// Parses the same text a second time; entries are read in array order and
						// each keeps only its context and ftime strings.
						JSONObject json = new JSONObject(express);
						JSONArray jsonArray = json.getJSONArray("lastResult");
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsObject2 = jsonArray.getJSONObject(i);
							TrackingEntity trackingEntity = new TrackingEntity();
							trackingEntity.setContext(jsObject2.getString("context"));
							trackingEntity.setFtime(jsObject2.getString("ftime"));
							trackingListData.add(trackingEntity);
						}
						
						// An empty lastResult array shows the hint layout instead of the list; the
						// adapter is created only when there is at least one entry.
						if(trackingListData == null || trackingListData.size() == 0){
							findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.data_layout).setVisibility(View.GONE);
						}else {
							findViewById(R.id.hint_layout).setVisibility(View.GONE);
							findViewById(R.id.data_layout).setVisibility(View.VISIBLE);
							// The adapter gets an onSlideListener so that its rows report slides
							// back to mLastSlideViewWithStatusOn.
							orderTrackingAdapter = new OrderTrackingAdapter(OrderTrackingActivity.this,new onSlideListener());
							orderTrackingAdapter.setTrackingListData(trackingListData);
							courier_listView.setAdapter(orderTrackingAdapter);
						}

						
					} else if(jsonObject.getString("statusCode")
							.contains("108")){// 没有数据
						findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.data_layout).setVisibility(View.GONE);
					}else {
						// Any other statusCode shows the same error toast as a body that is not
						// valid JSON or lacks an expected key.
						showToast("服务器异常", 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务器异常", 2000);
				}
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one given to onPageEnd in onPause, so
		// the analytics library can pair the two calls.
		MobclickAgent.onPageStart("订单跟踪");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单跟踪");
		MobclickAgent.onPause(this);
	}
}
