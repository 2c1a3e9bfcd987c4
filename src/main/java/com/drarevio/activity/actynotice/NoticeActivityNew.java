/*
 * Shows the preview screen for one event: a header with the event's details and image, a paged
 * list of brands below it, and a dialog for booking a visit with a dealer. onCreate reads the
 * event id from the intent and posts the first page request. Each successful response fills the
 * header, appends brands to the list the adapter shows, and advances pageIndex. Pulling up on the
 * list fetches the next page until pageIndex passes pageTotal. The booking dialog's submit button
 * is routed back through onClick, where the entries are validated and posted, and a confirmation
 * dialog follows on success.
 */
package com.drarevio.activity.actynotice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.event.EventDetailsActivity;
import com.drarevio.activity.home.HomeSearchActivity;
import com.drarevio.adapter.NoticeAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.entity.AcDetail;
import com.drarevio.entity.AcList;
import com.drarevio.entity.ActyNotice;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动预告
 */
public class NoticeActivityNew extends BaseActivity implements SlidingDeleteListView.IXListViewListener,AdapterView.OnItemClickListener{
	
	private LinearLayout btn_back;
	private RelativeLayout rl_background,rl_sercah ;
	private Button btn_sercah,appointmentbtn;
	private TextView tv_title,tv_acty_number,tv_acty_date,acTitle,address,acdetail;
	private SlidingDeleteListView  mListView;
	private ImageView btn_acty_details;
	private ScrollView bottomSV;
	
	/**
	 * Backing list handed to NoticeAdapter; onSuccess appends each page to it and then calls
	 * notifyDataSetChanged, so it grows across pages and is not cleared here.
	 */
	private List<AcList> mData = new ArrayList<AcList>();
	private NoticeAdapter mAdapter;
	
	private FinalBitmap fb;
	private FinalHttp mFinalHttp;
	private AlertDialog showDialog;//预约经销商的展示dialog
	private AlertDialog confirmDialog;//预约成功提示的dialog
	/**
	 * Next page to request, starting at 1; it advances only after a response with status "106", so
	 * a failed or rejected page is asked for again on the next pull-up.
	 */
	private int pageIndex = 1 ;
	/**
	 * Page count reported by the server; it is zero until the first successful response, so
	 * onLoadMore reports no more data before then.
	 */
	private int pageTotal;
	private int pageSize = 20 ;
	private Handler mHandler;
	private String acId;
	/**
	 * Overwritten with the screen width in initView.
	 */
	public int width = 481 ;
	private String TAG = NoticeActivityNew.class.getSimpleName();
	//预约时要用到下面字段
	private EditText name_edit,phone_edit,company_edit,purchase_edit;
	//点击进入活动详情 要用到的详情数据。从网络请求到的。
	private AcDetail mAcDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_home_new);
		// initData runs before any view is looked up; when acId is missing it calls finish, but
		// onCreate still goes on into initView, so the views are bound either way. The response
		// callbacks touch the list and header views that initView binds.
		initData();
		initView();
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rl_sercah = (RelativeLayout) findViewById(R.id.rl_sercah);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_sercah = (Button) findViewById(R.id.btn_sercah);
		btn_back.setOnClickListener(this);
		btn_sercah.setOnClickListener(this);
		rl_sercah.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("活动预告");
		
		mListView = (SlidingDeleteListView) findViewById(R.id.listview);
		mAdapter = new NoticeAdapter(this, mData);
		// Only pull-up loading is on; pull-to-refresh and swipe-to-delete are turned off, which is
		// why onRefresh does nothing.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableSlidingDelete(false);
		mListView.setAdapter(mAdapter);
		// Sizes the list to its current rows while mData is normally still empty; onSuccess later
		// replaces this height with a fixed 90 per row.
		setListViewHeightBasedOnChildren(mListView);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		
		bottomSV = (ScrollView) findViewById(R.id.bottomSV);
		bottomSV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					ScrollView parent = (ScrollView)v;
					View mScrollChild = parent.getChildAt(0);
					Log.e("getMeasuredHeight()------->", mScrollChild.getMeasuredHeight()+"");
					Log.e("getScrollY()------->", parent.getScrollY()+"");
					Log.e("getHeight()------->", parent.getHeight()+"");
					// A scroll child no taller than offset plus visible height means the bottom is
					// in view, e.g. child 1500, offset 700, view 800 gives 1500 <= 1500.
					if(mScrollChild.getMeasuredHeight() <= parent.getScrollY() + parent.getHeight()){
						//滚动到底部
						for(int i=0;i<10;i++){
						}
					}
				}
				// Returning false leaves the touch to the ScrollView, so scrolling still works
				// after this check.
				return false;
			}
		});
		
		
		//预约按钮
		appointmentbtn = (Button)findViewById(R.id.appointmentbtn);
		appointmentbtn.setOnClickListener(this);
		
		width = ScreenUtils.getScreenWidth(this) ;
		rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		tv_acty_number = (TextView)findViewById(R.id.tv_acty_number);
		tv_acty_date = (TextView)findViewById(R.id.tv_acty_date);
		acTitle = (TextView)findViewById(R.id.acTitle);
		
		address = (TextView)findViewById(R.id.address);
		acdetail = (TextView)findViewById(R.id.acdetail);
		
		
		btn_acty_details = (ImageView)findViewById(R.id.btn_acty_details);
		
		btn_acty_details.setOnClickListener(this);
	}
	
	/**
	 * Fills the header from the response and from mAcDetail, so onSuccess must assign mAcDetail
	 * before calling this; mrt_180 is shown while the background image from getAcUrl loads.
	 */
	public void setHeadViewData(ActyNotice mActyNotice){
		tv_acty_number.setText(mActyNotice.getSellerNum());
		tv_acty_date.setText(mActyNotice.getAcTime());
		acTitle.setText(mAcDetail.acTitle);
		address.setText(mAcDetail.address);
		acdetail.setText(mAcDetail.detail);
		
		fb.configLoadingImage(R.drawable.mrt_180);
		fb.display(rl_background, mActyNotice.getAcUrl());
	}
	
	@Override
	public void initData() {
		fb = FinalBitmap.create(NoticeActivityNew.this);
		mHandler = new Handler();
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(configTimeout) ;
		acId = this.getIntent().getStringExtra("acId");
		// A missing or empty acId ends the screen before any request, since every request here is
		// keyed by it.
		if (TextUtils.isEmpty(acId)) {
			finish();
			return;
		}
		requestServer(acId, pageIndex, pageSize);
		
		
	}
	
	/**
	 * @param acId
	 * @param start
	 * @param count
	 */
	private void requestServer(String acId, int start, int count) {
		// Sends acId, pageIndex and pageSize as form fields; onStart shows a progress dialog that
		// both onSuccess and onFailure close.
		AjaxParams params = new AjaxParams();
		params.put("acId", acId);
		params.put("pageIndex", String.valueOf(start));
		params.put("pageSize", String.valueOf(count));
		
		mFinalHttp.post("https://api.shop.example/api/mobile/index.php?act=activity", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						showToast("服务器异常", 1000) ;
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = t.toString();
						// An empty body skips parsing but still falls through to the resize and
						// notify below.
						if (!TextUtils.isEmpty(result)) {
							ActyNotice mActyNotice = JsonUtil.json2Bean(result,
									ActyNotice.class);
							// Only status "106" counts as success; any other code leaves the page
							// index, header and list unchanged.
							if (mActyNotice.getStatusCode().equals("106")) {
								pageTotal = mActyNotice.getPageTotal();
								pageIndex = pageIndex +1 ; // 下次请求下一页数据
								mAcDetail = mActyNotice.acDetail;
								setHeadViewData(mActyNotice) ;
								mData.addAll(mActyNotice.getAcList());
							}
						}
						ViewGroup.LayoutParams params;
						params = mListView.getLayoutParams();
						// The list height is fixed at 90 pixels per row instead of measured, e.g.
						// 25 rows gives 2250, and it is reapplied after every successful callback
						// whatever the status.
						params.height = mData.size() * (90);             // 每一个item的高度
						mListView.setLayoutParams(params);
						mAdapter.notifyDataSetChanged();
						closeProgressDialog();
					}
				});
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Built up front because the search and details branches both use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_sercah:
			intent.setClass(NoticeActivityNew.this, HomeSearchActivity.class);
	  		startActivity(intent);
			break;
			
		case R.id.appointmentbtn:
			showAppointmentDialog();
			break;
		
		case R.id.btn_acty_details:
			btnActyDetails(intent);
			break;
		
		case R.id.submit_btn:
			// submit_btn lives in the booking dialog, whose click listener is this activity; the
			// EditText fields are bound only in showAppointmentDialog, so this case relies on that
			// dialog having been opened. The checks run as name, phone, phone format, company,
			// then purchase, and the first empty or invalid one shows a toast and stops.
			String name = name_edit.getText().toString().trim();
			String company = company_edit.getText().toString().trim();
			String phone = phone_edit.getText().toString().trim();
			String purchase = purchase_edit.getText().toString().trim();
			if(name==null || "".equals(name)){
				showToast("请输入姓名" ,2000);
				return;
			}else if(phone==null || "".equals(phone)){
				showToast("请输入手机号" ,2000);
				return;
			}else if(!isPhone(phone)){
				showToast("请输入正确的手机号" ,2000);
				return;
			}else if(company==null || "".equals(company)){
				showToast("请输入公司名" ,2000);
				return;
			}else if(purchase==null || "".equals(purchase)){
				showToast("请输入重点采购产品" ,2000);
				return;
			}else{
				//提交所有的数据
				sendInfo(name,company,phone,purchase);
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * 点击活动说明 
	 * 跳转到详情页面
	 * @param intent
	 */
	private void btnActyDetails(Intent intent) {
		// EventDetailsActivity receives pagetype "0" and the detail record serialized as JSON;
		// before the first successful response mAcDetail is still null.
		intent.setClass(this, EventDetailsActivity.class);
		intent.putExtra("pagetype", "0");
		intent.putExtra("acDetail", JsonUtil.bean2Json(mAcDetail));
		this.startActivity(intent);
	}

	/**
	 * listview点击事件
	 * 跳转到品牌页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// With the header row at position 0, a tap at position 1 maps to adapter item 0.
		Intent intent = new Intent(this, BoutiqueMainActivity.class);
		intent.putExtra("brandId", mAdapter.getItem(position - 1) // 点击时要减去头文件区域的item条目（即：一个）
				.getBrandId());
		startActivity(intent);
	}

	/**
	 * 关闭加载页面
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more indicators, whichever one is running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	/**
	 * 下拉刷新
	 */	
	@Override
	public void onRefresh() {
		//Nothing to do
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// 判断是否已经加载完毕
		if (pageIndex <= pageTotal) {
			// Waits 2000 ms before asking for the page at pageIndex, and onLoad then hides the
			// footer right away, before the response arrives. With pageTotal 3, pages 2 and 3
			// load, after which pageIndex is 4 and the else branch reports no more data.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestServer(acId, pageIndex, pageSize);
					
					onLoad();
				}
			}, 2000);
		} else {
			showToast("没有更多活动", 2000);
			onLoad();
		}
	}

	/**
	 * The list's scroll callbacks are not used here.
	 */
	@Override
	public void onScrollListener(int position) {
		
	}

	@Override
	public void onScrollListenerBottom() {
	}
	
	@Override
	protected void onStop() {
		// Closes any progress dialog still showing before the screen goes out of view.
		closeProgressDialog();
		super.onStop();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// 使用完整统计
		MobclickAgent.onPageStart("活动预告"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动预告"); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 弹出预约的dialog.
	 */
	private void showAppointmentDialog(){
		// A new dialog is built on each tap and the EditText fields are rebound to it, so submit
		// always reads the latest dialog.
		showDialog = new AlertDialog.Builder(this).create();
		showDialog.show();
		Window window = showDialog.getWindow();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text fields of its own; clearing
		// it lets the soft keyboard open for the EditTexts in the custom layout.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.appointment_dialog);
		Button close_btn = (Button) window.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog.dismiss();
			}
		});
		Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
		// Routes submit through the activity's onClick, where the submit_btn case validates and
		// sends.
		submit_btn.setOnClickListener(this);
		name_edit = (EditText) window.findViewById(R.id.name_edit);
		phone_edit = (EditText) window.findViewById(R.id.phone_edit);
		company_edit = (EditText) window.findViewById( R.id.company_edit );
		purchase_edit = (EditText) window.findViewById(R.id.purchase_edit);
		
	}
	
	/**
	 * 弹出预约成功
	 */
	private void showConfirmDialog(){
		// Shown after a successful booking, once the booking dialog is dismissed.
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.show();
		Window window = confirmDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.appointment_successful);
		Button btn = (Button) window.findViewById(R.id.confirm_btn);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * 提交预约经销商的信息
	 * @param name
	 * @param company
	 * @param phone
	 * @param purchase
	 */
	private void sendInfo(String name,String company,String phone,String purchase){
		AjaxParams params = new AjaxParams();
		params.put("activityId",acId);
		params.put("linkMan",name);
		params.put("mobile",phone);
		params.put("companyName",company);
		params.put("purchaseGoods",purchase);
		
		// A separate FinalHttp is built for each booking, without the timeout set on mFinalHttp.
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.shop.example/api/mobile/index.php?act=beforeSeeGood", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg) ;
				// A failed request only closes the progress dialog; the booking dialog stays open
				// with its entries.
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
				Log.d(TAG,"t==="+t.toString());
				try {
					JSONObject json = new JSONObject(t.toString());
					// Unlike the page request, this accepts any statusCode containing "106"; a
					// missing key or a body that is not JSON ends in the catch and leaves the
					// booking dialog open.
					if(json.getString("statusCode").contains("106")){
						showDialog.dismiss();
						showConfirmDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 验证手机正则表达式
	 * @param str
	 * @return
	 */
	public static boolean isPhone(String str) { 
		// 1, a second digit 3 to 9, then nine digits, 11 in all: "13812345678" and "19912345678"
		// match, "12345678901" does not.
		String regExp = "^1[3-9]\\d{9}$";
		// The pattern is compiled on every call, and matches() needs the whole string to fit, so
		// "+8613812345678" fails.
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	/**
	 * 全部展示listview的数据,参数是ListView
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        // Without an adapter there is nothing to measure, so the height is left as it is.
        if (listAdapter == null) {  
            return;  
        }  

        int totalHeight = 0;  
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height rather than one limited by the list.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Row heights plus one divider between each pair, e.g. three rows of 90 with a divider of
        // 2 gives 270 + 4 = 274.
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    } 
}
