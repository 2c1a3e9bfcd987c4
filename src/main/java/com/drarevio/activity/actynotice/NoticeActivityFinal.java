/*
 * Shows the preview page for one promotional activity, whose id arrives in the launching Intent as
 * "acId": a header with the activity's details and a paged list of entries, both filled from one
 * server call. initData starts the first page request, and the async callback later fills the
 * header views bound in initView. Each successful page raises pageIndex, which onLoadMore checks
 * against pageTotal before asking for the next page. A separate appointment flow shows a form
 * dialog whose submit button is routed through this activity's onClick. The code checks the form,
 * posts it in sendInfo, and on a matching status swaps the form for a confirmation dialog.
 */
package com.drarevio.activity.actynotice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/** 促销活动预告界面  */
@SuppressLint("NewApi") public class NoticeActivityFinal extends BaseActivity implements SlidingDeleteListView.IXListViewListener , AdapterView.OnItemClickListener{
	private SlidingDeleteListView mListView;
	private NoticeAdapter mAdapter;
	/**
	 * Shared with NoticeAdapter. Each successful page is appended and nothing clears it, so the
	 * list shows every page loaded so far.
	 */
	private List<AcList> mData = new ArrayList<AcList>();
	private TextView tv_acty_number;//接收参展商数量
	private TextView address;//活动地点
	private TextView acdetail;//活动细节
	private TextView acTitle;//活动标题
	private TextView tv_acty_date;//接收活动时间
	private LinearLayout btn_back;//页面顶层返回按钮
	private TextView tv_title;//页面顶层显示状态
	private Button btn_sercah;//顶层查询按钮
	private RelativeLayout rl_background;//背景图片布局
	private RelativeLayout rl_sercah;//显示查询布局
	private RelativeLayout rl_date;//活动时间布局
	private RelativeLayout appointmentbtn;//对接按钮
	private Handler mHandler;
	/**
	 * Next page number to request. It starts at 1 and grows only after a response whose status
	 * code equals "106".
	 */
	private int pageIndex=1;
	private String acId;//接收传递进来的ID
	private int pageTotal;
	private int pageSize=20;//页面加载条目
	private FinalBitmap fb;
	private AcDetail mAcDetail;//活动详情
	private FinalHttp mFinalHttp;
	public int width = 481;
	private String TAG = "NoticeActivity";
	private AlertDialog showDialog; 
	private AlertDialog confirmDialog;
	/**
	 * Bound only when showAppointmentDialog runs, and reassigned on each call. The submit branch
	 * of onClick reads them and is reachable only from that dialog.
	 */
	private EditText name_edit, company_edit, phone_edit, purchase_edit;
	private ImageView btn_acty_details; // 活动详情
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_home);
		// initData goes first: it reads acId, closes the screen if acId is empty and otherwise
		// fires the first request.
		initData();
		initView();
	}

	@SuppressLint("NewApi") @Override
	public void initView() {
		rl_background=(RelativeLayout)findViewById(R.id.rl_background);
		rl_sercah=(RelativeLayout)findViewById(R.id.rl_sercah);
		rl_date = (RelativeLayout)findViewById(R.id.rl_date);
		
		btn_back=(LinearLayout)findViewById(R.id.btn_back);
		btn_sercah=(Button)findViewById(R.id.btn_sercah);
		btn_sercah.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		btn_sercah.setOnClickListener(this);
		rl_sercah.setOnClickListener(this);
		
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("采购早知道");

		mListView = (SlidingDeleteListView) findViewById(R.id.listview);
		mAdapter = new NoticeAdapter(NoticeActivityFinal.this, mData);

		// The header is inflated and added before setAdapter is called below.
		setListViewAddHeadView();

		mListView.setPullLoadEnable(true);// 允许上拉
		mListView.setPullRefreshEnable(false);// 不允许下拉刷新
		mListView.setEnableSlidingDelete(false);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		
		appointmentbtn = (RelativeLayout) findViewById(R.id.appointmentbtn);
		appointmentbtn.setOnClickListener(this);
		
		width = ScreenUtils.getScreenWidth(NoticeActivityFinal.this);
	}
	private void setListViewAddHeadView() {

		View headerView = getLayoutInflater().inflate(R.layout.notice_home_head_new, null);
		// These overwrite the references found in the content layout a few lines earlier, so
		// setHeadViewData loads the background image into the header's layout.
		rl_background = (RelativeLayout) headerView.findViewById(R.id.rl_background);
		rl_date = (RelativeLayout) headerView.findViewById(R.id.rl_date);
		
		tv_acty_number = (TextView) headerView.findViewById(R.id.tv_acty_number);
		address = (TextView) headerView.findViewById(R.id.address);
		acdetail = (TextView) headerView.findViewById(R.id.acdetail);
		acTitle = (TextView) headerView.findViewById(R.id.acTitle);
		tv_acty_date = (TextView) headerView.findViewById(R.id.tv_acty_date);
		
		btn_acty_details = (ImageView) headerView.findViewById(R.id.btn_acty_details);
		btn_acty_details.setOnClickListener(this);
		
		
		mListView.addHeaderView(headerView);
	}
	/**
	 * Reads mAcDetail as well as the argument, so it must run after mAcDetail is assigned, as the
	 * success callback does.
	 */
	public void setHeadViewData(ActyNotice mActyNotice) {
		tv_acty_number.setText(mActyNotice.getSellerNum());
		acTitle.setText(mAcDetail.acTitle);
		address.setText(mAcDetail.address);
		acdetail.setText(mAcDetail.detail);
		tv_acty_date.setText(mActyNotice.getAcTime());
		
		fb.configLoadingImage(R.drawable.mrt_180);
		// Shows mrt_180 while the image at getAcUrl() loads into rl_background.
		fb.display(rl_background, mActyNotice.getAcUrl());
	}



	@SuppressLint("NewApi") @Override
	public void initData() {
		fb=FinalBitmap.create(this);
		mHandler = new Handler();
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(configTimeout);
		acId=this.getIntent().getStringExtra("acId");
		// A missing or empty id sends no request and closes the screen.
		if(!TextUtils.isEmpty(acId)){
			requestServer( acId,  pageIndex,  pageSize);
		}else{
			finish();
		}
		
	}
	
	/**
	 * start is a page number, not an item offset. It is sent as pageIndex alongside pageSize, both
	 * as strings.
	 */
	private void requestServer(String acId, int start, int count) {
		AjaxParams params = new AjaxParams();
		params.put("acId", acId);
		params.put("pageIndex",String.valueOf(start));
		params.put("pageSize", String.valueOf(count));
		mFinalHttp.post("https://www.shop.example/api/mobile/index.php?act=activity", params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
					closeProgressDialog();
					showToast("服务器异常", 1000);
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
				if(!TextUtils.isEmpty(result)){
					ActyNotice mActyNotice;
					mActyNotice = JsonUtil.json2Bean(result, ActyNotice.class);
					// Only this status updates state. Any other response leaves pageIndex as it
					// was, so the next load-more asks for the same page again. Example: first
					// response has pageTotal 3, and pageIndex moves from 1 to 2.
					if(mActyNotice.getStatusCode().equals("106")){
						pageTotal = mActyNotice.getPageTotal();
						pageIndex++;
						mAcDetail=mActyNotice.acDetail;
						setHeadViewData(mActyNotice);
						mData.addAll(mActyNotice.getAcList());
						mAdapter.notifyDataSetChanged();
					}
				}
				// Reached on every successful reply, matching code or not, so the progress dialog
				// always closes.
				closeProgressDialog();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		// The dialog's submit button uses this activity as its listener. Fields are checked in
		// order: name, phone present, phone format, company, purchase. The first failure shows a
		// toast and stops the submit.
		case R.id.submit_btn:
			String name = name_edit.getText().toString().trim();
			String company = company_edit.getText().toString().trim();
			String phone = phone_edit.getText().toString().trim();
			String purchase = purchase_edit.getText().toString().trim();
			if(name==null||"".equals(name)) {
				showToast("请输入姓名", 2000);
				break;
			}
			if(phone==null||"".equals(phone)) {
				showToast("请输入手机号", 2000);
				break;
			}
			// Format check by isPhone, e.g. "13812345678" passes and "12812345678" fails.
			if(!isPhone(phone)) {
				showToast("请输入正确的手机号", 2000);
				break;
			}
			if(company == null||"".equals(company)) {
				showToast("请输入公司名", 2000);
				break;
			}
			if(purchase == null||"".equals(purchase)) {
				showToast("请输入重点采购产品", 2000);
				break;
			}
			sendInfo(name, company, phone, purchase);
			break;
		case R.id.appointmentbtn: //对接按钮
			showAppointmentDialog();
			break;
		case R.id.btn_acty_details: //活动详情
			btnActyDetails(intent);
			break;
		case R.id.btn_back: //顶部返回按钮
			finish();
			break;
		case R.id.btn_sercah: //顶部搜索按钮
			intent.setClass(NoticeActivityFinal.this, HomeSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	private void btnActyDetails(Intent intent) {
		intent.setClass(NoticeActivityFinal.this, EventDetailsActivity.class);
		intent.putExtra("pagetype", "0");
		// The detail object is passed as JSON text. mAcDetail is null until a page has loaded.
		intent.putExtra("acDetail",JsonUtil.bean2Json(mAcDetail));
		startActivity(intent);
	}
	@SuppressLint("NewApi") 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 1 is ignored and other positions are shifted back by two, so tapping position 2
		// opens the brand of adapter item 0.
		if(position == 1)
			return;
		
		Intent intent = new Intent(NoticeActivityFinal.this, BoutiqueMainActivity.class);
		intent.putExtra("brandId", mAdapter.getItem(position-2).getBrandId());
		startActivity(intent);

	}
	
	/**
	 * Ends both the refresh and the load-more indicators on the list.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		
		// With pageTotal 3, pages 2 and 3 load, and then pageIndex 4 shows the toast. The request
		// waits 2 s, and onLoad runs right after it is sent, not after its reply.
		if(pageIndex <= pageTotal){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					requestServer(acId, pageIndex, pageSize);
					onLoad();
				}}, 2000);
		}else{
			showToast("没有更多活动", 2000);
			onLoad();
		}
		
	}

	@Override
	public void onScrollListener(int position) {

	}
	@Override
	public void onScrollListenerBottom() {

	}
	@Override
	protected void onStop() {
		// Closes any progress dialog still showing from a pending request before the activity
		// stops.
		closeProgressDialog();
		super.onStop();
	}
	@Override
	public void onResume() {
		   super.onResume();
		   // Page tracking starts here and ends in onPause, so each visible span is counted once.
		   MobclickAgent.onPageStart("活动预告"); 
		   MobclickAgent.onResume(NoticeActivityFinal.this);
	}
	@Override
	public void onPause() {
		   super.onPause();
		   MobclickAgent.onPageEnd("活动预告"); 
		   MobclickAgent.onPause(NoticeActivityFinal.this);
	}
	/**
	 * 显示对接信息之前弹框 
	 */
	private void showAppointmentDialog() {
		// A new dialog is built on every tap and kept in showDialog, so sendInfo dismisses the
		// most recent one.
		showDialog = new AlertDialog.Builder(this).create();
		showDialog.show();
		Window window = showDialog.getWindow();
		// Clearing this flag lets the EditTexts in the custom dialog content raise the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.appointment_dialog);

		Button close_btn = (Button) window.findViewById(R.id.close_btn); //关闭按钮
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog.dismiss();
			}
		});
		Button submit_btn = (Button) window.findViewById(R.id.submit_btn); //提交按钮
		// Routed to the activity's onClick, which checks the fields and calls sendInfo.
		submit_btn.setOnClickListener(this);
		name_edit = (EditText)window.findViewById(R.id.name_edit);
		phone_edit = (EditText)window.findViewById(R.id.phone_edit);
		company_edit = (EditText)window.findViewById(R.id.company_edit);
		purchase_edit = (EditText)window.findViewById(R.id.purchase_edit);
	}
	/** 对接确认对话框 **/
	private void showConfirmDialog() {	
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.show();
		Window window = confirmDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.appointment_successful);
		Button btn = (Button) window.findViewById(R.id.confirm_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}
	/*
	 * 对接信息发送
	 */
	private void sendInfo(String name, String company, String phone, String purchase) {
		AjaxParams params = new AjaxParams();
		params.put("activityId", acId); //活动id
		params.put("linkMan", name); // 姓名
		params.put("mobile", phone); //电话号码
		params.put("companyName", company);//公司名字
		params.put("purchaseGoods", purchase);//重要采购产品
		// A fresh client is used here, so the timeout set on mFinalHttp does not apply.
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/index.php?act=beforeSeeGood", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is skipped once the activity is finishing.
				if(!isFinishing())
					showProgressDialog(null, "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG, "t===" + t.toString());
				try {
					JSONObject jo = new JSONObject(t.toString());
					// A status containing "106" closes the form and shows the confirmation.
					// Otherwise the form stays open. Parse errors are only printed.
					if(jo.getString("statusCode").contains("106")){
						showDialog.dismiss();
						showConfirmDialog();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 判断手机号是否合法 **/
	public static boolean isPhone(String phone) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. matches() needs the
		// whole string to fit.
		String regex = "^1[3-9]\\d{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
}
