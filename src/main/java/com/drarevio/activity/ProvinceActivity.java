/*
 * Lets the user pick a region in up to three steps (province, then city, then county) from three
 * JSON lists kept as string resources. Children are found by id prefix: a city belongs to the
 * province whose id begins its own id, and a county to its city likewise. The chosen names and
 * region ids are joined into a string that is parsed as the data Uri of the result Intent. Result
 * code 1000 means a city with no counties; 3000 means a full three-level choice. The province and
 * city labels above the list act as back steps to the earlier levels.
 */
package com.drarevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drarevio.adapter.CityAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 */
public class ProvinceActivity extends Activity implements OnClickListener {
	private ListView cityListView;
	private Button leftBtn;
	private TextView titleCenter;
	private TextView provinceView;
	private TextView cityView;
	private String countryRegionID;
	private String cityRegionID;
	private String provinceRegionID;
	// 当前选择层级：0 省，1 市，2 区县
	private int level = 0;
	/**
	 * Slots 0 to 2 hold the chosen province, city and county names; slot 3 holds the joined region
	 * ids used in the level-2 result.
	 */
	private String[] privaceMsg = new String[4];
	/**
	 * Keeps the chosen province id so the city label can rebuild that province's city list.
	 */
	private String fartherID = null;
	private CityAdapter cityAdapter;
	private List<ProvinceEntity> countryList;
	private List<ProvinceEntity> cityList;
	private List<ProvinceEntity> provinceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		initdate();
		initUI();
	}

	private void initdate() {
		// All three levels are parsed once at start, so each later step only filters lists already
		// in memory.
		String provinceJson = this.getResources().getString(R.string.province);
		String cityJson = this.getResources().getString(R.string.city);
		String countryJson = this.getResources().getString(R.string.country);
		TypeToken<List<ProvinceEntity>> typeToke = new TypeToken<List<ProvinceEntity>>() {
		};
		provinceList = JsonUtil.json2List(provinceJson,
				typeToke);
		cityList = JsonUtil
				.json2List(cityJson, typeToke);
		countryList = JsonUtil.json2List(countryJson,
				typeToke);
	}

	private void initUI() {
		findViewById(R.id.title_left).setOnClickListener(this);
		titleCenter = ((TextView) findViewById(R.id.title_center));
		titleCenter.setText("选择地区");
		findViewById(R.id.title_right).setVisibility(View.GONE);

		provinceView = (TextView) findViewById(R.id.province);
		provinceView.setVisibility(View.GONE);
		provinceView.setOnClickListener(this);

		cityView = (TextView) findViewById(R.id.city);
		cityView.setVisibility(View.GONE);
		cityView.setOnClickListener(this);

		cityListView = (ListView) findViewById(R.id.cityList);
		cityAdapter = new CityAdapter(this);
		cityAdapter.setCityList(provinceList);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				ProvinceEntity p = (ProvinceEntity) parent.getAdapter().getItem(
						position);

				String id = p.getId();

				// At level 0 the tapped item is a province: its city list replaces the list and
				// level moves to 1.
				if (level == 0) {
					fartherID = id;
					privaceMsg[0] = p.getName();
					provinceRegionID = p.getRegionID();
					provinceView.setVisibility(View.VISIBLE);
					provinceView.setText(p.getName());
					List<ProvinceEntity> list = getCityList(id, cityList);
					cityAdapter.setCityList(list);
					// Setting the adapter again before notifying rebuilds the list from its first
					// row.
					cityListView.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
					level++;
				} else if (level == 1) {
					privaceMsg[1] = p.getName();
					cityRegionID = p.getRegionID();
					cityView.setVisibility(View.VISIBLE);
					cityView.setText(p.getName());
					List<ProvinceEntity> list = getCityList(id, countryList);
					// A city with no matching counties ends the choice at level 1.
					if (list.isEmpty()) {
						// Example: province "P", city "C" and city id "0101" give the data
						// "PC#0101", with no separators or region ids, and result code 1000.
						privaceMsg[2] = "#" + id;
						String msg = privaceMsg[0] + privaceMsg[1]
								+ privaceMsg[2];
						Uri data = Uri.parse(msg);
						Intent result = new Intent(null, data);
						setResult(1000, result);
						ProvinceActivity.this.finish();
						level = 0;
					} else {
						cityAdapter.setCityList(list);
						cityListView.setAdapter(cityAdapter);
						cityAdapter.notifyDataSetChanged();
						level++;
					}
				} else if (level == 2) {
					privaceMsg[2] = p.getName();
					countryRegionID = p.getRegionID();
					// Example: names P, C and D with region ids 1, 2 and 3 give "P-C-D#1%2%3",
					// returned with result code 3000.
					privaceMsg[3] = "#" + provinceRegionID + "%" + cityRegionID
							+ "%" + countryRegionID;
					String msg = privaceMsg[0] + "-" + privaceMsg[1] + "-"
							+ privaceMsg[2] + privaceMsg[3];
					Uri data = Uri.parse(msg);
					Intent result = new Intent(null, data);
					setResult(3000, result);
					ProvinceActivity.this.finish();
					level = 0;
				}
			}

		});	
	}

	/**
	 * The match is a plain prefix test, so an id of "01" also keeps "010" and "0123" when those
	 * exist. An empty id keeps every entry.
	 */
	private List<ProvinceEntity> getCityList(String id,
			List<ProvinceEntity> cityList) {

		List<ProvinceEntity> city = new ArrayList<ProvinceEntity>();
		for (ProvinceEntity province : cityList) {
			// A child is kept when its id starts with the parent id. A child with a null id
			// throws NullPointerException.
			if (province.getId().startsWith(id)) {
				city.add(province);
			}
		}
		return city;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			this.finish();
			break;

		case R.id.province:
			// Tapping the province label goes back to level 0: both labels are hidden and all four
			// slots are cleared.
			cityAdapter.setCityList(provinceList);
			cityListView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
			provinceView.setVisibility(View.GONE);
			cityView.setVisibility(View.GONE);
			level = 0;
			for (int j = 0; j < 4; j++) {
				privaceMsg[j] = "";
			}
			break;

		case R.id.city:
			// Tapping the city label goes back to level 1, rebuilding the cities from fartherID
			// and clearing only the city name.
			provinceView.setVisibility(View.VISIBLE);
			cityView.setVisibility(View.GONE);
			List<ProvinceEntity> list = getCityList(fartherID, cityList);
			cityAdapter.setCityList(list);
			cityListView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
			level = 1;
			privaceMsg[1] = "";
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			this.finish();
			// Back is consumed and ends the screen without calling setResult; other keys go on.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
