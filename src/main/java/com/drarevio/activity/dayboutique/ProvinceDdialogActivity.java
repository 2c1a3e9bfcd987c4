/*
 * Three-step province, city and county picker shown as a dialog, fed by JSON arrays held in string
 * resources. mDataList is the one list the adapter shows; each step clears it and refills it from
 * provinceList, cityList or countryList. type records which level is on screen, and fatherID holds
 * the id of the checked row, which becomes the prefix for filtering the next level. Each load
 * pre-checks its first row and stores that name, so pressing next without tapping still carries a
 * choice. The last step returns the joined address and the province regionID with result code 100.
 */
package com.drarevio.activity.dayboutique;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.ProvinceDdialogAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.Province;
import com.drarevio.entity.ProvinceEntity;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 */
public class ProvinceDdialogActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Button btn_close;
	private Button btn_next;
	private Button btn_city_before;
	private Button btn_city_next;
	private Button btn_country_before;
	private Button btn_country_next;
	private LinearLayout ll_city;
	private LinearLayout ll_country;
	private SlidingDeleteListView mListView;
	private ProvinceDdialogAdapter mAdapter;
	private Handler mHandler;

	private List<Province> mDataList = new ArrayList<Province>();

	private List<ProvinceEntity> provinceList; // 省List
	private List<ProvinceEntity> cityList; // 市List
	private List<ProvinceEntity> countryList; // 区县List

	/**
	 * Province id the current city list was built from, kept so going back from counties can
	 * rebuild the same cities.
	 */
	private String cityFatherID;
	/**
	 * Id of the checked row at the level on screen; the next step filters its children by this
	 * prefix.
	 */
	private String fatherID; // 父类ID
	private String province; // 省份
	private String city; // 市
	private String country; // 区县

	private int type = 0; // 0:省，1:市, 2:区县
	
	/**
	 * regionID of the checked province, which is what gets returned; the plain id is used only for
	 * prefix matching.
	 */
	private String provinceId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.province_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// initData fills mDataList before initView wraps it in the adapter, so the provinces
		// appear without a notify call.
		initData();
		initView();
	}

	@Override
	public void initView() {
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_city_before = (Button) findViewById(R.id.btn_city_before);
		btn_city_next = (Button) findViewById(R.id.btn_city_next);
		btn_country_before = (Button) findViewById(R.id.btn_country_before);
		btn_country_next = (Button) findViewById(R.id.btn_country_next);
		btn_close.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_city_before.setOnClickListener(this);
		btn_city_next.setOnClickListener(this);
		btn_country_before.setOnClickListener(this);
		btn_country_next.setOnClickListener(this);

		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_country = (LinearLayout) findViewById(R.id.ll_country);

		mListView = (SlidingDeleteListView) findViewById(R.id.listview);
		mAdapter = new ProvinceDdialogAdapter(this, mDataList);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableSlidingDelete(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	public void initData() {
		String provinceJson = getResources().getString(R.string.province);
		String cityJson = getResources().getString(R.string.city);
		String countryJson = getResources().getString(R.string.country);

		// One token serves all three parses, since every level shares the ProvinceEntity element
		// type.
		TypeToken<List<ProvinceEntity>> typeToke = new TypeToken<List<ProvinceEntity>>() {
		};
		provinceList = JsonUtil.json2List(provinceJson, typeToke);
		cityList = JsonUtil.json2List(cityJson, typeToke);
		countryList = JsonUtil.json2List(countryJson, typeToke);

		loadProvinceDataList();
	}

	/**
	 * 省份
	 */
	private void loadProvinceDataList() {
		// Rows are appended, so callers must empty mDataList first; onClick clears it before every
		// reload.
		type = 0;
		for (int i = 0; i < provinceList.size(); i++) {
			Province model = new Province();
			String id = provinceList.get(i).getId();
			String name = provinceList.get(i).getName();
			model.setId(id);
			model.setName(name);
			if (i == 0) {
				cityFatherID = id;
				fatherID = id;
				// The ">" is stored with the name so the three parts can be concatenated directly
				// into the address.
				province = name + ">";
				provinceId = provinceList.get(i).getRegionID();
				model.setRbChecked(true);
			} else {
				model.setRbChecked(false);
			}
			mDataList.add(model);
		}
	}

	/**
	 * 市区
	 */
	private void loadCityDataList(String id) {
		type = 1;
		int i = 0;
		for (ProvinceEntity model : cityList) {
			// A city belongs to a parent when its id starts with the parent's id. The
			// first match becomes the default choice and the next parent id.
			if (model.getId().startsWith(id)) {
				Province province = new Province();
				province.setId(model.getId());
				province.setName(model.getName());
				if (i == 0) {
					fatherID = model.getId();
					city = model.getName() + ">";
					province.setRbChecked(true);
				} else {
					province.setRbChecked(false);
				}
				i++;
				mDataList.add(province);
			}
		}
	}

	/**
	 * 区县
	 */
	private void loadCountryDataList(String id) {
		type = 2;
		int i = 0;
		for (ProvinceEntity model : countryList) {
			// Same prefix rule as for cities: counties are matched against the selected city's
			// id.
			if (model.getId().startsWith(id)) {
				Province province = new Province();
				province.setId(model.getId());
				province.setName(model.getName());
				if (i == 0) {
					fatherID = model.getId();
					country = model.getName();
					province.setRbChecked(true);
				} else {
					province.setRbChecked(false);
				}
				i++;
				mDataList.add(province);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The list is cleared for every button, close included, before the switch; each branch
		// then reloads the level it shows.
		mDataList.clear();

		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_next:
			btn_next.setVisibility(View.GONE);
			ll_city.setVisibility(View.VISIBLE);
			// Saves the chosen province id so the back button on the county step can rebuild this
			// city list.
			cityFatherID = fatherID;
			loadCityDataList(fatherID);
			break;
		case R.id.btn_city_before:
			btn_next.setVisibility(View.VISIBLE);
			ll_city.setVisibility(View.GONE);
			loadProvinceDataList();
			break;
		case R.id.btn_city_next:
			ll_city.setVisibility(View.GONE);
			ll_country.setVisibility(View.VISIBLE);
			// fatherID here is the checked city's id, so only that city's counties match.
			loadCountryDataList(fatherID);
			break;
		case R.id.btn_country_before:
			btn_next.setVisibility(View.GONE);
			ll_city.setVisibility(View.VISIBLE);
			ll_country.setVisibility(View.GONE);
			// Rebuilding the cities re-checks the first city and resets city to its name, so an
			// earlier city choice is not kept.
			loadCityDataList(cityFatherID);
			break;
		case R.id.btn_country_next:
			showToast(province + city + country, 2000);
			
			Intent intent = new Intent();
			// The address joins the three names. province and city already end in ">", giving for
			// example "P>C>X". provinceId is the regionID of the checked province.
			intent.putExtra("address", province + city + country);
			intent.putExtra("provinceId", provinceId);
			setResult(100, intent);
			finish();
			break;

		default:
			break;
		}

		// setSelection(0) scrolls the freshly loaded level back to its top row.
		if (v.getId() != R.id.btn_close) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list reports positions one higher than mDataList indexes. For example, tapping
		// position 3 selects mDataList index 2.
		int clickPosition = position - 1;
		if (type == 0) {
			// At the province level mDataList mirrors provinceList index for index, so the
			// regionID can be read at the same index.
			provinceId = provinceList.get(clickPosition).getRegionID();
			province = mDataList.get(clickPosition).getName() + ">";
		} else if (type == 1) {
			city = mDataList.get(clickPosition).getName() + ">";
		} else if (type == 2) {
			country = mDataList.get(clickPosition).getName();
		}
		// The tapped row's id becomes the prefix that the next level filters on.
		fatherID = mDataList.get(clickPosition).getId();
		// Keeps single choice: only the tapped row stays checked.
		for (int i = 0; i < mDataList.size(); i++) {
			if (i != clickPosition) {
				mDataList.get(i).setRbChecked(false);
			} else if (i == clickPosition) {
				mDataList.get(i).setRbChecked(true);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends the list's refresh and load-more indicators.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After a two-second delay it re-parses the resources, appends the provinces again, and
		// stops the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	@Override
	protected void onStop() {
		closeProgressDialog();
		super.onStop();
	}

	/**
	 * umeng onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情地址选择");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情地址选择");
		MobclickAgent.onPause(this);
	}
}
