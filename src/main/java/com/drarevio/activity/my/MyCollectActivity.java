/*
 * Shows the signed-in user's favourite brands as a paged, pull-to-refresh list and lets a long
 * press remove one. initData posts the current pageIndex to the collect-list endpoint. On a "106"
 * status it appends the returned brands to brandlist, clearing it first for page 1, and pushes the
 * list to the adapter. Refresh, load-more, cancelling a favourite and coming back to the screen
 * all work by setting pageIndex and calling initData again. UIHandler turns message codes into the
 * "no more data" toast and the empty-state layout, and onLoad ends the list's loading indicators
 * after each round.
 */
package com.drarevio.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.adapter.BrandlistAdapter;
import com.drarevio.common.util.ImageLoader;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.BrandListBody;
import com.drarevio.entity.BrandListItem;
import com.drarevio.entity.NothingBody;
import com.drarevio.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Last parsed response; being non-null also tells onResume that a load has already succeeded.
	 */
	private BrandListBody listbody;
	/**
	 * 获得品牌list
	 */
	private List<BrandListItem> brandlist = new ArrayList<BrandListItem>();

	private AlertDialog cancleCollectDialog;
	private TextView title_center;
	/**
	 * 总页码数
	 */
	private int PAGE_COUNT = 1;

	/**
	 * 当前第几页
	 */
	private int pageIndex = 1;
	private XListView mListView;

	private BrandlistAdapter adapter;

	@SuppressWarnings("unused")
	private ImageLoader imageLoader;

	private UIHandler uiHandler;

	private RelativeLayout nodatalay;

	private NothingBody nothingbody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect_main);

		initView();
		initData();
	}

	/**
	 * Created in initView on the main thread, so messages run there; what 1 shows the end-of-list
	 * toast, what 2 swaps the list for the empty-state layout.
	 */
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("没有更多数据", 400);
				break;
			case 2:
				mListView.setVisibility(View.GONE);
				nodatalay.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void initView() {
		uiHandler = new UIHandler();
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("我的收藏");
		nodatalay = (RelativeLayout) findViewById(R.id.nodatalay);
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		// 设置能下拉刷新
		mListView.setPullRefreshEnable(true);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		// 设置listview点击的事件
		mListView.setOnItemClickListener(this);
		// 设置listview长按取消收藏
		mListView.setOnItemLongClickListener(this);
		// The adapter starts empty and only gets data when initData's callback calls setList.
		adapter = new BrandlistAdapter(MyCollectActivity.this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		AjaxParams params = new AjaxParams();
		// Needs a logged-in user in mApplication; the page size is fixed at 10 per request.
		params.put("userId", mApplication.getUserInfo().getUserId());
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=collectList", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(MyCollectActivity.this, "服务器异常", 400).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				// Every request shows the progress dialog; onFailure and the finally block of
				// onSuccess both close it.
				showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String data = t.toString();
				try {
					JSONObject jo = new JSONObject(data);
					// 解析数据
					if (!jo.equals("null")) {
						listbody = JsonUtil.json2Bean(t.toString(),
								BrandListBody.class);
						// Only a "106" status counts as a usable result; any other status leaves
						// the list, the page count and the loading indicators untouched.
						if (listbody.getStatusCode().equals("106")) {

							// An empty page hides the list through UIHandler and a non-empty one
							// shows it again, so the view follows the latest response.
							if (listbody.getBrandList().size() == 0) {
								uiHandler.sendEmptyMessage(2);

							} else {
								mListView.setVisibility(View.VISIBLE);
								nodatalay.setVisibility(View.GONE);
							}
							// total is used as the number of pages onLoadMore may reach; e.g.
							// total "3" lets pages 2 and 3 be requested, after which pulls only
							// show the toast.
							PAGE_COUNT = Integer.valueOf(listbody.getTotal());
							// Page 1 replaces the list so refreshes and reloads after a cancel
							// don't duplicate entries; later pages append.
							if (pageIndex == 1) {
								brandlist.clear();
							}
							for (int i = 0; i < listbody.getBrandList().size(); i++) {
								brandlist.add(listbody.getBrandList().get(i));
							}
							adapter.setList(brandlist);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
				} catch (JSONException e) {
					return;
				} finally {
					closeProgressDialog();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, BoutiqueMainActivity.class);
		// Subtracts one from position to index brandlist, so position 1 opens brandlist[0].
		intent.putExtra("brandId", brandlist.get(position - 1).getBrandId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		// After two seconds, restarts from page 1; initData is asynchronous, so the onLoad after
		// it stops the refresh indicator before the new data arrives.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				initData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example: with PAGE_COUNT 3 and pageIndex 2, the next pull requests page 3; at pageIndex
		// 3 it only posts message 1 and ends the loading state.
		if (pageIndex < PAGE_COUNT) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex++;
					initData();
					onLoad();
				}
			}, 2000);
		} else {
			uiHandler.sendEmptyMessage(1);
			onLoad();
		}
	}

	/**
	 * Ends both pull indicators and enables pull-to-load only while brandlist holds items, so an
	 * empty list can't start a load-more.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
		if (brandlist.size() == 0) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-position offset as onItemClick; returning true consumes the long press
		// so no item click follows.
		cancleCollectdialog(brandlist.get(position - 1).getBrandId());
		return true;
	}

	/**
	 * 取消收藏dialog
	 */
	public void cancleCollectdialog(final String brandId) {
		// Confirm calls cancleCollect, and an exception thrown while starting that request shows a
		// failure toast; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要取消收藏吗？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							cancleCollect(brandId);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("操作失败", 2000);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// setCancelable(true) on the built dialog lets the back key dismiss it even though the
		// builder set it to false.
		cancleCollectDialog = builder.create();
		cancleCollectDialog.setCancelable(true);
		cancleCollectDialog.show();
	}

	public void cancleCollect(final String brandId) {
		AjaxParams params = new AjaxParams();
		params.put("userId", mApplication.getUserInfo().getUserId());
		params.put("brandId", brandId);
		// The brandId with isCollect "0" is what this request sends to drop the favourite.
		params.put("isCollect", "0");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=collect", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(MyCollectActivity.this, "服务器异常", 400).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String data = t.toString();
				try {
					JSONObject jo = new JSONObject(data);
					if (!jo.equals("null")) {
						nothingbody = JsonUtil.json2Bean(t.toString(),
								NothingBody.class);
						if (nothingbody != null && "106".equals(nothingbody.getStatusCode())) {
							Toast.makeText(MyCollectActivity.this, "取消收藏成功！",
									Toast.LENGTH_SHORT).show();
							// Reloads from page 1 so brandlist is rebuilt without the removed
							// brand rather than appended to.
							pageIndex = 1;
							initData();
						}
					}
				} catch (JSONException e) {
					return;
				} finally {
					closeProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already starts the first load, so this reload runs only once a response has
		// been parsed, e.g. on returning from BoutiqueMainActivity.
		if (listbody != null) {
			pageIndex = 1;
			initData();
		}
	}
}
