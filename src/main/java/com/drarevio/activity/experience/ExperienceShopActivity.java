/*
 * Shows a paged list of brands in one of two modes, chosen by the "intenttype" extra: experience
 * shop when it is "1", activity special otherwise. onCreate reads the extras, and initView builds
 * the list header and picks the adapter for the mode. Then getExShopData or getData posts the
 * current page to the server. On success the header views are filled, each returned item is
 * appended to the shared listData, and that mode's adapter is notified. onLoadMore raises
 * current_page and calls the same fetch again; onFailure steps the page back so the next load-more
 * retries it.
 */
package com.drarevio.activity.experience;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.event.EventDetailsActivity;
import com.drarevio.activity.home.HomeSearchActivity;
import com.drarevio.adapter.ExperienceShopAdapter;
import com.drarevio.adapter.ProcurementFieldAdapter;
import com.drarevio.entity.ExperienceShopEntity;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the list's load-more, item click and long-click callbacks, and handles the title and
 * header buttons in the onClick override of the base class.
 */
public class ExperienceShopActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private SlidingDeleteListView showListView;
	private ExperienceShopAdapter experienceShopAdapter;
	private ProcurementFieldAdapter procurementFieldAdapter;
	/**
	 * Both adapters are handed this same list, and fetches only append to it and never clear it,
	 * so every loaded page builds up here.
	 */
	private List<ExperienceShopEntity> listData = new ArrayList<ExperienceShopEntity>();
	private TextView title_center,procure_name_text,address_text,industry_name,number_text,electricity_name,more_info,electr_name;
	private ExperienceShopEntity experienceShopEntity;
	private LinearLayout hint_layout,experience_layout;
	private RelativeLayout hint_layout2,procurement_layout;
	private ImageView mark_image,arrow_right;
	private Button title_right;
	private Handler mHandler;
	/**
	 * Sent as pageSize on every request.
	 */
	private int size = 10;  //一页返回的数目
	/**
	 * Starts at 1 and is sent as pageIndex; onLoadMore raises it before fetching and onFailure
	 * lowers it again when it is above 1.
	 */
	private int current_page = 1;  //当前页数
	/**
	 * Stays 0 until a response has been parsed, so no load-more can go past page 1 before then.
	 */
	private int pageTotal = 0;   //总页数
	private String TAG = "ExperienceShopActivity";
	/**
	 * intenttype "1" selects the experience-shop mode, which uses baseId; any other value selects
	 * the special mode, which uses specialId. specialDetail is filled from the special response
	 * and read by the more_info click.
	 */
	private String intenttype,baseId,electricityName,specialId,specialDetail;
	private RelativeLayout position_click;
	/**
	 * Holds the "addDetail" object of the experience-shop response as JSON text, which the
	 * position_click handler forwards.
	 */
	private String addDetail;

	/**
	 * The row currently slid open, kept so onSlide can close it when another row opens.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience_shop);
		// The extras are read before initView because initView branches on intenttype.
		intenttype = getIntent().getStringExtra("intenttype");
		baseId = getIntent().getStringExtra("baseId");
		specialId = getIntent().getStringExtra("specialId");
		initView();
		// Looked up after initView; both fetches later display the server's shop image into it.
		mark_image=(ImageView) findViewById(R.id.mark_image);
		mark_image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The fetch has to match the adapter initView created, because each onSuccess notifies
		// only its own adapter.
		if (intenttype.equals("1")) {
			getExShopData(baseId);
		}else {
			getData();
		}
	}
	
	/**
	 * 初始化view控件
	 */
	@Override
	public void initView() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		title_center = (TextView) findViewById(R.id.title_center);
		findViewById(R.id.title_right).setOnClickListener(this);
		findViewById(R.id.title_right_lay).setOnClickListener(this);
		showListView = (SlidingDeleteListView) findViewById(R.id.showListView);
		// Adding the header makes it a list position, which is why onItemClick and the scroll
		// listener skip the first positions.
		View header = View.inflate(this, R.layout.experience_header, null);
		showListView.addHeaderView(header);
		mHandler = new Handler();
		experience_layout=(LinearLayout) header.findViewById(R.id.experience_layout);  // 体验店头部
		procurement_layout=(RelativeLayout) header.findViewById(R.id.procurement_layout);  // 专场头部
		procure_name_text=(TextView) header.findViewById(R.id.procure_name_text);  //专场名称
		number_text = (TextView) header.findViewById(R.id.number_text);   //门店数量
		address_text=(TextView) header.findViewById(R.id.address_text);   //地址范围
		more_info=(TextView) header.findViewById(R.id.more_info);     //更多信息
		industry_name=(TextView) header.findViewById(R.id.industry_name);//重点行业
		electricity_name=(TextView)header.findViewById(R.id.electricity_name); //专场文字名称
		position_click=(RelativeLayout) header.findViewById(R.id.position_click);
		hint_layout=(LinearLayout) header.findViewById(R.id.hint_layout);  // 头部提示
		hint_layout2 = (RelativeLayout) findViewById(R.id.hint_layout2);
		electr_name=(TextView) findViewById(R.id.electr_name);   //顶部专场名称
		arrow_right = (ImageView) findViewById(R.id.arrow_right);
		// The footer load-more is on, pull-to-refresh is off (onRefresh is empty) and
		// swipe-to-delete is off.
		showListView.setPullLoadEnable(true);  //允许加载更多
		showListView.setPullRefreshEnable(false);     // 不允许刷新
		showListView.setEnableSlidingDelete(false);
		showListView.setOnItemClickListener(this);
		showListView.setOnItemLongClickListener(this);
		showListView.setXListViewListener(this);
		// In experience-shop mode the arrow and the experience header show and position_click
		// opens the address details. In special mode the procurement header shows and more_info
		// opens the activity details.
		if (intenttype.equals("1")) {
			title_center.setText("体验店");
			arrow_right.setVisibility(View.VISIBLE);
			experience_layout.setVisibility(View.VISIBLE);
			procurement_layout.setVisibility(View.GONE);
			experienceShopAdapter = new ExperienceShopAdapter(ExperienceShopActivity.this,new onSlideListener());
			experienceShopAdapter.setExperienceList(listData);
			showListView.setAdapter(experienceShopAdapter);
			position_click.setOnClickListener(this);
		}else {
			title_center.setText("活动专场");
			arrow_right.setVisibility(View.GONE);
			experience_layout.setVisibility(View.GONE);
			procurement_layout.setVisibility(View.VISIBLE);
			procurementFieldAdapter = new ProcurementFieldAdapter(ExperienceShopActivity.this,new onSlideListener());
			procurementFieldAdapter.setExperienceList(listData);
			showListView.setAdapter(procurementFieldAdapter);
			more_info.setOnClickListener(this);
		}
		showListView.setOnScrollListener(new myOnScrollListener());  //设置列表滑动监听
	}

	/**
	 * 请求活动专场数据
	 */
	private void getData(){
		// Requests one page of the special given by specialId, using the current page number.
		AjaxParams params = new AjaxParams();
		params.put("acId", specialId);
		params.put("pageSize", size+"");
		params.put("pageIndex", current_page+"");		
		FinalHttp fh=new FinalHttp();
		// The timeout is 5000 milliseconds.
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/index.php?act=procurementDetail",params,new AjaxCallBack<Object>(){ 
			@Override 
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg); 
				// The page that failed is asked for again by the next load-more.
				if (current_page > 1) {
					current_page--;
				}
				closeProgressDialog();
			} 
			@Override 
			public void onStart() { 
				super.onStart(); 
				// The dialog opened here is closed either in onFailure or in the finally block of
				// onSuccess.
				showProgressDialog(null,"");
			} 
			@Override 
			public void onSuccess(Object t) {
				String data=t.toString(); 
				Log.d(TAG, "t==="+t.toString());						
				try {
					JSONObject jsonObject = new JSONObject(data);
					// If this value is not an integer, control jumps to the catch block before any
					// item is added.
					pageTotal = Integer.parseInt(jsonObject.getString("pageTotal"));
					FinalBitmap fb = FinalBitmap.create(ExperienceShopActivity.this);
					if (jsonObject.has("shopUrl")) {
						fb.display(mark_image, jsonObject.getString("shopUrl"));
					}
					number_text.setText(jsonObject.getString("sellerNum"));
					address_text.setText(jsonObject.getString("baseAddress"));
					// A title longer than 21 characters is cut: a 30-character title shows its
					// first 21 characters plus "...", 24 in all. The top bar still shows the full
					// title.
					if (jsonObject.getString("baseTitle")!=null && jsonObject.getString("baseTitle").length()>21) {
						procure_name_text.setText(jsonObject.getString("baseTitle").substring(0,21)+"...");
					}else {
						procure_name_text.setText(jsonObject.getString("baseTitle"));
					}
					
					electricityName = jsonObject.getString("baseName") + "举办";
					electricity_name.setText(electricityName);
					electr_name.setText(jsonObject.getString("baseTitle"));
					JSONArray jsonArray = jsonObject.getJSONArray("specialList");
					// An empty page turns the load-more footer off, and a non-empty page turns it
					// back on.
					if (jsonArray.length() == 0) {
						showListView.setPullLoadEnable(false);
					} else {
						showListView.setPullLoadEnable(true);
					}
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject exJson = jsonArray.getJSONObject(j);
						experienceShopEntity = new ExperienceShopEntity();
						experienceShopEntity.setProduct_name(exJson.getString("brandTitle"));
						experienceShopEntity.setOriginal_price(exJson.getString("brandPrice"));
						experienceShopEntity.setPresent_price(exJson.getString("acPrice"));
						experienceShopEntity.setBrandId(exJson.getString("brandId"));
						// The order and unit strings are joined with no separator: "10" and "kg"
						// give "10kg".
						experienceShopEntity.setBatch_number(exJson.getString("order") + exJson.getString("unit"));
						experienceShopEntity.setUrl(exJson.getString("brandUrl"));
						listData.add(experienceShopEntity);
					}
					// This is read after the loop, so an exception earlier in the parse leaves the
					// previous value in place, while items already appended stay in the list.
					specialDetail = jsonObject.getString("specialDetail");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs even after a parse error, so any rows appended before the error
					// are shown.
					procurementFieldAdapter.notifyDataSetChanged();
					closeProgressDialog();
				}
			} 
		});
	}
	
	/**
	 * 请求体验店数据
	 */
	private void getExShopData(String baseId) {
		AjaxParams params = new AjaxParams();
		// The experience shop is sent as agencyId, taken from the baseId extra.
		params.put("agencyId", baseId);
		params.put("pageSize", size+"");
		params.put("pageIndex", current_page+"");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.post("https://www.shop.example/api/mobile/index.php?act=expShopDetail",params,new AjaxCallBack<Object>(){ 
			@Override 
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg); 
				// The page that failed is asked for again by the next load-more.
				if (current_page > 1) {
					current_page--;
				}
				closeProgressDialog();
			} 
			@Override 
			public void onStart() { 
				super.onStart(); 
				showProgressDialog(null,"");
			} 
			@Override 
			public void onSuccess(Object t) { 
				Log.d(TAG, "t===" + t.toString());
				String data = t.toString();
				try {
					JSONObject jsonObject = new JSONObject(data);
					pageTotal = Integer.parseInt(jsonObject.getString("pageTotal"));
					// The base name from this nested object fills the header, the name label and
					// the top bar.
					JSONObject detailJson = jsonObject.getJSONObject("addDetail");
					if (detailJson.has("baseName") && detailJson.getString("baseName") != null) {
						procure_name_text.setText(detailJson.getString("baseName"));
						electricityName = detailJson.getString("baseName");
						electricity_name.setText(electricityName);
						electr_name.setText(electricityName);
					}
					FinalBitmap fb = FinalBitmap.create(ExperienceShopActivity.this);
					// Unlike getData, this reads shopUrl without a has() check, so a missing key
					// skips the rest of the parse.
					fb.display(mark_image, jsonObject.getString("shopUrl"));
					number_text.setText(jsonObject.getString("sellerNum"));
					address_text.setText(jsonObject.getString("area"));
					industry_name.setText("重点行业："+jsonObject.getString("industryType"));
					JSONArray jsonArray = jsonObject.getJSONArray("brandList");
					if (jsonArray.length() == 0) {
						showListView.setPullLoadEnable(false);
					} else {
						showListView.setPullLoadEnable(true);
					}
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject exJson = jsonArray.getJSONObject(j);
						experienceShopEntity = new ExperienceShopEntity();
						experienceShopEntity.setProduct_name(exJson.getString("brandTitle"));
						experienceShopEntity.setOriginal_price(exJson.getString("brandPrice"));
						experienceShopEntity.setBrandId(exJson.getString("brandId"));
						// A non-empty discount gets the 折 suffix, so "8.5" becomes "8.5折"; an
						// empty discount is stored as it is.
						if (!"".equals(exJson.getString("discount"))) {
							experienceShopEntity.setDiscount(exJson.getString("discount")+"折");
						}else {
							experienceShopEntity.setDiscount(exJson.getString("discount"));
						}
						// The result is order + unit + "起批", so "10" and "kg" give "10kg起批".
						experienceShopEntity.setBatch_number(exJson.getString("order") + exJson.getString("unit") + "起批");
						experienceShopEntity.setUrl(exJson.getString("brandUrl"));
						listData.add(experienceShopEntity);
					}
					// getString on an object value returns it as JSON text, which is what
					// EventDetailsActivity receives.
					addDetail = jsonObject.getString("addDetail");
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					experienceShopAdapter.notifyDataSetChanged();
					closeProgressDialog();
				}
			} 
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			// The back press is followed by an explicit finish.
			onBackPressed();
			finish();
			break;
		case R.id.title_left_btn:
			onBackPressed();
			finish();
			break;
		case R.id.title_right:
			Intent inten = new Intent();
			inten.setClass(this, HomeSearchActivity.class);
			startActivity(inten);
			break;
		case R.id.title_right_lay:
			Intent intens = new Intent();
			intens.setClass(this, HomeSearchActivity.class);
			startActivity(intens);
			break;
		case R.id.position_click:
			// addDetail stays null until an experience-shop response parses this far, and until
			// then a toast is shown.
			if (addDetail != null && !"".equals(addDetail)) {
				Intent inte = new Intent(ExperienceShopActivity.this, EventDetailsActivity.class);
				inte.putExtra("pagetype", "1");
				inte.putExtra("addDetail", addDetail);
				startActivity(inte);
			}else {
				showToast("暂无信息", 2000);
			}
			break;
		case R.id.more_info:
			// specialDetail is set only by a successful special response, and while it is null or
			// empty a toast is shown.
			if (specialDetail != null && !"".equals(specialDetail)) {
				Intent intent = new Intent(ExperienceShopActivity.this, EventDetailsActivity.class);
				intent.putExtra("pagetype", "0");
				intent.putExtra("acDetail", specialDetail);
				startActivity(intent);
			}else {
				showToast("无更多活动详情", 2000);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		
	}
	
	/**
	 * listView item 监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ExperienceShopActivity.this, BoutiqueMainActivity.class);
		// Positions 0 and 1 are not data rows; position p maps to listData index p - 2, so
		// position 2 opens the first brand.
		if (position > 1) {
			intent.putExtra("brandId", listData.get(position-2).getBrandId());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {		
		// The check and the fetch run 1000 milliseconds after the footer asks for more.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Together the two tests mean current_page < pageTotal. With pageTotal 3, page 2
				// moves to 3 and fetches, and page 3 shows the toast; with pageTotal 0, page 1
				// also shows the toast.
				if (current_page != pageTotal && current_page <= pageTotal) {
					current_page++;
					if (!intenttype.equals("1")){
						getData();
						// The request only queues here, so the new rows are shown by the notify in
						// onSuccess's finally block, not by this call.
						procurementFieldAdapter.notifyDataSetChanged();
					}else{
						getExShopData(baseId);
						experienceShopAdapter.notifyDataSetChanged();
					}
					
				} else {
					showToast("没有更多商品",2000);
				}
				// The footer's loading state is stopped whether or not a page was requested.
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
	 * 停止加载和刷新
	 */
	private void onLoad() {
		showListView.stopRefresh();
		showListView.stopLoadMore();
		showListView.setRefreshTime("");
	}
	
	/**
	 * 关闭进度对话框
	 */
	@Override
	protected void onStop() {
		// The dialog is closed so it does not stay open after the screen stops.
		closeProgressDialog();
		super.onStop();
	}
	
	/**
	 * 滑动监听，控制顶部提示栏的显示
	 */
	class myOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The top hint bar appears once positions 0 and 1 have scrolled off, and it hides
			// again when either one comes back.
			if(firstVisibleItem>1){  
				hint_layout2.setVisibility(View.VISIBLE); 
     		 }  else{  
    			 hint_layout2.setVisibility(View.GONE); 
     		 }
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is chosen by the same mode test as onPause, so each start is paired with a
		// matching end; "1".equals also tolerates a null intenttype.
		if ("1".equals(intenttype)) {
			MobclickAgent.onPageStart("体验店");  
		}else {
			MobclickAgent.onPageStart("采购专场");
		}
	    MobclickAgent.onResume(this);
	}
	
	@Override 
	public void onPause() { 
		super.onPause();
		if ("1".equals(intenttype)) {
			MobclickAgent.onPageEnd("体验店"); 
		}else {
			MobclickAgent.onPageEnd("采购专场");
		}
		MobclickAgent.onPause(this);
	} 
	private class onSlideListener implements
	SlidingDeleteSlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			// Opening a different row closes the one that was open before, so at most one row
			// stays slid out.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2: 滑动展开状态
			if (status == 2) {
				// The row is remembered only when it reports the open state.
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}
		
	}
	
}
