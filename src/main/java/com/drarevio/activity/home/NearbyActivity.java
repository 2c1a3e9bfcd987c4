/*
 * Finds the user's position and then shows a paged list of nearby agencies for it. The position
 * comes either from a network location fix or, if none arrives within five seconds, from a
 * province/city/district picker whose choice is geocoded into coordinates. A first fix reaches
 * UIhandler as message 1, which shows the agency list view and calls getAgencyList. A picker
 * choice goes through getLatlon, and onGeocodeSearched does the same loading step. The longitude,
 * latitude, current_page and listData fields are shared by every path, and onLoadMore fetches the
 * following page with the same coordinates.
 */
package com.drarevio.activity.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.map2d.demo.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.experience.ExperienceShopActivity;
import com.drarevio.adapter.CityAdapter;
import com.drarevio.adapter.GpsSuccessfulAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.AgencyEntity;
import com.drarevio.entity.ProvinceEntity;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own location listener, geocode listener and list listener, so callbacks from several
 * sources change the same fields.
 */
public class NearbyActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {
	private TextView title_center;// 标题
	private TextView locationTv;// 位置
	private LinearLayout contentView;// 根据不同的状态切换相应的布局
	private LinearLayout successfulView;// GSP定位成功视图
	private LinearLayout cityView;// 手动定位视图
	private GpsSuccessfulAdapter gpsSuccessfulAdapter;
	private SlidingDeleteListView exListView;
	private CityAdapter cityAdapter;// 城市列表数据
	private UIhandler uiHandler;
	private ListView cityListView;// 城市列表
	private TextView provinceText;
	private TextView cityText;
	private TextView locationLabel;
	private String TAG = "NearbyActivity";
	private AMapLocation aMapLocation;
	/**
	 * Stays empty until a fix arrives; UIhandler only shows the list view when this holds text.
	 */
	private String Location_Adress = "";
	/**
	 * Current picker depth, from 0 to 2; it selects which branch of the picker's item click runs.
	 */
	private int level = 0;
	/**
	 * Four slots. Names fill the first ones in pick order, and the next slot gets "#" plus the
	 * last picked id (slot 2 when a city has no districts, otherwise slot 3).
	 */
	private String[] privaceMsg = new String[4];
	/**
	 * Id of the chosen province, kept so that a click on the city header can rebuild that
	 * province's city list.
	 */
	private String fartherID = null;
	private List<ProvinceEntity> provinceList;
	private List<ProvinceEntity> cityList;
	private List<ProvinceEntity> countryList;
	/**
	 * 店铺列表
	 */
	private AgencyEntity agencyEntity;
	/**
	 * Each loaded page of agencies is appended here, and the adapter is given this list.
	 */
	private List<AgencyEntity> listData = new ArrayList<AgencyEntity>();
	/**
	 * Page size sent with every request; current_page starts at 1 and only grows in onLoadMore.
	 */
	private int size = 10;
	private int current_page = 1;
	private Handler mHandler;
	private double longitude;// 经度
	private double latitude;// 纬度
	/**
	 * The row that is currently slid open, so that opening another row can collapse it.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_main);
		this.uiHandler = new UIhandler();
		// The geocode listener is registered here, before any picker choice can call getLatlon.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// This dialog stays up until a fix, the five-second timeout or onStop closes it.
		showProgressDialog("", "");
		initView();
		InitLocation();

	}

	@Override
	public void initView() {
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		title_center = (TextView) findViewById(R.id.title_center);
		locationTv = (TextView) findViewById(R.id.locationTv);
		title_center.setText("定位");
		contentView = (LinearLayout) findViewById(R.id.content_layout);
		locationLabel = (TextView) findViewById(R.id.texttt);
		initCityView();
		initSuccessfulView();
	}

	/**
	 * The list view is inflated once and re-attached by each showSuccessfulView call. Pull-to-load
	 * is on and pull-to-refresh is off.
	 */
	private void initSuccessfulView() {
		successfulView = (LinearLayout) inflater.inflate(
				R.layout.gps_successful, null);
		exListView = (SlidingDeleteListView) successfulView
				.findViewById(R.id.exListView);
		mHandler = new Handler();
		exListView.setPullLoadEnable(true);
		exListView.setPullRefreshEnable(false);
		exListView.setEnableSlidingDelete(false);
		exListView.setOnItemLongClickListener(this);
		exListView.setXListViewListener(this);
		// Row taps go to exListViewClick, not to the activity's own empty onItemClick.
		exListView.setOnItemClickListener(new exListViewClick());
		gpsSuccessfulAdapter = new GpsSuccessfulAdapter(this,
				new onSlideListener());
		gpsSuccessfulAdapter.setNearProductList(listData);
		exListView.setAdapter(gpsSuccessfulAdapter);
	}

	private void initCityView() {
		cityView = (LinearLayout) inflater.inflate(R.layout.city, null);
		cityView.findViewById(R.id.public_title).setVisibility(View.GONE);
	}

	private void showSuccessfulView() {
		contentView.removeAllViews();
		contentView.addView(successfulView);
	}

	/**
	 * Posts the coordinates and paging values. On success it appends one AgencyEntity per
	 * baseDetail entry and refreshes the adapter.
	 */
	private void getAgencyList(final double longitude, final double latitude) {
		AjaxParams params = new AjaxParams();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("pageSize", size + "");
		params.put("pageIndex", current_page + "");
		FinalHttp fh = new FinalHttp();
		// Requests that get no answer within 5000 ms end in onFailure, which closes the dialog and
		// shows a toast.
		fh.configTimeout(5000);
		fh.post("https://shop.example/api/mobile/fixed_position.php?act=agency_list", params,
		new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showToast("请求失败", 2 * 1000);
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
				Log.d(TAG, "t===" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// pageTotal arrives as a string. When the current page equals it, pull-to-load
					// is switched off; for example, with pageTotal 3, loading is disabled once
					// page 3 arrives.
					int pageTotal = Integer.parseInt(jsonObject.getString("pageTotal"));
					if (current_page == pageTotal) {
						exListView.setPullLoadEnable(false);
					} else {
						exListView.setPullLoadEnable(true);
					}
					JSONArray jsonArray = jsonObject.getJSONArray("baseDetail");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject exJson = jsonArray.getJSONObject(i);
						agencyEntity = new AgencyEntity();
						agencyEntity.setBaseId(exJson.getString("baseId"));
						agencyEntity.setBaseName(exJson.getString("baseName"));
						agencyEntity.setIndustryType(exJson.getString("industryType"));
						agencyEntity.setIsActity(exJson.getInt("isActity"));
						agencyEntity.setDistance(exJson.getString("distance"));
						agencyEntity.setAcName(exJson.getString("acName"));
						listData.add(agencyEntity);
						// If parsing fails on an entry, the entries before it stay appended and
						// the exception is only printed.
						agencyEntity = null;
					}
					gpsSuccessfulAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The picker must be added to contentView before initCityUI runs, because initCityUI finds its
	 * views through the activity's findViewById.
	 */
	private void showCityView() {
		contentView.removeAllViews();
		contentView.addView(cityView);
		initdate();
		initCityUI();
	}

	/**
	 * Asks for network ("lbs") updates every 2000 ms or 10 m, then schedules a five-second check
	 * that falls back to the picker.
	 */
	private void InitLocation() {
		this.aMapLocManager = LocationManagerProxy
				.getInstance(NearbyActivity.this);
		// 网络定位，间隔2000毫秒，距离10米
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// aMapLocation is set only by a non-null fix in onLocationChanged, so null here
				// means no fix came within five seconds.
				if (aMapLocation == null) {
					stopLocation();// 销毁掉定位
					closeProgressDialog();
					locationLabel.setText("定位失败请手动选择");
					showCityView();
				}
			}
		}, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gpsSuccessfulAdapter.notifyDataSetChanged();
		MobclickAgent.onPageEnd("就进去看货");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("就进去看货");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		// Closing the dialog here means none stays open once the activity is no longer visible.
		closeProgressDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initData() {

	}

	/**
	 * Parses the province, city and district JSON string resources into three flat lists. Child
	 * entries are found later by id prefix, not by nesting.
	 */
	private void initdate() {
		String provinceJson = getResources().getString(R.string.province);
		String cityJson = getResources().getString(R.string.city);
		String countryJson = getResources().getString(R.string.country);
		TypeToken<List<ProvinceEntity>> typeToke = new TypeToken<List<ProvinceEntity>>() {
		};
		provinceList = JsonUtil.json2List(provinceJson, typeToke);
		cityList = JsonUtil.json2List(cityJson, typeToke);
		countryList = JsonUtil.json2List(countryJson, typeToke);
	}

	/**
	 * Both header labels start hidden; the picker's item click shows them as each level is chosen.
	 */
	private void initCityUI() {
		provinceText = (TextView) findViewById(R.id.province);
		provinceText.setVisibility(View.GONE);
		provinceText.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.city);
		cityText.setVisibility(View.GONE);
		cityText.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.cityList);
		cityAdapter = new CityAdapter(this);
		// The picker always opens at the province level.
		cityAdapter.setCityList(provinceList);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The item comes from the adapter, so it belongs to whichever list (province, city
				// or district) is showing.
				ProvinceEntity p = (ProvinceEntity) parent.getAdapter().getItem(
						position);
				String id = p.getId();
				// Picker levels: 0 province, 1 city, 2 district. privaceMsg keeps the
				// chosen names in that order.
				if (level == 0) {// 表示一级
					fartherID = id;
					privaceMsg[0] = p.getName();
					provinceText.setVisibility(View.VISIBLE);
					provinceText.setText(p.getName());
					List<ProvinceEntity> list = getCityList(id, cityList);
					cityAdapter.setCityList(list);
					cityListView.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
					level++;

				} else if (level == 1) {
					privaceMsg[1] = p.getName();
					cityText.setVisibility(View.VISIBLE);
					cityText.setText(p.getName());
					List<ProvinceEntity> list = getCityList(id, countryList);
					// A city with no districts ends the picker: province + city is looked up.
					if (list.isEmpty()) {
						// With no district, slot 2 gets the "#" id instead of a name, and slot 3
						// stays as it was.
						privaceMsg[2] = "#" + id;
						contentView.removeAllViews();
						locationLabel.setText("您当前选择的位置：");
						locationTv.setText(privaceMsg[0] + "-" + privaceMsg[1]);
						getLatlon("", privaceMsg[0] + privaceMsg[1]);
						// Resets the depth, so the next pick would be read as a province.
						level = 0;
					} else {
						cityAdapter.setCityList(list);
						cityListView.setAdapter(cityAdapter);
						cityAdapter.notifyDataSetChanged();
						level++;
					}
				} else if (level == 2) {
					privaceMsg[2] = p.getName();
					privaceMsg[3] = "#" + id;
					contentView.removeAllViews();
					locationLabel.setText("您当前选择的位置：");
					locationTv.setText(privaceMsg[0] + "-" + privaceMsg[1]
							+ "-" + privaceMsg[2]);
					// The district is looked up within province + city. onGeocodeSearched loads
					// the agencies.
					getLatlon(privaceMsg[2], privaceMsg[0] + privaceMsg[1]);
				}
			}
		});
	}

	/**
	 * Does a linear scan that keeps list order and returns an empty list when no id starts with
	 * the given prefix.
	 */
	private List<ProvinceEntity> getCityList(String id,
			List<ProvinceEntity> cityList) {
		List<ProvinceEntity> city = new ArrayList<ProvinceEntity>();
		for (ProvinceEntity province : cityList) {
			// Children are matched by prefix: with id "11", "1101" matches and "2110" does not.
			if (province.getId().startsWith(id)) {
				city.add(province);
			}
		}
		return city;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left:
			onBackPressed();
			finish();
			break;
		case R.id.title_left_btn:
			onBackPressed();
			finish();
			break;
		// Tapping the province header returns to the root list and blanks all four slots in
		// privaceMsg.
		case R.id.province:
			cityAdapter.setCityList(provinceList);
			cityListView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
			provinceText.setVisibility(View.GONE);
			cityText.setVisibility(View.GONE);
			level = 0;
			for (int j = 0; j < 4; j++) {
				privaceMsg[j] = "";
			}
			break;
		// Tapping the city header lists again the cities under fartherID and clears only the city
		// slot.
		case R.id.city:
			provinceText.setVisibility(View.VISIBLE);
			cityText.setVisibility(View.GONE);
			List<ProvinceEntity> list = getCityList(fartherID, cityList);
			cityAdapter.setCityList(list);
			cityListView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
			level = 1;
			privaceMsg[1] = "";
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After a one-second delay, moves to the next page and requests it with the stored
		// coordinates.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				current_page++;
				getAgencyList(longitude, latitude);
				gpsSuccessfulAdapter.notifyDataSetChanged();
				// The pull footer is stopped right after the request starts, not when the response
				// arrives.
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Ends both pull states, whichever one is active.
	 */
	private void onLoad() {
		exListView.stopRefresh();
		exListView.stopLoadMore();
		exListView.setRefreshTime("");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	/**
	 * Created in InitLocation and set to null by stopLocation.
	 */
	private LocationManagerProxy aMapLocManager = null;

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
		// Only the first non-null fix is used, because updates are stopped right away.
		if (location != null) {
			stopLocation();
			this.aMapLocation = location;
			// Without a province, the address is just city and district; for example, a null
			// province with city "A" and district "B" gives "AB".
			if (location.getProvince() == null) {
				Location_Adress = location.getCity() + location.getDistrict();
			} else {
				Location_Adress = location.getProvince() + location.getCity()
						+ location.getDistrict();
			}
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// The coordinates are also stored on the application object for use outside this
			// activity.
			mApplication.setLongitude(longitude);
			mApplication.setLatitude(latitude);
			System.out.println("long" + location.getLongitude() + "lat"
					+ location.getLatitude());
			// The view update is posted as message 1 and run by UIhandler.
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Unregisters the listener and destroys the proxy. Setting the field to null makes later calls
	 * do nothing, for example when the timeout runs after a fix.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * Handles only message 1, sent after a location fix.
	 */
	public class UIhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If the address is empty, the current view stays as it is and only the dialog is
				// closed.
				if (Location_Adress != null && !"".equals(Location_Adress)) {
					locationLabel.setText("您当前的位置：");
					locationTv.setText(Location_Adress);
					showSuccessfulView();
					getAgencyList(longitude, latitude);
				}
				closeProgressDialog();
				break;
			}
		}
	}

	/**
	 * Opens the shop screen for the tapped agency, passing intenttype "1" and its baseId.
	 */
	class exListViewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(NearbyActivity.this,
					ExperienceShopActivity.class);
			intent.putExtra("intenttype", "1");
			// The list position is offset by one to index listData; for example, position 1 opens
			// the first loaded agency.
			intent.putExtra("baseId", listData.get(position - 1).getBaseId());
			startActivity(intent);
		}
	}

	/**
	 * 经纬度和地址转换
	 */

	private GeocodeSearch geocoderSearch;

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		closeProgressDialog();
		// A result code of 0 means the search succeeded; any other code only closes the dialog.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first geocode match is used. Its coordinates replace the stored ones
				// before agencies are loaded.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				longitude = address.getLatLonPoint().getLongitude();
				latitude = address.getLatLonPoint().getLatitude();
				getAgencyList(longitude, latitude);
				showSuccessfulView();
			} else {
				ToastUtil.show(NearbyActivity.this, "地址定位失败");
			}
		}
	}

	/**
	 * 根据经纬度，获取地址
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

	}

	/**
	 * 根据地址，获取经纬度
	 */

	public void getLatlon(final String name, final String city) {
		// Geocodes the name within the given city. The search runs asynchronously and its result
		// arrives in onGeocodeSearched.
		showProgressDialog("", "");
		GeocodeQuery query = new GeocodeQuery(name, city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * Keeps at most one row slid open: any open row other than the one being slid is shrunk first.
	 */
	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2 表示滑开状态
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}
	}
}
