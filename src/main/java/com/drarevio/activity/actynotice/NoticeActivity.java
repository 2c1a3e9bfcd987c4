/*
 * Shows an activity preview page. It reads an activity id from the launching intent, posts that id
 * with a page number to the activity endpoint, and fills a list header (seller count, date,
 * background image) plus a paged brand list from each reply. onCreate runs initData and then
 * initView. The asynchronous reply writes pageIndex, pageTotal, mAcDetail and mData, which later
 * drive load-more paging, the details screen and item clicks. A booking dialog collects name,
 * phone, company and products; its submit button is routed back into onClick, which validates the
 * fields, posts them, and swaps to a confirmation dialog when the reply status contains 106.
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

/**
 * 预告界面
 */
@SuppressLint("NewApi")
public class NoticeActivity extends BaseActivity implements  SlidingDeleteListView.IXListViewListener,AdapterView.OnItemClickListener{
	

	private FinalHttp mFinalHttp;
	private FinalBitmap fb;
	private Handler mHandler;
	private  NoticeAdapter mAdapter;
	private SlidingDeleteListView mListView;
	/**
	 * Backing list of the adapter; it grows by one page per successful reply, so entries are
	 * appended here and the adapter is then notified.
	 */
	private List<AcList> mData=new ArrayList<AcList>();  //品牌列表数据
	/**
	 * Page count from the latest reply; it stays 0 until a reply arrives, so a load-more before
	 * that takes the no-more branch.
	 */
	private int pageTotal;	//总页码
	/**
	 * Next page to request, starting at 1; it only advances on a successful reply, so a failed
	 * request is retried with the same page on the next load-more.
	 */
	private int pageIndex=1;  //开始位置
	private int pageSize=20;  //每页加载的数量
	private String acId;
	/**
	 * Screen width in pixels, replaced in initView; until then the 481 default keeps
	 * setHeadViewData on the wide-screen branch.
	 */
	public int width=481;
	private String TAG="NoticeActivity";
	
	
	//HeaderView View
	private RelativeLayout rl_background;
	private RelativeLayout rl_date;
	private TextView tv_acty_number;
	private TextView tv_acty_date;
	private Button btn_acty_details;
	
	//头布局标题
	private TextView tv_title;
	private LinearLayout btn_back;
	private Button btn_sercah;
	private RelativeLayout rl_sercah;
	private Button appointmentbtn;  //预约按钮
	
	//活动中信息
	private AcDetail mAcDetail;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_home);
		// initData may finish the activity or start the request, and initView runs in both cases;
		// it binds the header views that the reply callback writes.
		initData();
		initView();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void initView() {
		rl_background= (RelativeLayout) findViewById(R.id.rl_background);
		rl_sercah= (RelativeLayout) findViewById(R.id.rl_sercah);
		// These rl_background and rl_date lookups on the content layout are replaced in
		// setListViewAddHeadView by the views inside the list header, which are the ones
		// setHeadViewData changes.
		rl_date= (RelativeLayout) findViewById(R.id.rl_date);
		btn_back=(LinearLayout) findViewById(R.id.btn_back);
		btn_sercah=(Button) findViewById(R.id.btn_sercah);
		btn_back.setOnClickListener(this);
		btn_sercah.setOnClickListener(this);
		rl_sercah.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("采购早知道");
		mListView=(SlidingDeleteListView) findViewById(R.id.listview);
		//创建适配器
		mAdapter=new NoticeAdapter(this, mData);
		// The header becomes a list row, which shifts the positions of the data rows that
		// onItemClick receives.
		setListViewAddHeadView();
		//可上拉加载更多
		mListView.setPullLoadEnable(true);
		//不可刷新
		mListView.setPullRefreshEnable(false);
		//不可滑动删除
		mListView.setEnableSlidingDelete(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		appointmentbtn=(Button) findViewById(R.id.appointmentbtn);
		appointmentbtn.setOnClickListener(this);
		// Overwrites the 481 default with the real width used by the date-layout branch.
		width=ScreenUtils.getScreenWidth(this);
	}
	
	/**
	 * 在listview添加头视图
	 */
	private void setListViewAddHeadView(){
		//初始化listeview 头布局
		View headerView=getLayoutInflater().inflate(R.layout.notice_home_head, null);
		//初始化控件
		rl_background=(RelativeLayout) headerView.findViewById(R.id.rl_background);
		rl_date=(RelativeLayout) headerView.findViewById(R.id.rl_date);
		tv_acty_number=(TextView) headerView.findViewById(R.id.tv_acty_number);
		tv_acty_date=(TextView) headerView.findViewById(R.id.tv_acty_date);
		btn_acty_details=(Button) headerView.findViewById(R.id.btn_acty_details);
		btn_acty_details.setOnClickListener(this);
		mListView.addHeaderView(headerView);
	}
	
	/**
	 * 在NoticeHead中添加头布局数据信息
	 * @param mActyNotice
	 */
	public void setHeadViewData(ActyNotice mActyNotice){
		// Runs on every successful page, so each reply rewrites the header's seller count, date
		// and image.
		tv_acty_number.setText(mActyNotice.getSellerNum());		//厂商
		//兼容性问题，低分辨下兼容日期显示处理
		if(width<=480){
			//获取日期显示区域layout params
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rl_date.getLayoutParams(); 
			// On screens 480 px wide or less, the date area is fixed at 330 px and the suffix is
			// dropped. For example, a 480 px screen shows only the date, while a 720 px screen
			// shows the date followed by 即将到来.
			linearParams.width=330;
			rl_date.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
			tv_acty_date.setText(mActyNotice.getAcTime());		//日期
		}else{
			tv_acty_date.setText(mActyNotice.getAcTime()+"即将到来");		//日期
		}
		
		// The placeholder is configured before display, so it shows while the background image for
		// rl_background loads.
		fb.configLoadingImage(R.drawable.mrt_180);  //设置默认图片
		fb.display(rl_background, mActyNotice.getAcUrl());	//背景图
	}
	
	
	@Override
	public void initData() {
		fb = FinalBitmap.create(this);
		mHandler=new Handler();
		mFinalHttp=new FinalHttp();
		// The timeout comes from configTimeout, and this one client is reused for every page
		// request.
		mFinalHttp.configTimeout(configTimeout);
		acId=getIntent().getStringExtra("acId");
		// Without an activity id nothing can be requested, so the activity closes; finish takes
		// effect after onCreate returns, so initView still runs.
		if(TextUtils.isEmpty(acId)){
			finish();
		}else{
			requestServer(acId, pageIndex, pageSize);
		}
	}

	/**
	 * 获取预告数据
	 * @param acId 活动id
	 * @param start 起始位置
	 * @param count 请求数量
	 */
	private void requestServer(String acId,int start,int count) {
		AjaxParams params=new AjaxParams();
		params.put("acId",acId);
		// Sent as form fields with the numbers as decimal strings, e.g. pageIndex "2" and pageSize
		// "20" for the second page.
		params.put("pageIndex", String.valueOf(start));
		params.put("pageSize", String.valueOf(count));
		mFinalHttp.post("https://www.shop.example/api/mobile/index.php?act=activity", params, new AjaxCallBack<Object>() {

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

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				if(!TextUtils.isEmpty(result)){
					ActyNotice mActyNotice=JsonUtil.json2Bean(result, ActyNotice.class);
					// Only status 106 is treated as data; any other code leaves paging state,
					// header and list unchanged, and the progress dialog is still closed below.
					if(mActyNotice.getStatusCode().equals("106")){
						pageTotal=mActyNotice.getPageTotal();
						//页数自增加1
						pageIndex++;
						// Kept for the details button, which serializes it into the next screen's
						// intent.
						mAcDetail=mActyNotice.acDetail;
						//添加headView数据
						setHeadViewData(mActyNotice);
						// Appends rather than replaces, so pages accumulate in reply order.
						mData.addAll(mActyNotice.getAcList());
						mAdapter.notifyDataSetChanged();
					}
				}
				closeProgressDialog();
			}
		});
	}

	
	@Override
	public void onClick(final View v) {
		
		// One Intent is shared by the branches that open a screen; the other branches ignore it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sercah:
			intent.setClass(this, HomeSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.appointmentbtn:
			//预约按钮
			showAppointmentDialog();
			break;
		case R.id.btn_acty_details:
			//活动详情
			btnActyDetails(intent);
			break;
		// This id belongs to the booking dialog's button, which showAppointmentDialog wires to
		// this listener, so the edit fields are bound before this case runs.
		case R.id.submit_btn:
			//提交按钮
			String name = name_edit.getText().toString().trim();
			String company = company_edit.getText().toString().trim();
			String phone = phone_edit.getText().toString().trim();
			String purchase = purchase_edit.getText().toString().trim();
			// Checks stop at the first failure in this order: name, phone present, phone format,
			// company, products; e.g. an empty name with a bad phone shows only 请输入姓名, and nothing
			// is sent until all pass.
			if(name==null||"".equals(name)){
				showToast("请输入姓名", 2000);
			}else if(phone==null||"".equals(phone)){
				showToast("请输入手机号", 2000);
			}else if(!isPhone(phone)){
				showToast("请输入正确的手机号", 2000);
			}else if(company==null||"".equals(company)){
				showToast("请输入公司名", 2000);
			}else if(purchase==null||"".equals(purchase)){
				showToast("请输入重点采购产品", 2000);
			}else{
				sendInfo(name,company,phone,purchase);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 活动详情
	 * @param intent
	 */
	private void btnActyDetails(Intent intent) {
		intent.setClass(this, EventDetailsActivity.class);
		intent.putExtra("pagetype", "0");
		// Passes pagetype "0" and the JSON form of the mAcDetail taken from the latest successful
		// reply.
		intent.putExtra("acDetail", JsonUtil.bean2Json(mAcDetail));
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 is ignored. Other positions are shifted by two to reach the adapter: position
		// 2 opens the first brand and position 5 opens the fourth.
		if(position == 1)
			return;
		Intent intent=new Intent(this, BoutiqueMainActivity.class);
		intent.putExtra("brandId", mAdapter.getItem(position-2).getBrandId());
		startActivity(intent);
	}

	/**
	 * 加载完毕后需要重置head或者footer
	 */
	private void onLoad() {
		// Clears both the refresh and load-more indicators and blanks the refresh-time text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// With pageTotal 3, a pageIndex of 3 requests page 3 after 2 s, while a pageIndex of 4
		// shows the toast instead.
		if(pageIndex<=pageTotal){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// pageIndex is read when the runnable runs, 2 s later; onLoad resets the
					// footer as soon as the request is sent, before the reply arrives.
					requestServer(acId, pageIndex, pageSize);
					onLoad();
				}
			}, 2000);
		}else{
			showToast("没有更多活动", 2000);
			onLoad();
		}
	}

	@Override
	public void onScrollListener(int firstVisibleItem) {
	}

	@Override
	public void onScrollListenerBottom() {
		
	}

	@Override
	protected void onStop() {
		// Closes any open progress dialog before the activity leaves the screen.
		closeProgressDialog();
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause, so that the page's time
		// is recorded between the two calls.
		MobclickAgent.onPageStart("活动预告");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动预告");
		MobclickAgent.onPause(this);
		
	}
		
	/**
	 * Replaced each time the booking dialog opens; sendInfo dismisses the instance stored here,
	 * and onClick reads the edit fields bound from it.
	 */
	private AlertDialog showDialog;
	private EditText name_edit;
	private EditText phone_edit;
	private EditText company_edit;
	private EditText purchase_edit;
	/**
	 * 显示预约dialog
	 */
	private void showAppointmentDialog(){
		showDialog = new AlertDialog.Builder(this).create();
		showDialog.show();
		Window window = showDialog.getWindow();
		// An AlertDialog built without an EditText keeps FLAG_ALT_FOCUSABLE_IM, which blocks the
		// soft keyboard; clearing it after show lets the custom booking fields receive input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.appointment_dialog);
		Button close_btn = (Button) window.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog.dismiss();
			}
		});
		Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
		// Submit is handled by the activity's onClick under R.id.submit_btn rather than by a
		// listener of its own.
		submit_btn.setOnClickListener(this);
		name_edit = (EditText) window.findViewById(R.id.name_edit);
		phone_edit = (EditText) window.findViewById(R.id.phone_edit);
		company_edit = (EditText) window.findViewById(R.id.company_edit);
		purchase_edit = (EditText) window.findViewById(R.id.purchase_edit);
	}
	
	
	private AlertDialog confirmDialog;
	/**
	 * 显示确认dialog
	 */
	private void showConfirmDialog(){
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

	/**
	 * 点击提交时的发送数据到服务器端
	 */
	private void sendInfo(String name,String company,String phone,String purchase) {
		AjaxParams params = new AjaxParams();
		// activityId is the same acId used for paging.
		params.put("activityId", acId);
		params.put("linkMan", name);
		params.put("mobile", phone);
		params.put("companyName", company);
		params.put("purchaseGoods", purchase);
		// This separate client is created with default settings, so it does not get the
		// configTimeout set in initData.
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
				showProgressDialog(null, "");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG, "t==="+t.toString());
				JSONObject mObj;
				try {
					mObj = new JSONObject(t.toString());
					String statusCode = mObj.getString("statusCode");
					// The check uses contains, so any status string that includes 106 counts. On
					// success the booking dialog closes before the confirmation opens; any other
					// status, or an unparsable reply, leaves the booking dialog open with no
					// message.
					if(statusCode.contains("106")){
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
	 * 验证手机格式是否正确
	 * @param
	 *            phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; e.g.
		// "13912345678" matches, while "12912345678" and "1391234567" do not.
		String regex = "^1[3-9]\\d{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();

	}
}
