/*
 * Home screen of the app: a pull-to-refresh list whose header holds an auto-scrolling ad pager, a
 * featured image, two subject images and shortcut buttons, and whose rows show products from pros.
 * onCreate starts a version check, builds the views, then initData posts the index request. That
 * request's success callback always triggers initList for the subject images and initNew for the
 * first product page, and hands the ad images to UIHandler. Network callbacks store their parsed
 * results in body, listbody and pros, which the click handlers and the adapter read later. Refresh
 * and load-more wait two seconds, then reset or advance pageIndex and request again.
 */
package com.drarevio.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MipcaActivityCapture;
import com.drarevio.activity.R;
import com.drarevio.activity.actynotice.NoticeActivityFinal;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.procurement.ProcurementOfSpecialActivity;
import com.drarevio.adapter.ManyDatasAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.MyDevice;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.common.util.UpdateDownloadUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.HomeListBody;
import com.drarevio.entity.HomePageBody;
import com.drarevio.entity.HomePageListItem;
import com.drarevio.entity.NothingBody;
import com.drarevio.entity.ProductDataEntity;
import com.drarevio.entity.UpdateBody;
import com.drarevio.view.MyImgScroll;
import com.drarevio.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, XListView, scroll and item-click listener; the scroll and item-click
 * callbacks are empty, so product taps are handled by per-row listeners set in the adapter.
 */
public class HomeActivity extends  BaseActivity implements View.OnClickListener, 
														   XListView.IXListViewListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
															
	/**
	 * Message 1 fills the ad pager and featured image from body, 2 shows the update dialog, 5
	 * shows a short toast; the handler is also used to delay refresh and load-more by two seconds.
	 */
	private UIHandler uiHandler;
	private View headerView;
	private List<TextView>  TextViews;
	
	private XListView mListView;
	private List<HomePageListItem> homelist = new ArrayList<HomePageListItem>();
	/**
	 * Page number sent as the start parameter of the product request; initData and refresh reset
	 * it to 1, and load-more increments it.
	 */
	private int pageIndex = 1;
	private int PAGE_COUNT = 1;
	/**
	 * Last index response; null until initData succeeds, so every reader checks for null first.
	 */
	private HomePageBody body;
	/**
	 * Last subject list response; the two subject images read entries 0 and 1 of its subject
	 * detail list.
	 */
	private HomeListBody listbody;
	private FinalBitmap fb;
	
	/**
	 * Time of the last back press that showed the exit toast; zero before the first press.
	 */
	private long mExitTime ;

	/**
	 * Always exactly five image views handed to the ad pager; handler case 1 loads ad images into
	 * them in order.
	 */
	private List<View> listViews;
	
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	private ImageButton sweepbtn, searchbtn;
	private ImageView today_img, new_locat_img1,
	new_locat_img2;
	private LinearLayout activities_notice, purchase;
	
	private ManyDatasAdapter<ProductDataEntity> mAdapter;
	
	/**
	 * Installed versionName, filled in onCreate; stays empty if the package lookup throws.
	 */
	private String VERSION="";
	/**
	 * These three are copied from the update response only when the server version differs from
	 * VERSION; showUpdateDialog reads DOWNLOADURL and versionStatus.
	 */
	private String VERSION_SERVER="";
	private String DOWNLOADURL ="";
	private String versionStatus="";
	
	/**
	 * Product list shared with mAdapter; initNew appends each page and refresh clears it, so the
	 * adapter must be notified after every change.
	 */
	private List<ProductDataEntity> pros ;	
	private GskApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		checkupdate();
		uiHandler = new UIHandler();
		
		try {
			VERSION = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered with the application object, whose exit() is what the back key and the update
		// dialog call to leave the app.
		mApplication = (GskApplication) getApplication();
		mApplication.addActivity(this);
		fb=FinalBitmap.create(this);
		// initView must run before initData, because the request callbacks write into the header
		// views and the adapter that initView creates.
		initView();
		initData();
	}

	@Override
	public void initView() {
		// The header is inflated on its own and added to the list later, so its children are
		// looked up through headerView rather than findViewById.
		headerView = getLayoutInflater().inflate(R.layout.home_main_new_head,
				null);
		mListView = (XListView) findViewById(R.id.homexlist);

		sweepbtn = (ImageButton) findViewById(R.id.sweepbtn);
		searchbtn = (ImageButton) findViewById(R.id.searchbtn);
		activities_notice = (LinearLayout) headerView.findViewById(R.id.activities_notice);
		purchase = (LinearLayout) headerView.findViewById(R.id.purchase);
		today_img = (ImageView) headerView.findViewById(R.id.today_img);
		new_locat_img1 = (ImageView) headerView.findViewById(R.id.new_locat_img1);
		new_locat_img2 = (ImageView) headerView.findViewById(R.id.new_locat_img2);
	
		new_locat_img1.setOnClickListener(this);
		new_locat_img2.setOnClickListener(this);
		today_img.setOnClickListener(this);
		sweepbtn.setOnClickListener(this);
		searchbtn.setOnClickListener(this);
		activities_notice.setOnClickListener(this);
		purchase.setOnClickListener(this);
		headerView.findViewById(R.id.near).setOnClickListener(this);

		myPager = (MyImgScroll)headerView.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) headerView.findViewById(R.id.vb);
		
		
		// listViews has to be built before myPager.start, which receives that list together with
		// the dot layout and drawables for ovalLayout.
		InitViewPager();

		myPager.start(this, listViews, 6000, ovalLayout,R.layout.ad_bottom_item, 
				R.id.ad_item_v,R.drawable.dot_focused, R.drawable.dot_normal);
		
		// On first creation pros is null; the clear branch keeps the same list object if initView
		// runs again, since the adapter holds that reference.
		if (pros == null) {
			pros = new ArrayList<ProductDataEntity>();
		} else {
			pros.clear();
		}
		mAdapter = new ManyDatasAdapter<ProductDataEntity>(2, pros,this) {																			
			@Override
			public View getLineItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Holder pattern: child views are looked up once per inflated row and cached in
				// the tag, so recycled rows skip findViewById.
				if (convertView == null) {
					convertView = HomeActivity.this.inflater.inflate(R.layout.home_grid_item, null);
					ImageView pro_img = (ImageView) convertView.findViewById(R.id.home_grid_img);
					TextView pro_name = (TextView) convertView.findViewById(R.id.home_grid_proname);
					TextView pro_pri = (TextView) convertView.findViewById(R.id.home_grid_pri);

					viewHolder = new ViewHolder(pro_img, pro_name, pro_pri);

					convertView.setTag(viewHolder);
				} else {

					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Positions past the data size render as invisible, unclickable placeholders
				// instead of reading past the end of the list.
				if (position >= mDatas.size()) {
					convertView.setClickable(false);
					convertView.setVisibility(View.INVISIBLE);
				} else {
					// Visibility and clickability are reset because a recycled view may previously
					// have been a hidden placeholder.
					convertView.setVisibility(View.VISIBLE);
					convertView.setClickable(true);
					ProductDataEntity productData = mDatas.get(position);
					fb.display(viewHolder.pro_img, productData.getPicUrl());
					viewHolder.pro_name.setText(productData.getTitle());
					viewHolder.pro_pri.setText("￥："+productData.getMarketPrice());
					// A fresh listener is set on every bind so it captures this position; it opens
					// the product page and finishes this activity.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("BoutiqueMainFlag", 0);
								intent.putExtra("brandId",
									pros.get(position).getProductId());
								intent.putExtra("backtag", 0);
								intent.setClass(HomeActivity.this,BoutiqueMainActivity.class);
								startActivity(intent);
								finish();
						}
					}); 
				}
				return convertView;
			}
	
			class ViewHolder {
				ImageView pro_img;
				TextView pro_name;
				TextView pro_pri;
				ViewHolder(ImageView pro_img,TextView pro_name,TextView pro_pri) {
					this.pro_img = pro_img;
					this.pro_name = pro_name;
					this.pro_pri = pro_pri;
				}
			}
		};
		// The header is added before setAdapter, the order ListView requires on older platform
		// versions.
		mListView.addHeaderView(headerView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter); 
		
	}

	@Override
	public void onClick(View v) {  
		Intent intent = new Intent();
		// One handler for all header and title buttons, dispatched by view id.
		switch (v.getId()) {
		case R.id.sweepbtn:
			intent.setClass(HomeActivity.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 1 routes the scan result into the first case of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.searchbtn:
			// Search is delegated to the application's main UI handler as message 6 rather than
			// starting an activity here.
			mApplication.getmainUiHandler().sendEmptyMessage(6);
			break;
		case R.id.activities_notice:
			// The notice and featured-image taps do nothing until body has loaded; an empty id
			// means there is no current entry, and only the featured image tells the user so with
			// a toast.
			if(null!=body){
			if(!body.getAcId().equals("")){
			intent.setClass(HomeActivity.this, NoticeActivityFinal.class);
			intent.putExtra("acId", body.getAcId());
			startActivity(intent); 
			}
			}
			break;
		case R.id.today_img:
			if(null!=body){
			if(!body.getSelectId().equals("")){
				intent.setClass(HomeActivity.this, BoutiqueMainActivity.class);
				intent.putExtra("brandId", body.getSelectId());
				intent.putExtra("BoutiqueMainFlag", "1");
				startActivity(intent);
			}else
			{showToast("此活动已结束",400);}
			}
			break;
		case R.id.purchase:
			intent.setClass(HomeActivity.this, ProcurementOfSpecialActivity.class);
			startActivity(intent);
			break;
		case R.id.near:
			intent.setClass(HomeActivity.this, NearbyActivity.class);
			startActivity(intent);
			break;
		case R.id.new_locat_img1:
			// The subject images rely on listbody holding at least two subject entries, the same
			// two whose image URLs initList loaded.
			if(null==listbody){
				break;
			}
			HomePageListItem homePageListItem1 = listbody.getSubjectDetail().get(0);
			Intent intent1 = new Intent();
			intent1.setClass(HomeActivity.this,BrandPageActivity.class);
			intent1.putExtra("SubjectId", homePageListItem1.getSubjectid());
			intent1.putExtra("subjectName", homePageListItem1.getSubjectName());
			startActivity(intent1);
			break;
		case R.id.new_locat_img2: 
			if(null==listbody){
				break;
			}
			HomePageListItem homePageListItem2 = listbody.getSubjectDetail().get(1);
			Intent intent2 = new Intent();
			intent2.setClass(HomeActivity.this,BrandPageActivity.class);
			intent2.putExtra("SubjectId", homePageListItem2.getSubjectid());
			intent2.putExtra("subjectName", homePageListItem2.getSubjectName());
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Creates five blank image views that share one click rule; their images arrive later from
	 * handler case 1.
	 */
	private void InitViewPager() {  
		listViews = new ArrayList<View>();

		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// There are always five views but the response may carry fewer ads, so the
					// pager index is checked against the ad count; with 3 ads, a tap on index 3
					// fails 3 + 1 > 3 and is ignored.
					if (body == null || body.getAdDetail().size() == 0
							|| myPager.getCurIndex() + 1 > body.getAdDetail().size()) {
						return;
					} else {
						String adType = body.getAdDetail().get(myPager.getCurIndex()).getAdType();
						String adId = body.getAdDetail().get(myPager.getCurIndex()).getAdId();
						// The view-count request is sent before navigating and nothing waits for
						// its result.
						requestPVCOUNT(adId);
						// adType picks the target: "pid:123" opens the product page with brandId
						// "123", an "acId:" prefix opens SignUpActivity with the rest as acurl,
						// and anything else is opened as a URI with ACTION_VIEW.
						if (adType.substring(0, 4).equals("pid:")) {
							String purchaseCode = adType.substring(4,adType.length());
							Intent intent = new Intent(HomeActivity.this,BoutiqueMainActivity.class);
							intent.putExtra("brandId",purchaseCode);
							startActivity(intent);

						} else if(adType.substring(0, 5).equals("acId:")) {
							String acurl = adType.substring(5,adType.length());
							Intent intent = new Intent(HomeActivity.this,SignUpActivity.class); 		
							intent.putExtra("acurl",acurl); 
							startActivity(intent);
						}else{
						Intent intent = new Intent(); 
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(adType);
						intent.setData(uri);
						startActivity(intent);
						}
					}
				}
			});
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			listViews.add(imageView);
		}
	}

	
	@Override
	protected void onRestart() {
		// The pager timer runs only while the activity is visible: stopped in onStop and restarted
		// here.
		myPager.startTimer();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		myPager.stopTimer();
		// Also closes any progress dialog left open by a request still in flight.
		closeProgressDialog();
		super.onStop();
	}

	/**
	 * Public with a single View parameter, the signature used by an android:onClick layout
	 * attribute.
	 */
	public void stop(View v) {
		myPager.stopTimer();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Scanned code: purchase code, product page link or any other URL
				String result = data.getExtras().getString("result");
				// The 13-character prefix "purchaseCode:" is stripped, so "purchaseCode:A1" gives
				// "A1"; the code is stored before the login check so it is in place either way.
				if(result.startsWith("purchaseCode:")){
					String purchaseCode = result.substring(13,result.length());
					mApplication.setPurchaseCode(purchaseCode);
					// Without a user id the login screen opens with request code 6000; case 6000
					// then re-checks the id and sends message 5 only if login produced one.
					if(mApplication.getUserInfo().getUserId()== null){
						Intent intentlogin = new Intent(this,LoginActivity.class);
						intentlogin.putExtra("SAOYISAOback", "1");
						startActivityForResult(intentlogin, 6000);
					}else{
						mApplication.getmainUiHandler().sendEmptyMessage(5);
					}					
				}else if (result.startsWith("http://www.market") && result.length() > 31){ 
					// Everything after the first 31 characters is split on dots and the first
					// piece becomes brandId; a remainder "456.html" yields "456", and the length
					// check keeps that remainder non-empty.
					String [] temp = result.substring(31,result.length()).split("\\.");
					Intent intent=new Intent(HomeActivity.this,BoutiqueMainActivity.class);
					intent.putExtra("brandId", temp[0]);
					startActivity(intent);
				}else{
				Uri uri = Uri.parse(result);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				}
			}
			break;
		case 6000:
			if(mApplication.getUserInfo().getUserId()!= null &&!mApplication.getUserInfo().getUserId().equals("")){			
						mApplication.getmainUiHandler().sendEmptyMessage(5);
				}
			break;
		}
	}

	/**
	 * Posts location and device id to the index endpoint; the progress dialog shown in onStart is
	 * closed on both failure and success.
	 */
	@Override
	public void initData() { 
		AjaxParams params = new AjaxParams();
		params.put("longitude", mApplication.getLongitude()+"");
		params.put("latitude", mApplication.getLatitude()+"");	
		params.put("deviceCode", new MyDevice(this).getDevice().getDeviceId());
		FinalHttp fh = new FinalHttp();
		String homeurl = "https://www.marketapp.example/api/mobile/index.php?act=index";
		fh.post(homeurl, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(HomeActivity.this, "服务器异常", 400).show();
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
					// Parsing into a JSONObject first makes a non-object response throw
					// JSONException, which skips body but still reaches the finally block.
					JSONObject jObject = new JSONObject(data);
					String re = jObject.toString();
					if (!re.equals("null")) {
						body = JsonUtil.json2Bean(t.toString(),HomePageBody.class);
				
						// Ad images, the featured image and the message flag are applied only when
						// statusCode is "106".
						if(body.getStatusCode().equals("106")){
							uiHandler.sendEmptyMessage(1);
							// A MsgIsUpdate of "1" marks messages unread and sends message 2 to
							// the main handler; any other value marks them read.
							if (body.getMsgIsUpdate().equals("1")) {
								mApplication.getmainUiHandler().sendEmptyMessage(2);
								mApplication.setMsg_isread(false);
							} else {
								mApplication.setMsg_isread(true);
							}
						}
					}

				} catch (JSONException e){
				} finally {

					// The finally block runs whatever the parse outcome, so after any successful
					// network reply the subject list and the first product page are requested;
					// pageIndex is reset first so initNew starts from page 1. onFailure does not
					// trigger them.
					closeProgressDialog();
					pageIndex =1;
					initList();
					initNew();
				}
			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the first press shows a toast and records the time, and a second press
		// within 2000 ms exits; presses at 0 and 1500 ms exit, presses at 0 and 2500 ms only toast
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(HomeActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				mApplication.exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For screen widths strictly between 400 and 600 the view is sized to three quarters of the
	 * icon bitmap, dividing before multiplying; a 201x150 bitmap gives 150x111 (201/4=50, times 3;
	 * 150/4=37, times 3). Other widths leave the layout untouched.
	 */
	public void setImgWithScreen(ImageView v) {
		int screenwidth = ScreenUtils.getScreenWidth(this);
		if (screenwidth > 400 && screenwidth < 600) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sy_cgzc_icon);
			ViewGroup.LayoutParams mParams = v.getLayoutParams();
			mParams.height = bitmap.getHeight() / 4 * 3;
			mParams.width = bitmap.getWidth() / 4 * 3;
			v.setLayoutParams(mParams);

		}
	}
		/**
		 * Asks the server for the latest version. When it returns a non-empty version that differs
		 * from VERSION, the download URL and status are kept and message 2 opens the dialog. Any
		 * string difference counts, not only a higher number.
		 */
		public void checkupdate(){	
		
			AjaxParams params = new AjaxParams();
			params.put("systemVersion",VERSION);
			params.put("systemType","android");
			FinalHttp fh = new FinalHttp();
			
			fh.post("https://www.marketapp.example/api/mobile/versionUpgrade.php?act=getVersionUpgrade",
					params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
									   String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeProgressDialog();
					Toast.makeText(HomeActivity.this, "获取更新失败", 400).show();
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					  try {
		                    // This local body shadows the field, so the update response never
		                    // replaces the index response.
		                    UpdateBody body = JsonUtil.json2Bean(t.toString(), UpdateBody.class);              
		                    if(body.getStatusCode().equals("106")) {  
		                        if(!body.getVersion().equals("")){
		                            VERSION_SERVER=body.getVersion();
		                            if(!VERSION.equals(VERSION_SERVER)){  
		                            	versionStatus = body.getVersionStatus();
		                                DOWNLOADURL = body.getDownloadUrl();
		                                uiHandler.sendEmptyMessage(2);
		                            }
		                        }
		                    } 
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
				}
			});
						
		}
		
	/**
	 * getPackageInfo throws PackageManager.NameNotFoundException if the lookup fails; onCreate
	 * catches it and leaves VERSION empty.
	 */
	private String getVersionName() throws Exception {  
        PackageManager packageManager = getPackageManager();  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);    
        return packInfo.versionName;  
 }
	/**
	 * Update downloads DOWNLOADURL through UpdateDownloadUtil. Cancel dismisses the dialog and,
	 * when versionStatus is "1", exits the app, so that status leaves no way to keep using the old
	 * version.
	 */
	public void showUpdateDialog(){
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);  
	    alert.setTitle("软件升级")
	    .setMessage("发现新版本,建议立即更新使用.")
	    .setPositiveButton("更新",new  DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	            Toast.makeText(HomeActivity.this, "开始下载", 400).show();
	            UpdateDownloadUtil downloadutil=new UpdateDownloadUtil(HomeActivity.this);
	            downloadutil.downFile(DOWNLOADURL);
	        }
	    }).setNegativeButton("取消",new  DialogInterface.OnClickListener() {  
	        @Override
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();
	            // The literal string "null" is treated the same as a missing status.
	            if(versionStatus!=null&&!versionStatus.equals("null")){  
		    		if(versionStatus.equals("1")){
		    			mApplication.exit();
		    		}
		    	}
	        }
	    });
	    
	    
	    alert.create().show();
	}
	/**
	 * Reports an ad tap by its id; nothing in the UI depends on the response, and failures are
	 * ignored.
	 */
	public void requestPVCOUNT(String adId ) {
		AjaxParams params = new AjaxParams();
		params.put("adId", adId);

		FinalHttp fh = new FinalHttp();
		String locurl = "https://www.marketapp.example/api/mobile/index.php?act=pvCount";
		fh.post(locurl, params,  new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					NothingBody body = JsonUtil.json2Bean(t.toString(), NothingBody.class);				
					if(body.getStatusCode().equals("106")) {  
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Left empty: rows set their own click listeners in the adapter, and header buttons go through
	 * onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {					
		
	}					

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	/**
	 * After a two-second delay, resets paging, empties the product list and reloads everything
	 * through initData. onLoad runs right after the requests are sent, not when they finish, so
	 * the pull indicator closes before new data arrives.
	 */
	@Override
	public void onRefresh() {
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex=1;
				pros.clear();
				mAdapter.notifyDataSetChanged();
				initData();
				onLoad();	
			}
		}, 2 * 1000);
	}

	/**
	 * After two seconds, advances pageIndex and appends the next page through initNew; after the
	 * first load, 2 is sent as start.
	 */
	@Override
	public void onLoadMore() {
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex++;
				initNew();

				onLoad();
			}
		}, 2 * 1000);
	}
	/**
	 * Closes both the refresh header and the load-more footer; called after refresh, after
	 * load-more and when the product list is empty.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

		
	/**
	 * Always requests page 0 with size 10, independent of pageIndex; only the first two subject
	 * entries are used, for the two header images, and total is stored in PAGE_COUNT.
	 */
	public void initList(){
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", "0");
		params.put("pageSize", "10");
		FinalHttp fh = new FinalHttp();
		String homeurl = "https://www.marketapp.example/api/mobile/index.php?act=newInSuppliers";
		fh.post(homeurl, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(HomeActivity.this, "服务器异常", 400).show();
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
					JSONObject jObject = new JSONObject(data);
					String re = jObject.toString();
					if (!re.equals("null")) {
						listbody = JsonUtil.json2Bean(t.toString(),HomeListBody.class);
						if(listbody.getStatusCode().equals("106")){
							
							PAGE_COUNT =Integer.valueOf(listbody.getTotal());
							String url1 = listbody.getSubjectDetail().get(0).getSubjectUrl();
							String url2 = listbody.getSubjectDetail().get(1).getSubjectUrl();
							fb.display(new_locat_img1, url1);
							fb.display(new_locat_img2, url2);
						}
					}

				} catch (JSONException e){
				} finally {
					
					closeProgressDialog();
				}
			}
		});
	}
	/**
	 * Requests ten products starting at pageIndex and appends them to pros, so results accumulate
	 * across pages until a refresh clears the list.
	 */
	private void initNew(){
		AjaxParams params = new AjaxParams();  
		params.put("start", pageIndex+"");
		params.put("count", "10");
		params.put("agencyId", "1");
		FinalHttp fh = new FinalHttp();
		
		fh.post("https://www.marketapp.example/api/pad/product.php?act=list",
				params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
			}
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("", ""); 
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				try { 	
					JSONObject jobject=new JSONObject(t.toString());
						JSONArray array = jobject.getJSONArray("productData");		
					for ( int i = 0;i < array.length();i++){		
						JSONObject obj =array.getJSONObject(i);			
						ProductDataEntity pro = JsonUtil.json2Bean(obj.toString(),ProductDataEntity.class);		
						pros.add(pro);
					}
						// The check is on the whole accumulated list, so a later empty page keeps
						// the earlier products and shows no toast.
						if(pros.size() == 0) {
	            			uiHandler.sendEmptyMessage(5);
	            			onLoad();
	            		} else {
							mAdapter.notifyDataSetChanged();
	            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
}
	/**
	 * Umeng page and session tracking are paired: onPageStart and onResume here, onPageEnd and
	 * onPause in onPause, under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}

	private class UIHandler extends Handler{  

		@Override
		public void handleMessage(Message msg) {  
			switch(msg.what){
				case 1:
					if(body != null){ 
						// At most five ads are shown because only five views exist; 7 ads load the
						// first 5, while 3 ads fill views 0 to 2 and leave 3 and 4 blank.
						int loopSize = body.getAdDetail().size() >= 5? 5 : body.getAdDetail().size();
						for(int i = 0;i < loopSize;i++){ 
							fb.display(listViews.get(i), body.getAdDetail().get(i).getAdUrl()); 
						}
						fb.display(today_img, body.getSelectUrl());
					}
					break; 
				case 2:
					showUpdateDialog();
					break; 
				case 5:
					showToast("没有更多数据", 400);
					break;
				default:
					break;
			}
		}
	}
	
}
