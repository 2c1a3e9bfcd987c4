/*
 * Shows one subject's brands as a paged list under a cover-image header, loading each page by POST
 * with FinalHttp. onCreate reads SubjectId and subjectName from the intent, builds the list in
 * initView, then calls initData for page pageIndex. Pull-to-refresh sets pageIndex back to 1 and
 * load-more raises it while it is below PAGE_COUNT, both after a two-second delay posted on
 * uiHandler. The success callback fills brandlist, which the adapter displays and onItemClick
 * reads by position. The title's right button opens a share popup.
 */
package com.drarevio.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.drarevio.view.SettingPopupWindow;
import com.drarevio.view.ZpShare;
import com.drarevio.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandPageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private XListView mListView;
	private UIHandler uiHandler;
	private BrandlistAdapter adapter;
	private  View headerView; 
	private  ImageView topimg;
	private ImageLoader imageLoader;
	private TextView title_center;
	/**
	 * Sent to the server as the suppliersId parameter.
	 */
	private String SubjectId = "";
	private ImageButton title_right;
	private BrandListBody listbody;
	private String subjectName = "";
	private  List<BrandListItem> brandlist= new ArrayList<BrandListItem>();
	/**
	 * One-based page number of the next request; initData always sends the current value.
	 */
	private int pageIndex = 1;
	/**
	 * Set from the response total and compared with pageIndex, so it acts as the page count; with
	 * a total of 3, load-more fetches pages 2 and 3 and then only shows the toast.
	 */
	private int PAGE_COUNT=1;
	private SettingPopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_main);
		imageLoader = new ImageLoader(this);
		Intent i = this.getIntent();
		SubjectId  = i.getStringExtra("SubjectId");
		subjectName = i.getStringExtra("subjectName");
		initView();
		initData();
	}
	@Override
	public void initView() {
		uiHandler = new UIHandler();
		// Inflated with no parent because it is handed to the list as a header, which adds it as a
		// row above the adapter's items.
		headerView = getLayoutInflater().inflate(R.layout.brand_head, null); 
		topimg = (ImageView) headerView.findViewById(R.id.topimg);
		title_center = (TextView)findViewById(R.id.title_center);
		title_center.setText(subjectName);
		title_right = (ImageButton)findViewById(R.id.title_right);
		title_right.setBackgroundResource(R.drawable.brandshare_btn);
		title_right.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.listview);
		mListView.addHeaderView(headerView);
		// Both pull gestures start enabled; onLoad later turns load-more off while brandlist is
		// empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		adapter = new BrandlistAdapter(this);
		mListView.setAdapter(adapter);
	}
	@Override
	public void initData() {
		AjaxParams params = new AjaxParams();
		params.put("suppliersId", this.SubjectId);
		params.put("pageIndex", pageIndex+"");
		params.put("pageSize", "10");
		FinalHttp fh = new FinalHttp();
		fh.post("https://shop.example/api/mobile/index.php?act=brandHomePage", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(BrandPageActivity.this, "服务器异常", 400).show();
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
					JSONObject j = new JSONObject(data);
					if(!j.equals("null")){
						listbody =	JsonUtil.json2Bean(t.toString(), BrandListBody.class);
						// Only status "106" changes the list or cover image; any other status
						// leaves them as they were, and the finally block still closes the dialog.
						if(listbody.getStatusCode().equals("106")){
							uiHandler.sendEmptyMessage(2);
							//封面图片
							imageLoader.DisplayImage(listbody.getSubejectUrl(), topimg);
							// The first page replaces the list; later pages are appended.
							if (pageIndex == 1) {
								brandlist.clear();
							}
							// Refreshed on every page so load-more uses the server's latest count.
							PAGE_COUNT = Integer.valueOf(listbody.getTotal());	
							for(int i=0;i<listbody.getSubjectList().size();i++){
								brandlist.add(listbody.getSubjectList().get(i));
							}
							// The adapter gets the same brandlist instance each time, so it always
							// shows the accumulated pages.
							adapter.setList(brandlist);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// Bad JSON shows the same toast as a network failure.
					Toast.makeText(BrandPageActivity.this, "服务器异常", 400).show();
				}finally{
					closeProgressDialog();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		//列表的前两项是下拉刷新头和封面头
		int index = position-2;
		// With the two header rows, position 2 maps to brandlist index 0; rows past the end of
		// brandlist are ignored.
		if(index < 0 || index >= brandlist.size()){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(BrandPageActivity.this, BoutiqueMainActivity.class);
		// The next screen gets only the tapped item's brand id.
		intent.putExtra("brandId", brandlist.get(index).getBrandId());
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2000 ms, so pageIndex and the list views are changed only
		// there.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				// The first page replaces brandlist, as the success callback clears it when
				// pageIndex is 1.
				initData();	
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example: with PAGE_COUNT 3 and pageIndex 3, no request is made and what 1 shows the
		// toast.
		if(pageIndex < PAGE_COUNT){
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex ++;
					initData();
					onLoad();
				}
			}, 2000);
		}else{
			uiHandler.sendEmptyMessage(1);
			onLoad();
		}
	}
	/**
	 * Only what 1 is handled; every other message value falls through to the empty default.
	 */
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("没有更多数据", 400);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Ends both the header and footer loading states together, whichever gesture started them.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
		// An empty list hides the load-more footer; any item turns it back on.
		if(brandlist.size() ==0){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//分享
		case R.id.title_right:
			// The share title is the subject name from the intent.
			ZpShare zs = new ZpShare();
			zs.setTitle(subjectName);
			zs.setIntroduction("我在好单品发现的，品牌旗舰店。正品、超值，棒棒哒！");
			menuWindow = new SettingPopupWindow(BrandPageActivity.this,zs);
			// Anchored to the layout's root view and shown at the bottom centre with no offset.
			menuWindow.showAtLocation((View) this.findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
		
	}
}
