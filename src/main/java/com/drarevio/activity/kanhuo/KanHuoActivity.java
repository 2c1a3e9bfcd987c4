/*
 * Home screen for browsing agencies by distance, made of a one-shot location fix, a paged
 * pull-to-refresh list whose header holds search and category shortcuts, and back-to-exit
 * handling. The location callback stores the fix and posts message 1 to UIhandler to show the
 * address. initData posts the current page and appends the parsed entries to mList, which the
 * adapter shares. onRefresh clears mList and restarts at page 1, onLoadMore advances pageIndex
 * until pageTotal, and both call onLoad to close the list's indicators. Tapping a row opens
 * EBusinessActivity with that agency's id.
 */
package com.drarevio.activity.kanhuo;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.ProvinceDdialogActivity;
import com.drarevio.activity.home.HomeSearchActivity;
import com.drarevio.activity.home.HomeSearchListActivity;
import com.drarevio.adapter.ManyDatasAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.NearProductEntity;
import com.drarevio.entity.AgencyEntity;
import com.drarevio.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看货
 */
public class KanHuoActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener,
		AbsListView.OnScrollListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private String TAG = "KanHuoActivity";
	private GeocodeSearch geocoderSearch;
	private RelativeLayout adresslay;
	private TextView adresstv;
	/**
	 * Built in onLocationChanged from province, city and district; UIhandler shows it only when it
	 * is non-empty.
	 */
	private String Location_Adress = "";
	private FinalBitmap fb;
	/**
	 * Null until a fix arrives, which is what the 5-second timeout check in InitLocation tests.
	 */
	private AMapLocation aMapLocation;
	private AMapLocation listLocation; // the fix the shown list was started with
	/**
	 * Set in InitLocation and nulled by stopLocation, so a second stop call skips the removal.
	 */
	private LocationManagerProxy aMapLocManager = null;

	private LinearLayout searchlay;

	private LinearLayout shipinyinliao;
	private LinearLayout jiajubaihuo;
	private LinearLayout baozhuangyinshua;
	private LinearLayout anfangzhaoming;
	private LinearLayout shumalipin;
	private LinearLayout nongfuchanpin;
	private TextView title_center;

	private XListView mListView; // 列表控件
	private ManyDatasAdapter<AgencyEntity> mAdapter;
	private View headerView;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	private UIhandler uiHandler;
	/**
	 * Shared with the adapter through setmDatas. A refresh clears it and each successful page
	 * reply appends to it.
	 */
	private List<AgencyEntity> mList = new ArrayList<AgencyEntity>();
	/**
	 * Page count from the last successful reply; onLoadMore stops fetching once pageIndex reaches
	 * it.
	 */
	private int pageTotal = 0;
	/**
	 * 1-based page to request. onRefresh resets it to 1 and onLoadMore increments it before
	 * fetching.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kanhuo);
		// Created before InitLocation because both the timeout runnable and the location callback
		// post to it.
		uiHandler = new UIhandler();// 处理UI
		mApplication = (GskApplication) getApplication();
		mApplication.addActivity(this);
		InitLocation();
		/**
		 * 获得行列表数据
		 */
		initData();
		initView();
	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("看货");
		/**
		 * HeaderView
		 */
		headerView = getLayoutInflater().inflate(R.layout.kanhuo_headerview, null);
		searchlay = (LinearLayout) headerView.findViewById(R.id.searchlay);
		shipinyinliao = (LinearLayout) headerView.findViewById(R.id.shipinyinliao);// 食品饮料
		jiajubaihuo = (LinearLayout) headerView.findViewById(R.id.jiajubaihuo);// 家具百货
		baozhuangyinshua = (LinearLayout) headerView.findViewById(R.id.baozhuangyinshua);// 包装印刷
		anfangzhaoming = (LinearLayout) headerView.findViewById(R.id.anfangzhaoming);// 安防照明
		shumalipin = (LinearLayout) headerView.findViewById(R.id.shumalipin);// 数码礼品
		nongfuchanpin = (LinearLayout) headerView.findViewById(R.id.nongfuchanpin);// 农副产品

		shipinyinliao.setOnClickListener(this);
		jiajubaihuo.setOnClickListener(this);
		baozhuangyinshua.setOnClickListener(this);
		anfangzhaoming.setOnClickListener(this);
		shumalipin.setOnClickListener(this);
		nongfuchanpin.setOnClickListener(this);

		adresslay = (RelativeLayout) headerView.findViewById(R.id.adresslay);
		adresstv = (TextView) headerView.findViewById(R.id.adresstv);
		// Opens the province picker with request code 100; the dialog shown here is closed in
		// onActivityResult.
		adresslay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(null, "获取数据中……");
				Intent intent = new Intent();
				intent.setClass(KanHuoActivity.this, ProvinceDdialogActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		searchlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KanHuoActivity.this, HomeSearchActivity.class);
				startActivity(intent);
			}
		});
		fb = FinalBitmap.create(this);
		mListView = (XListView) findViewById(R.id.kanhuo_xlist);
		mAdapter = new ManyDatasAdapter<AgencyEntity>(1, mList, this) {
			@Override
			public View getLineItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (null == convertView) {
					convertView = KanHuoActivity.this.inflater.inflate(R.layout.kanhuo_item, null);
					ImageView e_img = (ImageView) convertView.findViewById(R.id.e_bus_img);
					TextView e_bus_title = (TextView) convertView.findViewById(R.id.e_bus_title);
					TextView e_business = (TextView) convertView.findViewById(R.id.e_business);
					TextView e_bus_distance = (TextView) convertView.findViewById(R.id.e_bus_distance);
					viewHolder = new ViewHolder(e_img, e_bus_title, e_business, e_bus_distance);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Positions at or past mDatas.size() get a hidden, unclickable row instead of an
				// entity.
				if (position >= mDatas.size()) {
					convertView.setClickable(false);
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
					convertView.setClickable(true);
					AgencyEntity edetails = mDatas.get(position);
					viewHolder.e_title.setText(edetails.getBaseName());
					// Types longer than 8 characters show only their first 7; a 10-character type
					// keeps characters 0 to 6.
					if (edetails.getIndustryType().length() > 8) {
						String result = edetails.getIndustryType().substring(0, 7);
						viewHolder.e_business.setText("行业类型" + result);
					} else {
						viewHolder.e_business.setText("行业类型" + edetails.getIndustryType());
					}
					// Distance is cut at the first dot and given a KM suffix, so "12.7" shows
					// "<12KM". A value without a dot is shown after "<" with no suffix.
					if (edetails.getDistance().contains(".")) {
						String disStr = edetails.getDistance().substring(0, edetails.getDistance().indexOf("."));
						viewHolder.e_distance.setText("<" + disStr + "KM");
					} else {
						viewHolder.e_distance.setText("<" + edetails.getDistance());
					}
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(KanHuoActivity.this, EBusinessActivity.class);
							// The listener reads mDatas at click time with the bound position, and
							// that entity's base id becomes the detail screen's agencyId.
							intent.putExtra("agencyId", mDatas.get(position).getBaseId());
							startActivity(intent);
						}
					});
				}
				return convertView;
			}

			class ViewHolder {
				ImageView e_img; // 头像
				TextView e_title; // 商厂名
				TextView e_business; // 主营业务
				TextView e_distance; // 距离
				ViewHolder(ImageView e_img, TextView e_title, TextView e_business, TextView e_distance) {
					this.e_img = e_img;
					this.e_title = e_title;
					this.e_business = e_business;
					this.e_distance = e_distance;
				}
			}
		};
		mListView.addHeaderView(headerView);
		// 设置可加载是否可更多和刷新
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initData() {
		AjaxParams params = new AjaxParams();
		// A list sends the fix it started with, so all its pages come in one order. Without a fix,
		// longitude and latitude are sent as the two-character string "".
		if (pageIndex == 1) {
			listLocation = aMapLocation;
		}
		params.put("longitude", listLocation == null ? "\"\"" : String.valueOf(listLocation.getLongitude()));
		params.put("latitude", listLocation == null ? "\"\"" : String.valueOf(listLocation.getLatitude()));
		params.put("pageIndex", String.valueOf(pageIndex));
		// Five agencies per page; pageTotal from the reply bounds how far pageIndex may go.
		params.put("pageSize", "5");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop-api.example/api/mobile/fixed_position.php?act=agency_list", params,
				new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("", "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				String data = t.toString();
				// A reply whose text is "null" is ignored; any other reply is mapped onto
				// NearProductEntity.
				if (!t.toString().equals("null")) {
					try {
						new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					NearProductEntity listBody = JsonUtil.json2Bean(t.toString(), NearProductEntity.class);
					// Only statusCode "106" updates pageTotal and appends this page's entries; the
					// adapter is then handed the same mList and redrawn.
					if (listBody.getStatuCode().equals("106")) {
						pageTotal = Integer.parseInt(listBody.getPageTotal());
						Log.d(TAG + "pageTotal", pageTotal + "");
						for (int i = 0; i < listBody.getBaseDetail().size(); i++) {
							mList.add(listBody.getBaseDetail().get(i));
						}
						if (!mList.isEmpty()) {
							Log.d(TAG + "mList", mList.get(0).getAcName());
						}
						mAdapter.setmDatas(mList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		/**
		 * 定位
		 */
		if (location != null) {
			/** 停止定位 **/
			stopLocation();
			// The first non-null fix stops updates, so only one fix is kept. Its coordinates are
			// also copied to the application object.
			aMapLocation = location;
			mApplication.setLongitude(location.getLongitude());
			mApplication.setLatitude(location.getLatitude());
			// Province is left out of the address when the fix has none.
			if (location.getProvince() == null) {
				Location_Adress = location.getCity() + location.getDistrict();
			} else {
				Location_Adress = location.getProvince() + location.getCity() + location.getDistrict();
			}
			// Handing off to UIhandler lets the header text be set from its handleMessage.
			uiHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	/**
	 * UI层的handler
	 */
	public class UIhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			/** 主线程 **/
			switch (msg.what) {
			// Message 1 comes from onLocationChanged, and it closes the progress dialog even when
			// no address is shown.
			case 1:
				/** 定位 **/
				if (Location_Adress != null && !"".equals(Location_Adress)) {
					adresstv.setText(Location_Adress);
				}
				closeProgressDialog();
				break;
			// Message 5 comes from onLoadMore when no page is left.
			case 5:
				showToast("没有更多数据", 400);
				break;
			default:
				break;
			}
		}
	}

	private void InitLocation() {
		/**
		 * ADR定位
		 */
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Requests updates from the "lbs" provider at 2000 ms and 10 m intervals. The runnable
		// below checks 5000 ms later whether any fix arrived, and if not it stops updates and
		// shows a failure toast.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (aMapLocation == null) {
					/** 停止定位 **/
					stopLocation();
					/** 停止加载条 **/
					closeProgressDialog();
					Toast.makeText(KanHuoActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, 5000);

	}

	private void stopLocation() {
		// Guarded so that a call after the manager is released, such as the timeout check after a
		// fix, does nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the province picker, and its "address" extra replaces the header address.
		if (requestCode == 100) {
			if (data != null) {
				adresstv.setText(String.valueOf(data.getStringExtra("address")));
			}
		}
		// Closed for every result, matching the dialog shown when the address row was tapped.
		closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		/**
		 *  食品饮料	 家具百货	包装印刷	安防照明    数码礼品	农副产品 
		 */
		switch (v.getId()) {
		case R.id.shipinyinliao:
			intentsearch(1);
			break;
		case R.id.jiajubaihuo:
			intentsearch(2);
			break;
		case R.id.baozhuangyinshua:
			intentsearch(3);
			break;
		case R.id.anfangzhaoming:
			intentsearch(4);
			break;
		case R.id.shumalipin:
			intentsearch(5);
			break;
		case R.id.nongfuchanpin:
			intentsearch(6);
			break;
		default:
			break;
		}
	}

	/**
	 * Flags 1 to 6 match the six header categories. The flag is sent as text in searchflag with an
	 * empty search key, and any other flag sends no title.
	 */
	public void intentsearch(int flag) {
		Intent intent = new Intent();
		intent.setClass(KanHuoActivity.this, HomeSearchListActivity.class);
		intent.putExtra("searchkey", "");
		intent.putExtra("searchflag", flag + "");
		switch (flag) {
		case 1:
			intent.putExtra("searchtitle", "食品饮料");
			break;
		case 2:
			intent.putExtra("searchtitle", "家居百货");
			break;
		case 3:
			intent.putExtra("searchtitle", "包装印刷");
			break;
		case 4:
			intent.putExtra("searchtitle", "安防照明");
			break;
		case 5:
			intent.putExtra("searchtitle", "数码礼品");
			break;
		case 6:
			intent.putExtra("searchtitle", "农副产品");
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Two back presses within 2000 ms exit the app. Presses at 10000 and 11500 ms exit,
			// while presses at 10000 and 12500 ms only show the hint again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(KanHuoActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				mApplication.exit();
			}
			// The back key is always consumed here, so the default back handling never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onRefresh() {
		// After a 2-second delay this restarts from page 1 with an empty list. onLoad closes the
		// indicator right after the request is sent, not when the reply arrives.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				mList.clear();
				initData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With pageTotal 3, fetches happen from pageIndex 1 and 2, and at 3 the no-more-data toast
		// is posted. Before the first successful reply pageTotal is 0, so the toast shows.
		if (pageIndex < pageTotal) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex++;
					initData();
					onLoad();
				}
			}, 2000);
		} else {
			uiHandler.sendEmptyMessage(5);
			onLoad();
		}
	}

	/**
	 * Closes both the pull-to-refresh and load-more indicators and sets an empty refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("看货"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("看货"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
}
