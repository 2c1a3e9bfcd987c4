/*
 * Shows one product's details and lets the user add it to a cart, kept in a local database when
 * there is no user id and on the server otherwise. onResume restores the cart badge and, through
 * initData, posts a details request. Every post made by requestServer comes back as a Message
 * whose what field is the action number: 0 is the cart list, 1 details, 2 add result, 3 region and
 * 4 freight. mHandler routes each one to its parser. The details reply fills two sets of views and
 * then starts a cart-count refresh, and a server-side add ends in the same refresh. Fields such as
 * brandId, addCartCount, suppliersRegionId and mCommodityDetails carry state between these
 * asynchronous steps, so sharing, adding and collecting only work once the details have arrived.
 */
package com.drarevio.activity.dayboutique;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.event.EventDetailsActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.common.util.CallModule;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.PreferencesUtils;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.CommodityDetails;
import com.drarevio.entity.CommodityDetailsImages;
import com.drarevio.entity.FreightPrice;
import com.drarevio.entity.GoodsList;
import com.drarevio.entity.NothingBody;
import com.drarevio.entity.Purchase;
import com.drarevio.entity.PurchaseGls;
import com.drarevio.entity.ShoppingCart;
import com.drarevio.view.AddOrderDialog;
import com.drarevio.view.MyImgScroll;
import com.drarevio.view.SettingPopupWindow;
import com.drarevio.view.ZpShare;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日精品
 */
public class BoutiqueMainActivity extends BaseActivity {
	private RelativeLayout title_right_lay;
	private Button title_left_btn;
	private TextView title_center;
	private TextView title_right;
	private Button btn_phone;
	private Button btn_lockhuo, btn_add_shoppingcart, btn_go_shoppingcart;
	private LinearLayout ll_root;
	private RelativeLayout rl_head;
	private RelativeLayout rl_go_shoppingcart;
	private RelativeLayout rl_not_data;
	private RelativeLayout rl_address_dep;
	private FinalHttp mFinalHttp;

	// 控件
	private TextView tv_phone_number;// 电话号码
	private TextView tv_count = null;// 购物车数量
	private TextView tv_address_province;// 配送地址所在省
	private TextView tv_company_name;// 公司名称
	private TextView tv_commodity_address;// 商品地址
	private TextView tv_electronic_commerce;// 经营类型
	private TextView tv_shang_number;// 商家编号
	private TextView tv_hangye_dep;// 行业
	private TextView tv_address;// 地址
	private TextView tv_unit;// 计量单位
	private TextView tv_commodity_name, tv_commodity_price_dep,
			tv_commodity_price, tv_price_number, tv_min_number,
			tv_inventory_number, tv_cost_number,tv_inventory_number_unit;
	private RelativeLayout rl_bottom;
	private TextView tv_reservation_num;

	private CallModule callModule;

	/**
	 * Parsed details reply, set in getCommodityDetails. Share, add-to-cart and badge logic read
	 * it, so it stays null until the action 1 reply has been handled.
	 */
	private CommodityDetails mCommodityDetails;
	/**
	 * Taken from the details reply on the HTTP callback, before the Handler runs. The add dialog
	 * goes ahead only when this is non-null and non-empty.
	 */
	private String suppliersRegionId;
	/**
	 * Reusable list of items sent to the server cart as JSON. It is cleared before each fill and
	 * created anew by initData.
	 */
	private List<GoodsList> mGoodsList;
	/**
	 * Quantity text typed into the add dialog. It stays a String and is parsed only when totals
	 * are summed, so non-numeric input fails at that point.
	 */
	private String addCartCount;
	/**
	 * URL of the first product image, or empty when there are none; it is handed to the add
	 * dialog.
	 */
	private String firstpicurl;
	private ImageView iv_logo;
	/** 品牌Id */
	private String brandId = "";
	/**
	 * Local cart store, used for adds made while no user id is set and for the badge count in that
	 * case.
	 */
	private ShoppingCartDao dao;
	private String firstCLogo;// 购物车第一张图片
	private List<View> mVpData;
	private FinalBitmap fb;
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	/** 选择地区条目Id */
	private String provinceId = "";
	/**
	 * Set in onActivityResult and cleared in onStop. onActivityResult runs before onResume, so
	 * coming back from a started activity with a result skips initData on that resume.
	 */
	private boolean mRequestCode;
	private SettingPopupWindow menuWindow;
	/**
	 * Current favourite state. It is seeded from the details reply and flipped only after the
	 * server confirms a toggle.
	 */
	private boolean isCollect = false;

	// 新布局
	private TextView tv_hdj_number; // 活动价
	private TextView tv_hdj; // 价格:
	private TextView pf; // 各种价
	private TextView sc; // 各种价
	private TextView kc_number; // 库存数量
	private TextView spxq_val; // 商品详情各种数据
	private TextView gs_name; // 公司
	private TextView address; // 地址
	/**
	 * Company phone taken from the details reply; the phone icon dials it only when it is
	 * non-empty.
	 */
	private String companyTel = "";
	private ImageView phonebtn;
	private NothingBody nothingbody;
	/**
	 * Detail text fetched by getAgencyInfo. Because it is a field, a value from an earlier call is
	 * still used when a later reply's status is not "106".
	 */
	private String addDetail;
	private ImageButton collect;
	private LinearLayout imglay;
	private ImageView comimgone;// 荣誉
	private ImageView comimgteng;// 荣誉
	private ImageView comimgtrue;// 荣誉
	private RelativeLayout topPriceLay;
	private LinearLayout topdot1;// 颜色
	private LinearLayout topdot2;// 颜色
	private LinearLayout topdot3;// 颜色
	private TextView topprice1;// 价格
	private TextView topprice2;// 价格
	private TextView topprice3;// 价格
	private TextView topcount1;// 量
	private TextView topcount2;// 量
	private TextView topcount3;// 量
	
	/**
	 * Read from the intent in initData. "1" and "2" choose special titles and hide the tier price
	 * strip, null gives the generic title and price layout, and any other value leaves the title
	 * as it is.
	 */
	private String BoutiqueMainFlag = "0"; //区分首页几个按钮
	/**
	 * Only binds views here; loading data waits for onResume, which runs after this on every
	 * start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_boutique);
		initView();
	}

	/**
	 * userId is reloaded from the application on every resume, so a login made in another screen
	 * takes effect here. The badge is then restored, and details are loaded unless a result was
	 * just delivered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		userId = mApplication.getUserInfo().getUserId() == null ? ""
				: mApplication.getUserInfo().getUserId();
		setComdtyNum();
		if (!mRequestCode) {
			initData();
		}
	}

	/** 假小绿点数量 */
	private void setComdtyNum() {
		try {
			// The goods count stored in the user info, written by getPurchaseList, gives the badge
			// a value before any network reply.
			if (mApplication.getUserInfo().getGoodsCount() != null && !"".equals(mApplication.getUserInfo().getGoodsCount())) {
				int count = Integer.parseInt(mApplication.getUserInfo().getGoodsCount());// 本地存储的数量
				setNum(count);
			}
			// The preference holds "brandId,count". For example "42,3" on the page for brand 42
			// sets goodsCount to "3", while "42,0" or another brand's id clears it to null.
			String newCommodityNum = PreferencesUtils.getString(this,
					"newCommodityNum");
			if (!TextUtils.isEmpty(newCommodityNum)) {
				String[] keyVal = newCommodityNum.split(",");
				if (getIntent().getStringExtra("brandId").equals(keyVal[0])
						&& !keyVal[1].equals("0")) {
					mCommodityDetails.setGoodsCount(keyVal[1]);
					return;
				}
				mCommodityDetails.setGoodsCount(null);
			}
		} catch (Exception e) {
		} finally {
			// Any exception in this method is swallowed, and this finally block clears the
			// preference in every case, so a stored value is used at most once.
			PreferencesUtils.putString(this, "newCommodityNum", null);
		}
	}

	/**
	 * Finds all views, sends their clicks to this activity's onClick, and creates the image
	 * loader, HTTP client and cart DAO that later methods use.
	 */
	@Override
	public void initView() {
		initNewView();
		callModule = new CallModule();
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		WindowManager wm = (WindowManager) this
		.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Sets the header height to the screen width so the image pager is square; a 1080 px wide
		// screen gives a 1080 px tall header.
		int width = display.getWidth();
		android.view.ViewGroup.LayoutParams lp = rl_head.getLayoutParams();
		lp.height =width;
		rl_head.setLayoutParams(lp);
		rl_go_shoppingcart = (RelativeLayout) findViewById(R.id.rl_go_shoppingcart);
		rl_not_data = (RelativeLayout) findViewById(R.id.rl_not_data);
		rl_address_dep = (RelativeLayout) findViewById(R.id.rl_address_dep);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		title_left_btn = (Button) findViewById(R.id.title_left_btn);

		btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_add_shoppingcart = (Button) findViewById(R.id.btn_add_shoppingcart);
		btn_go_shoppingcart = (Button) findViewById(R.id.btn_go_shoppingcart);
		btn_lockhuo = (Button) findViewById(R.id.btn_lockhuo);

		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		// 设置右上角共享
		title_right.setBackgroundResource(R.drawable.brandshare_btn);
		title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
		title_right_lay.setOnClickListener(this);

		tv_count = (TextView) findViewById(R.id.tv_count);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		tv_commodity_price = (TextView) findViewById(R.id.tv_commodity_price);
		tv_price_number = (TextView) findViewById(R.id.tv_price_number);
		tv_min_number = (TextView) findViewById(R.id.tv_min_number);
		tv_inventory_number = (TextView) findViewById(R.id.tv_inventory_number);
		tv_address_province = (TextView) findViewById(R.id.tv_address_province);
		tv_cost_number = (TextView) findViewById(R.id.tv_cost_number);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_commodity_address = (TextView) findViewById(R.id.tv_commodity_address);
		tv_electronic_commerce = (TextView) findViewById(R.id.tv_electronic_commerce);
		tv_shang_number = (TextView) findViewById(R.id.tv_shang_number);
		tv_hangye_dep = (TextView) findViewById(R.id.tv_hangye_dep);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_inventory_number_unit = (TextView) findViewById(R.id.tv_inventory_number_unit);
		tv_commodity_price_dep = (TextView) findViewById(R.id.tv_commodity_price_dep);
		tv_reservation_num = (TextView) findViewById(R.id.tv_reservation_num);
		title_left_btn.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_add_shoppingcart.setOnClickListener(this);
		btn_go_shoppingcart.setOnClickListener(this);
		rl_go_shoppingcart.setOnClickListener(this);
		btn_lockhuo.setOnClickListener(this);
		rl_address_dep.setOnClickListener(this);
		fb = FinalBitmap.create(this);
		mFinalHttp = new FinalHttp();
		// configTimeout is inherited. Only this client gets it; getAgencyInfo and initCollect
		// build their own FinalHttp.
		mFinalHttp.configTimeout(configTimeout);
		dao = new ShoppingCartDao(this);
	}

	/** 获取RequestString商品详情 */
	private void setViewData(CommodityDetails mDetails) {
		// firstpicurl and firstCLogo both get the first image URL, or an empty string when the
		// list is empty. The pager is built only when at least one image exists.
		List<CommodityDetailsImages> tempUrlArray = mDetails.getUrlArray();
		firstpicurl = tempUrlArray.size() > 0 ? tempUrlArray.get(0).getUrl()
				: "";
		// 绑定图片
		if (tempUrlArray.size() != 0) {
			fb.configLoadingImage(R.drawable.mrt_280_192);
			fb.display(iv_logo, tempUrlArray.get(0).getUrl());
			// 图片模板数据
			InitViewPager(tempUrlArray);
		}
		firstCLogo = tempUrlArray.size() > 0 ? tempUrlArray.get(0).getUrl()
				: "";
		// 绑定控件数据
		if (!mDetails.getActivityId().equals("")) {
			tv_commodity_price_dep.setText("活动价：");
			tv_commodity_price.setText(mDetails.getActivityPrice());
		} else {
			tv_commodity_price.setText(mDetails.getMinPrice());
		}
		tv_commodity_name.setText(mDetails.getBrandTitle());
		tv_price_number.setText(mDetails.getBrandPrice());
		// These TextViews also act as data sources. add(), addShoppingCart and the dialog's stock
		// check read their text back, and the inventory text is parsed as an int, so they must
		// hold the raw values set here.
		tv_min_number.setText(mDetails.getOrder());
		tv_inventory_number.setText(mDetails.getStock());
		tv_company_name.setText(mDetails.getCompanyName());
		tv_commodity_address.setText(mDetails.getSuppliersAddress());
		tv_electronic_commerce.setText(mDetails.getBaseName());
		tv_shang_number.setText(mDetails.getSellerNum());
		tv_hangye_dep.setText(mDetails.getIndustryType());
		tv_phone_number.setText(mDetails.getPhone());
		tv_address.setText(mDetails.getAgencyAddress());
		tv_unit.setText(mDetails.getUnit());
		tv_inventory_number_unit.setText(mDetails.getUnit());
		// For example, a deposit percentage of 30 shows "预订30%".
		tv_reservation_num.setText("预订" + mDetails.getDepositPercentage() + "%");
	}

	/**
	 * Badge rule: above 99 shows "99+" on a round background, 0 hides the badge, and any other
	 * value, for example 7, is shown as is.
	 */
	private void setNum(int count) {
		if (count > 99) {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("99+");
			tv_count.setBackgroundResource(R.drawable.round_num);
		} else if (count == 0) {
			tv_count.setVisibility(View.GONE);
		} else {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText(count + "");
		}
	}

	/**
	 * Handles every click registered in initView and initNewView. One Intent is created up front,
	 * and only the cart branches use it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// Sharing reads the title from mCommodityDetails, so the details reply must have been
		// handled before this is tapped.
		case R.id.title_right_lay:
			ZpShare zs = new ZpShare();
			zs.setTitle(mCommodityDetails.getBrandTitle());
			zs.setIntroduction("我在好单品发现的，正品、超值，棒棒哒！");
			menuWindow = new SettingPopupWindow(BoutiqueMainActivity.this,zs);
			menuWindow.showAtLocation((View) findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Opens the province picker with request code 100. The progress dialog shown here is
		// closed in onActivityResult.
		case R.id.rl_address_dep:
			showProgressDialog(null, "获取数据中……");
			intent.setClass(this, ProvinceDdialogActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.phonebtn:
			// 需要电话
			if (!companyTel.equals("")) {
				startActivity(callModule.CallNumber(companyTel));
			}
			break;
		case R.id.btn_phone:
			// 需要电话 打电话
			int absent = 1;
			if (absent == 1) {
				showToast("请确认sim卡是否插入或者sim卡暂时不可用！", 2000);
				break;
			}
			startActivity(callModule.CallNumber(tv_phone_number.getText()
					.toString()));
			break;
		// Uses the agency id from the loaded details to fetch extra detail text and open the event
		// page.
		case R.id.btn_lockhuo:
			//锁货单品去活动单品详情
			getAgencyInfo(mCommodityDetails.getAgency_id());
			break;
		// Passes the userId current at click time. The dialog keeps it and uses it to choose local
		// or server storage.
		case R.id.btn_add_shoppingcart:
			// 添加到购物车
			showAddOrderDialog(userId);
			break;
		case R.id.collect:
			initCollect();
			break;
		// The cart bar and the cart button share one path through addCart.
		case R.id.rl_go_shoppingcart:
			addCart(intent);
			break;
		case R.id.btn_go_shoppingcart:
			// 跳转到购物车
			addCart(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * A non-empty userId opens the cart directly. Otherwise login opens with request code 3000,
	 * and onActivityResult opens the cart only when login returns data.
	 */
	private void addCart(Intent intent) {
		if (null != userId && !userId.equals("")) {
			intent.setClass(this, ProcurementCartActivity.class);
			intent.putExtra("isExit", false);
			startActivity(intent);
		} else {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("intent_flag", "0");
			startActivityForResult(intent, 3000);
		}
	}

	/** 合并商品 */
	private void mergeCommodity() {
		// Turns each local row the DAO returns for this user id into a GoodsList, with cid as
		// brandId and number as num. When there is at least one, they are posted as one JSON array
		// under action 2, and CommoditySynchronizedServer handles the reply.
		List<ShoppingCart> listByUidNull = dao.getDatasByUseridIsnull(userId);
		mGoodsList.clear();
		for (int i = 0; i < listByUidNull.size(); i++) {
			GoodsList goodsList = new GoodsList();
			goodsList.setBrandId(listByUidNull.get(i).getCid());
			goodsList.setNum(listByUidNull.get(i).getNumber());
			mGoodsList.add(goodsList);
		}
		if (mGoodsList.size() > 0) {
			String json = JsonUtil.bean2Json(mGoodsList);
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("goodsList", json);
			requestServer("https://www.goods-shop.example/api/mobile/purchase.php?act=add",params, 2);
		}
	}

	/**
	 * 添加到购物车
	 */
	private void addShoppingCart() {
		try {
			// 第一次加入不能判断数据库先修改数量再 查看数据库里面的任务
			ShoppingCart mShoppingCart = dao.getItemById(userId, brandId);
			if (null != mShoppingCart) {
				int newNumber = Integer.parseInt(mShoppingCart.getNumber()) + Integer.parseInt(addCartCount);
				String inNumber = tv_inventory_number.getText().toString();
				// The stock comes from the TextView text. Non-numeric text, like a non-numeric
				// addCartCount, throws here and is swallowed by the empty catch, leaving the cart
				// unchanged.
				int inventoryNumber = Integer.parseInt(inNumber);
				if (newNumber > inventoryNumber) {
					showToast("库存不足", 2000);
				} else {
					updateNumber(newNumber + "");
				}
			} else {
				// A product not yet stored is inserted with the typed amount and no stock check.
				add();
			}
			// Whatever happened above, the badge is recomputed from the DAO's total for this user.
			int result = dao.getSumNum(userId);
			setNum(result);
		} catch (Exception e) {
		}
	}

	/** 返回购物车同步 */
	private void CommoditySynchronizedServer(String result) {
		// Handles the server add reply. On status "106" the page's own count becomes the typed
		// amount, or the old count plus it; for example "2" and "3" give "5". The dialog's next
		// stock check uses this count.
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("statusCode").equals("106")) {
					if (TextUtils.isEmpty(mCommodityDetails.getGoodsCount())) {
						mCommodityDetails.setGoodsCount(addCartCount);
					} else {
						int count = Integer.parseInt(mCommodityDetails
								.getGoodsCount())
								+ Integer.parseInt(addCartCount);

						mCommodityDetails.setGoodsCount(count + "");
					}

					// Requests the server cart list again under action 0, and getPurchaseList then
					// updates the badge.
					AjaxParams params = new AjaxParams();
					params.put("userId", userId);
					params.put("code", "0000000000");
					// 重新获取本地数据
					requestServer("https://www.goods-shop.example/api/mobile/"
							+ "purchase.php?act=list", params, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a cart row from the text now shown on screen, so it depends on setViewData having
	 * run. The date is the current time in milliseconds. The badge is refreshed only when the DAO
	 * reports a positive result; otherwise 0 is returned.
	 */
	private int add() {
		int count = 0;
		ShoppingCart model = new ShoppingCart();
		model.setUser_id(userId);
		model.setCid(brandId);
		model.setLogo("http://www.goods-shop.example/" + firstCLogo);
		model.setName(tv_commodity_name.getText().toString());
		model.setNumber(addCartCount);
		model.setMinNumber(tv_min_number.getText().toString());
		model.setPrice(tv_commodity_price.getText().toString());
		model.setBrandPrice(tv_price_number.getText().toString());
		model.setStock(tv_inventory_number.getText().toString());
		model.setDate(String.valueOf(new Date().getTime()));
		int result = dao.add(model);
		if (result > 0) {
			count = dao.getSumNum(userId);
			setNum(count);
		}
		return count;
	}

	/**
	 * Sends a model with only user id, cid, the new number and a fresh time to the DAO's
	 * updateNumber, and returns its result.
	 */
	private int updateNumber(String newNumber) {
		ShoppingCart model = new ShoppingCart();
		model.setUser_id(userId);
		model.setCid(brandId);
		model.setNumber(newNumber);
		model.setDate(String.valueOf(new Date().getTime()));
		return dao.updateNumber(model);
	}

	/**
	 * Request code 100 is used both by the province picker and by the image viewer started from
	 * the pager. This branch runs whenever either one returns data. A missing extra becomes the
	 * text "null" through String.valueOf.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			tv_address_province.setText(String.valueOf(data
					.getStringExtra("address")));
			provinceId = String.valueOf(data.getStringExtra("provinceId"));
			AjaxParams params = new AjaxParams();
			// The goods id is sent as a one-element bracketed list, for example brandId 42 becomes
			// "[42]". The freight reply is handled as action 4.
			params.put("goodsId", "[" + brandId + "]");
			params.put("regionId", provinceId);
			/** 获取订单运费 */
			requestServer("https://www.goods-shop.example/api/mobile/"
					+ "goods.php?act=get_freight", params, 4);
		} else if (requestCode == 3000 && data != null) {
			Intent intent = new Intent(this, ProcurementCartActivity.class);
			intent.putExtra("isExit", false);
			startActivity(intent);
		}
		// Set after any result so the next onResume skips reloading. The dialog opened for the
		// picker is closed here too.
		mRequestCode = true;
		closeProgressDialog();
	}

	/**
	 * brandId starts as an empty string, so the first call always loads. Later calls reload only
	 * when the intent carries a different id, although mGoodsList is re-created every time.
	 */
	@Override
	public void initData() {
		mGoodsList = new ArrayList<GoodsList>();
		String bId = getIntent().getStringExtra("brandId");
		BoutiqueMainFlag = getIntent().getStringExtra("BoutiqueMainFlag");
		if (!brandId.equals(bId)) {
			brandId = bId;
			// Without a product id there is nothing to show, so the page closes.
			if (TextUtils.isEmpty(brandId)) {
				finish();
			} else {
				// 从网络获取数据
				PreferencesUtils.putString(this, "brandId", brandId);
				AjaxParams params = new AjaxParams();
				params.put("goodsId", brandId);
				// Guests are sent as user "0"; the reply's isCollect and goodsCount depend on this
				// id.
				params.put("userId", TextUtils.isEmpty(userId) ? "0" : userId);
				requestServer("https://www.goods-shop.example/api/mobile/" + "goods.php?act=info",
						params, 1);
			}
		}
	}

	// 模板
	private void InitViewPager(final List<CommodityDetailsImages> urlArray) {
		// Builds at most five pager pages; eight images give five pages. Every page opens the
		// viewer with the whole list as JSON, not only the first five.
		mVpData = new ArrayList<View>();
		int size;
		if (urlArray.size() > 5) {
			size = 5;
		} else {
			size = urlArray.size();
		}
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			/** 点击事件 */
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BoutiqueMainActivity.this,
							CommodityImagesActivity.class);
					intent.putExtra("json", JsonUtil.list2Json(urlArray));
					startActivityForResult(intent, 100);
				}
			});
			String imageUrl = urlArray.get(i).getUrl();
			// The tag holds the URL shown by this ImageView.
			imageView.setTag(imageUrl);
			// 解决图片拉伸不全
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			fb.configLoadingImage(R.drawable.h_home_zwtnew_nor);
			fb.display(imageView, imageUrl);
			mVpData.add(imageView);
		}
		rl_head.setVisibility(View.VISIBLE);
		// The pager and its dot row come from the layout. They are started with the page views,
		// 4000, the dot item layout and the focused and normal dot drawables.
		myPager = (MyImgScroll) findViewById(R.id.daybou_vp);
		ovalLayout = (LinearLayout) findViewById(R.id.daybou_ll);
		/** 设置圆点 */
		myPager.start(this, mVpData, 4000, ovalLayout, R.layout.ad_bottom_item,
				R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
	}

	/** 获取商品详情 */
	private void getCommodityDetails(String result) {
		// On status "106" the page, bottom bar and both view sets are shown; any other status
		// shows the no-data overlay. The badge step below runs in both cases.
		if (!TextUtils.isEmpty(result)) {
			mCommodityDetails = JsonUtil.json2Bean(result, CommodityDetails.class);
			if (mCommodityDetails.getStatusCode().equals("106")) {
				ll_root.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.VISIBLE);
				rl_not_data.setVisibility(View.GONE);
				setViewDataNew(mCommodityDetails);
				setViewData(mCommodityDetails);
			} else {
				rl_not_data.setVisibility(View.VISIBLE);
			}
		}
		// Without a user id the badge is the local DAO total. With one, the server cart list is
		// fetched under action 0.
		if (TextUtils.isEmpty(userId)) {
			int count = dao.getSumNum(userId);
			setNum(count);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("code", "0000000000");
			// 重新获取本地数据
			requestServer("https://www.goods-shop.example/api/mobile/" + "purchase.php?act=list",
					params, 0);
		}
	}

	/** 获取购物车列表 */
	private void getPurchaseList(String json) {
		// The badge shows how many entries the server list holds, not the sum of their quantities;
		// two products with 5 and 3 units show 2. The value is also saved on the user info, so
		// setComdtyNum can restore it.
		if (!TextUtils.isEmpty(json)) {
			Purchase model = JsonUtil.json2Bean(json, Purchase.class);
			if (model.getStatusCode().equals("106")) {
				List<PurchaseGls> list = model.getGoodsList();
				mApplication.getUserInfo().setGoodsCount(list.size() + "");
				setNum(list.size());
			}else{
				setNum(0);
			}
		}
	}

	/**
	 * Reads regionId from a status "106" reply and asks for freight to that region with the same
	 * bracketed goods id used after the province picker.
	 */
	private void getProvinceId(String json) {
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject.getString("statusCode").equals("106")) {
					AjaxParams params = new AjaxParams();
					params.put("goodsId", "[" + brandId + "]");
					params.put("regionId", jsonObject.getString("regionId"));
					/** 获取订单运费 */
					requestServer("https://www.goods-shop.example/api/mobile/"
							+ "goods.php?act=get_freight", params, 4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 获取订单运费 */
	private void getFreight(String json) {
		// Shows the freight on status "106" and "0" for any other status.
		FreightPrice model = JsonUtil.json2Bean(json, FreightPrice.class);
		if (model.getStatusCode().equals("106")) {
			tv_cost_number.setText(model.getFreight());
		} else {
			tv_cost_number.setText("0");
		}
	}

	/** 网络请求 */
	private void requestServer(final String url, final AjaxParams params,
			final int action) {
		// Every post in this method goes through the same client and callback. The action number
		// becomes the Message what, so parsing runs in mHandler rather than on this callback.
		mFinalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showToast("服务器异常", 1000);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Actions 0 and 2 run quietly in the background. Every other action shows the
				// progress dialog, which onSuccess or onFailure closes.
				if (action != 2 && action != 0) {
					//加入购物车时 不加载对话框  提高用户体验
					showProgressDialog(null, "获取数据中……");
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				// An empty body posts no message, but the dialog is still closed below.
				if (!TextUtils.isEmpty(result)) {
					Message msg = new Message();
					switch (action) {
					case 0:
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					case 1:
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Read here, before the Handler parses the full reply, so the add
							// dialog can check it. If parsing fails, the previous value stays.
							suppliersRegionId = jsonObject
									.getString("suppliersRegionId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					case 2:
						msg.what = 2;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					case 3:
						msg.what = 3;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					case 4:
						msg.what = 4;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					default:
						break;
					}
				}
				closeProgressDialog();
			}
		});
	}

	/** Handler处理 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String result = (String) msg.obj;
				switch (msg.what) {
				case 0:
					getPurchaseList(result);
					break;
				case 1:
					getCommodityDetails(result);
					break;
				case 2:
					CommoditySynchronizedServer(result);
					break;
				case 3:
					getProvinceId(result);
					break;
				case 4:
					getFreight(result);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				rl_not_data.setVisibility(View.VISIBLE);
			}
		}
	};

	/** 设置动画 */
	private Animation getSet() {
		// Combines the move and the fade into one set. It lasts 1000 ms and keeps its final state,
		// and it is played on iv_logo when an item is added.
		int duration = 1000;
		AnimationSet anim = new AnimationSet(false);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.addAnimation(getTranslate());
		anim.addAnimation(getAlpha());
		return anim;
	}

	/** 正移动画 */
	private Animation getTranslate() {
		// Moves the view right by the screen width plus 50 and down by the screen height minus
		// 122. On a 1080×1920 screen that is 1130 and 1798 px, with accelerating speed.
		int width = ScreenUtils.getScreenWidth(this);// 屏幕宽度
		int height = ScreenUtils.getScreenHeight(this) - 122;// 屏幕高方法
		TranslateAnimation anim = new TranslateAnimation(0,
				Float.parseFloat(String.valueOf(width + 50)), 0,
				Float.parseFloat(String.valueOf(height)));
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setInterpolator(this, android.R.anim.accelerate_interpolator);
		return anim;
	}

	/** 设置透明度 */
	private Animation getAlpha() {
		// A repeat count of -1 equals Animation.INFINITE, so this fade keeps repeating inside the
		// set.
		AlphaAnimation anim = new AlphaAnimation(5, 0);
		anim.setDuration(1000);
		anim.setRepeatCount(-1);
		anim.setFillAfter(true);
		return anim;
	}

	// 缩放小动画
	private Animation scaleSmallAnim() {
		// Shrinks from twice the size to nothing around the view's centre over 1000 ms.
		Animation anim = new ScaleAnimation(2.0f, 0.0f, 2.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		return anim;
	}

	@Override
	protected void onStop() {
		// Clears the flag so a later resume that does not follow a result goes through initData
		// again; initData still reloads only when brandId has changed.
		closeProgressDialog();
		super.onStop();
		mRequestCode = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情"); // 保持 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	
	/**
	 * Uses a client of its own without the configured timeout. A reply with status "106" stores
	 * addDetail. Empty or missing detail gives a toast; otherwise the event page opens with
	 * pagetype "1". The dialog closes in finally, even when parsing fails.
	 */
	public void  getAgencyInfo(String agencyId) {
		AjaxParams params = new AjaxParams();
		params.put("agencyId", agencyId);
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.goods-shop.example/api/mobile/" + "index.php?act=getAgencyInfo", params,new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(BoutiqueMainActivity.this, "服务器异常",400).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						String data = t.toString();
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (jsonObject.getString("statusCode").equals("106")) {
								addDetail = jsonObject.getString("addDetail");
								System.out.println(addDetail);
							}
							if(null==addDetail||"".equals(addDetail)){
								showToast("无更多详情", 2000);// 没有数据
							}else{
								Intent intent = new Intent();
								intent.setClass(BoutiqueMainActivity.this, EventDetailsActivity.class);
								intent.putExtra("pagetype", "1");
								intent.putExtra("addDetail", addDetail);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							closeProgressDialog();
						}
					}
				});
	}

	/**
	 * Sends the opposite of the current state: "0" when already collected and "1" otherwise.
	 * isCollect and the icon change only after a status "106" reply.
	 */
	public void initCollect() {
		AjaxParams params = new AjaxParams();
		params.put("brandId", brandId);
		if (isCollect) {
			params.put("isCollect", "0");
		} else {
			params.put("isCollect", "1");
		}
		// Only a null user id counts as logged out here; an empty string is still sent as userId.
		if (mApplication.getUserInfo().getUserId() != null) {

			params.put("userId", mApplication.getUserInfo().getUserId());
			FinalHttp fh = new FinalHttp();
			fh.post("https://www.goods-shop.example/api/mobile/" + "users.php?act=collect", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							closeProgressDialog();
							Toast.makeText(BoutiqueMainActivity.this, "服务器异常",
									400).show();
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
								JSONObject jsonObject = new JSONObject(data);
								if (!jsonObject.equals("null")) {
									nothingbody = JsonUtil.json2Bean(t.toString(),
											NothingBody.class);
									if (nothingbody.getStatusCode().equals(
											"106")) {
										if (isCollect) {
											isCollect = false;
											collect.setBackgroundResource(R.drawable.c_tool_collect_icon);
											showToast("取消收藏成功", 2000);
										} else {
											isCollect = true;
											collect.setBackgroundResource(R.drawable.c_tool_collectpress_icon);
											showToast("收藏成功", 2000);
										}
									}
								}
							} catch (JSONException e) {
							} finally {
								closeProgressDialog();
							}
						}
					});
		} else {
			// Login is started without a result, so nothing is retried after the user logs in.
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("intent_flag", "0");
			startActivity(intent);
		}
	}
	
	/**
	 * Binds the second set of detail views. Paint.setFlags replaces the paint's whole flag set, so
	 * the two old-price views draw with strike-through only.
	 */
	public void initNewView() {
		pf = (TextView) findViewById(R.id.pf);
		sc = (TextView) findViewById(R.id.sc);
		pf.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		sc.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_hdj = (TextView) findViewById(R.id.tv_hdj);
		tv_hdj_number = (TextView) findViewById(R.id.tv_hdj_number);
		kc_number = (TextView) findViewById(R.id.kc_number);
		spxq_val = (TextView) findViewById(R.id.spxq_val);
		gs_name = (TextView) findViewById(R.id.gs_name);
		address = (TextView) findViewById(R.id.address);
		phonebtn = (ImageView) findViewById(R.id.phonebtn);
		comimgone = (ImageView) findViewById(R.id.comimgone);
		comimgteng = (ImageView) findViewById(R.id.comimgteng);
		comimgtrue = (ImageView) findViewById(R.id.comimgtrue);
		collect = (ImageButton) findViewById(R.id.collect);
		imglay = (LinearLayout) findViewById(R.id.imglay);

		topPriceLay = (RelativeLayout) findViewById(R.id.topPriceLay);
		topdot1 = (LinearLayout) findViewById(R.id.topdot1);
		topdot2 = (LinearLayout) findViewById(R.id.topdot2);
		topdot3 = (LinearLayout) findViewById(R.id.topdot3);
		topprice1 = (TextView) findViewById(R.id.topprice1);
		topprice2 = (TextView) findViewById(R.id.topprice2);
		topprice3 = (TextView) findViewById(R.id.topprice3);
		topcount1 = (TextView) findViewById(R.id.topcount1);
		topcount2 = (TextView) findViewById(R.id.topcount2);
		topcount3 = (TextView) findViewById(R.id.topcount3);
		phonebtn.setOnClickListener(this);
		collect.setOnClickListener(this);
	}
	
	/** 获取RequestString新获取商品详情 */
	private void setViewDataNew(CommodityDetails mDetails) {
		// The activity price text is set only when an activity id exists; otherwise the view keeps
		// its layout text.
		if (!mDetails.getActivityId().equals("")) {
			tv_hdj_number.setText("￥" + mDetails.getActivityPrice());
		} 
		// Freight is reset to "0" only when there is no saved address, and the fallback region
		// text is shown in that case.
		if (mApplication.getMy_adress() != null) {
			tv_address_province.setText(mApplication.getMy_adress());
		} else {
			tv_address_province.setText("北京市"+">"+"北京市"+">"+"东城区");
			tv_cost_number.setText("0");
		}
		pf.setText("批发价：￥" + mDetails.getWholesalePrice());
		sc.setText("市场价：￥" + mDetails.getMarketPrice());
		// A null flag also moves the market price into pf, hides sc and, when there is no activity
		// price, moves the wholesale price into tv_hdj.
		if (BoutiqueMainFlag != null) {
			if (BoutiqueMainFlag.equals("1")) {
				title_center.setText("今日好货");
				topPriceLay.setVisibility(View.GONE);
			} else if(BoutiqueMainFlag.equals("2")){
				title_center.setText("明日预告");
				topPriceLay.setVisibility(View.GONE);
			}
		} else {
			title_center.setText("商品详情");
			sc.setVisibility(View.GONE);
			pf.setText("市场价：￥" + mDetails.getMarketPrice());
			if (mDetails.getActivityPrice().equals("")) {
				tv_hdj_number.setVisibility(View.GONE);
				tv_hdj.setText("批发价：￥" + mDetails.getWholesalePrice());
			}
		}
		tv_commodity_name.setText(mDetails.getBrandTitle());
		kc_number.setText(mDetails.getStock()+mDetails.getUnit());
		spxq_val.setText(mDetails.getGoodsDetail());
		gs_name.setText(mDetails.getCompanyName());
		address.setText(mDetails.getCompanyAddress());
		companyTel = mDetails.getCompanyTel();
		// The company mark is checked for the characters 0, 1 and 2, each showing one honour icon;
		// a mark of "0,2" shows the first and third.
		if (mDetails.getCompanyMark().contains("0")) {
			comimgone.setVisibility(View.VISIBLE);
		}
		if (mDetails.getCompanyMark().contains("1")) {
			comimgteng.setVisibility(View.VISIBLE);
		}
		if (mDetails.getCompanyMark().contains("2")) {
			comimgtrue.setVisibility(View.VISIBLE);
		}
		// The collected state is only ever switched on here, never reset, so it relies on the
		// field's false start.
		if (mDetails.getIsCollect().equals("1")) {
			isCollect = true;
			collect.setBackgroundResource(R.drawable.c_tool_collectpress_icon);
		}

		// Detail images are appended to imglay, so each call adds another copy of the list.
		for (int i = 0; i < mDetails.getGoodsDetailImages().size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			fb.configLoadingImage(R.drawable.mrt_280_192);
			fb.display(imageView, mDetails.getGoodsDetailImages().get(i));
			imglay.addView(imageView);
		}
		// Fewer than two tiers hide the strip. Exactly two fill the outer slots and hide the
		// middle one. Three or more use the first three. For example [{10, 5}, {8, 20}] with unit
		// 件 gives ￥10 and 5件起邮, then ￥8 and 20.
		if (mDetails.getPriceSection().size() < 2) {
			topPriceLay.setVisibility(View.GONE);
		} else if (mDetails.getPriceSection().size() < 3) {
			topdot2.setVisibility(View.GONE);
			topprice1.setText("￥"+mDetails.getPriceSection().get(0)
					.getPrice());
			topprice3.setText("￥"+mDetails.getPriceSection().get(1)
					.getPrice());
			topcount1.setText(mDetails.getPriceSection().get(0)
					.getNumber()
					+ mDetails.getUnit() + "起邮");
			topcount3.setText(mDetails.getPriceSection().get(1)
					.getNumber());

		} else {
			topprice1.setText("￥"+mDetails.getPriceSection().get(0)
					.getPrice());
			topprice2.setText("￥"+mDetails.getPriceSection().get(1)
					.getPrice());
			topprice3.setText("￥"+mDetails.getPriceSection().get(2)
					.getPrice());
			topcount1.setText(mDetails.getPriceSection().get(0)
					.getNumber()
					+ mDetails.getUnit() + "起邮");
			topcount2.setText(mDetails.getPriceSection().get(1)
					.getNumber());
			topcount3.setText(mDetails.getPriceSection().get(2)
					.getNumber());
		}
	}

	/**
	 * Opens the quantity dialog with the first image and details. doOk stores the typed amount,
	 * checks it, and adds either locally or on the server.
	 */
	public void showAddOrderDialog(final String mUserId) {
		final AddOrderDialog dialog = new AddOrderDialog(this,R.style.addorder_dialog, firstpicurl,mCommodityDetails);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setClicklistener(new AddOrderDialog.ClickListenerInterface() {
			@Override
			public void doOk() {
				EditText editText = (EditText) dialog.getEditText();
				addCartCount = editText.getText().toString();
				Animation anim = getSet();
				// When suppliersRegionId is null, the dialog just closes; an empty value shows a
				// toast first.
				if (suppliersRegionId != null) {
					if (!suppliersRegionId.equals("")) {
						// 本地
						if (mUserId.equals("")) {
							iv_logo.setVisibility(View.VISIBLE);
							iv_logo.startAnimation(anim);
							addShoppingCart();
						} else {
							// 服务器
							mGoodsList.clear();
							// 原数据
							if (!TextUtils.isEmpty(mCommodityDetails
									.getGoodsCount())) {
								// Server path stock check: page count plus typed amount against
								// shown stock, for example 4 + 3 against 6 gives 7, which fails.
								// return skips dismiss, so the dialog stays open for another try.
								int newNumber = Integer.parseInt(mCommodityDetails
										.getGoodsCount())
										+ Integer.parseInt(addCartCount);
								int inventoryNumber = Integer
										.parseInt(tv_inventory_number.getText()
												.toString());
								if (newNumber > inventoryNumber) {
									showToast("库存不足", 2000);
									return;
								}
							}
							iv_logo.setVisibility(View.VISIBLE);
							iv_logo.startAnimation(anim);

							GoodsList goodsList = new GoodsList();
							goodsList.setBrandId(brandId);
							goodsList.setNum(addCartCount);
							mGoodsList.add(goodsList);
							String json = JsonUtil.bean2Json(mGoodsList);
							AjaxParams params = new AjaxParams();
							params.put("userId", mUserId);
							params.put("goodsList", json);
							requestServer("https://www.goods-shop.example/api/mobile/"
									+ "purchase.php?act=add", params, 2);
						}
					} else {
						showToast("抱歉，数据不完整", 400);
					}
				}
				// Reached after a local add, a server request or an incomplete-data toast.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Back with backtag 0, which is also the default when the extra is absent, opens MainActivity
	 * before finishing. Any other value goes back normally. Both cases finish this page and
	 * consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getIntExtra("backtag", 0) == 0) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else {
				onBackPressed();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
