/*
 * Lists the goods of one order from a JSON array passed in the launching intent's productJson
 * extra. onCreate stores the extra, then initView parses it into orderItemList, binds
 * GoodsListingAdapter and shows the item count in the title bar. Tapping an item opens
 * BoutiqueMainActivity for that item's brand. Pull-to-load only shows the footer and stops it
 * after a one-second delay. Analytics page events are paired in onResume and onPause.
 */
package com.drarevio.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.adapter.GoodsListingAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.OrderItemEntity;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品清单
 * 
 * 
 */
public class GoodsListingActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private String TAG = "GoodsListingActivity";

	private TextView title_center;
	private TextView right_text;
	private SlidingDeleteListView goodsListView;

	private GoodsListingAdapter goodsListingAdapter;// 商品清单适配器

	private Handler mHandler;

	private List<OrderItemEntity> orderItemList = new ArrayList<OrderItemEntity>();

	private String productJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_listing);
		// This must be read before initView, which parses the field, and it is null when the extra
		// is absent.
		productJson = getIntent().getStringExtra("productJson");
		initView();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("商品清单");
		right_text = (TextView) findViewById(R.id.title_right);
		right_text.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);

		mHandler = new Handler();

		goodsListView = (SlidingDeleteListView) findViewById(R.id.goods_listing_listView);
		goodsListView.setPullLoadEnable(true);
		goodsListView.setPullRefreshEnable(false);
		goodsListView.setEnableSlidingDelete(false);
		goodsListView.setOnItemClickListener(this);
		goodsListView.setOnItemLongClickListener(this);
		goodsListView.setXListViewListener(this);

		// Null or empty JSON skips both parsing and the adapter, so orderItemList stays the empty
		// list made at its declaration and the title reads 共0件 instead of failing on size().
		if (productJson != null && !"".equals(productJson)) {
			orderItemList = JsonUtil.json2List(productJson,
					new TypeToken<List<OrderItemEntity>>() {
					});

			goodsListingAdapter = new GoodsListingAdapter(
					GoodsListingActivity.this, new onSlideListener());
			goodsListingAdapter.setGoodListData(orderItemList);
			goodsListView.setAdapter(goodsListingAdapter);
		}

		right_text.setText("共" + orderItemList.size() + "件");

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

		}
	}

	/**
	 * Shared with onSlideListener, this remembers the row last slid open so that only one row
	 * stays open at a time.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {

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

	/**
	 * listview item短按监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is shifted down by one to index orderItemList, so position 1 maps to
		// the first item at index 0.
		OrderItemEntity orderItemEntity = orderItemList.get(position - 1);
		Intent intent = new Intent(GoodsListingActivity.this,
				BoutiqueMainActivity.class);
		intent.putExtra("brandId", orderItemEntity.getBrandId());
		startActivity(intent);
	}

	/**
	 * listview item长按监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// No data is fetched here: after 1000 ms, onLoad only ends the loading state that the list
		// view started.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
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
		// This resets both the refresh and load-more states and clears the shown refresh time.
		goodsListView.stopRefresh();
		goodsListView.stopLoadMore();
		goodsListView.setRefreshTime("");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品清单"); // 保证 onPageStart 与onPageEnd
		// 在同一个 Activity 里调用，以保证页面的启动与结束成对出现
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品清单");
		MobclickAgent.onPause(this);
	}

}
