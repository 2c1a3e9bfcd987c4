/*
 * Lists procurement specials page by page. initData posts the current pageIndex with a fixed page
 * size of 10. On a "106" status it converts the response to a ProcurementListEntity, records the
 * page total, appends the rows through initlistdata and refreshes the adapter. Pulling at the
 * bottom advances pageIndex and repeats the request after a two-second delay, until pageCount is
 * reached; after that the handler shows a "no more" toast. Tapping a row opens the special only
 * when its specialType is "1".
 */
package com.drarevio.activity.procurement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.experience.ExperienceShopActivity;
import com.drarevio.activity.home.HomeSearchActivity;
import com.drarevio.adapter.ProcurementOfSpecialAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.ProcurementListBody;
import com.drarevio.entity.ProcurementListEntity;
import com.drarevio.entity.ProcurementListItem;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcurementOfSpecialActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener,AdapterView.OnItemClickListener {
	private SlidingDeleteListView listview;
	private Button btn_sercah;
	private TextView tv_title;
	private ProcurementOfSpecialAdapter adapter;
	private List<ProcurementListItem> list = new ArrayList<ProcurementListItem>();
	/**
	 * 1-based page number sent as pageIndex; only onLoadMore increases it.
	 */
	private int pageIndex = 1;
	/**
	 * Starts at 1, so a load-more before the first response is treated as being on the last page;
	 * replaced by pageTotal on each successful response.
	 */
	private int pageCount = 1;
	private ProcurementListEntity body;
	private UIHandler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rocurementofspecial_main);
		// Created before initView and initData because onLoadMore posts to it.
		uiHandler = new UIHandler();
		initView();
		initData();
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setText("活动专场");
		btn_sercah = (Button) findViewById(R.id.btn_sercah);
		btn_sercah.setBackgroundResource(R.drawable.cgzc_up_ss_icon);
		// The search button is hidden, although onClick still routes it to HomeSearchActivity.
		btn_sercah.setVisibility(View.GONE);
		btn_sercah.setOnClickListener(this);
		
		listview = (SlidingDeleteListView) findViewById(R.id.listview);
		// Only load-more is enabled; onRefresh is empty.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		listview.setEnableSlidingDelete(false);
		listview.setXListViewListener(this);

		// list is the object that initlistdata appends to and that onItemClick reads from.
		adapter = new ProcurementOfSpecialAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/index.php?act=procurementIndex", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(ProcurementOfSpecialActivity.this,
								"服务器异常", 400).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String tStr = t.toString();
						try {
							JSONObject obj = new JSONObject(tStr);
							if (!obj.equals("null")) {
								body = JsonUtil.json2Bean(t.toString(),
										ProcurementListEntity.class);
								// Any other status leaves list and pageCount unchanged; the
								// finally block still closes the progress dialog.
								if (body.getStatusCode().equals("106")) {
									// pageTotal arrives as a string; for example "3" gives
									// pageCount 3, so load-more fetches pages 2 and 3 and then
									// reports that there is nothing more.
									pageCount = Integer.valueOf(body
											.getPageTotal());
									initlistdata(body.getSpecialDetail());
									adapter.notifyDataSetChanged();
								}
							}
						}catch (JSONException e) {
							Toast.makeText(ProcurementOfSpecialActivity.this,
									"服务器异常", 400).show();
						} finally {
							closeProgressDialog();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_sercah:
			intent.setClass(this, HomeSearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is reduced by one before indexing list, so the row at position 1 is
		// list.get(0). Only specialType "1" opens ExperienceShopActivity with its specialId and
		// intenttype "0"; any other type shows the ended toast.
		if ((list.get(position - 1).specialType).equals("1")) {
			Intent intent = new Intent(ProcurementOfSpecialActivity.this, ExperienceShopActivity.class);
			intent.putExtra("intenttype", "0");
			intent.putExtra("specialId", list.get(position - 1).specialId);
			startActivity(intent);
		} else {
			showToast("活动已结束", 400);
		}
	}
	
	/**
	 * Ends the list's refresh and load-more indicators and sets the refresh time text to empty.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
	}

	
	@Override
	public void onLoadMore() {
		// With pageCount 3, a pull at pageIndex 1 makes the runnable move to 2 and request that
		// page, while a pull at pageIndex 3 sends message 1 and stops the footer at once. The
		// runnable stops the indicator before the new page arrives, and onSuccess notifies the
		// adapter again when it does.
		if (pageIndex < pageCount) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex++;
					initData();
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		} else {
			uiHandler.sendEmptyMessage(1);
			onLoad();
		}
	}

	@Override
	public void onScrollListener(int lastVisibleItem) {
	}

	@Override
	public void onScrollListenerBottom() {
	}
	
	/**
	 * Copies seven fields from each ProcurementListBody into a new ProcurementListItem and appends
	 * it, so pages build up in server order; an empty page adds nothing.
	 */
	public void initlistdata(List<ProcurementListBody> zList) {
		for (int i = 0; i < zList.size(); i++) {
			ProcurementListItem item = new ProcurementListItem();
			
			item.specialUrl = zList.get(i).getSpecialUrl();
			item.specialName = zList.get(i).getSpecialName();
			item.sellerNum = zList.get(i).getSellerNum();
			item.area = zList.get(i).getArea();
			item.specialTime = zList.get(i).getSpecialTime();
			item.specialType = zList.get(i).getSpecialType();
			item.specialId = zList.get(i).getSpecialId();
			list.add(item);
		}
	}
	
	/**
	 * Only message 1 is handled, shown as the "no more activities" toast; other codes are ignored.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("没有更多活动", 400);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onStop() {
		// Closes any dialog left open by a pending request before the Activity stops.
		closeProgressDialog();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name so the analytics library can pair the
		// two calls.
		MobclickAgent.onPageStart("采购专场列表");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("采购专场列表");
		MobclickAgent.onPause(this);
	}
}
