/*
 * Shows one product's details. The brand id from the launching Intent is posted to the goods info
 * endpoint, and every response goes through requestServer, which tags it with an action number (0
 * purchase list, 1 details, 2 cart add, 3 region lookup, 4 freight) and hands it to mHandler for
 * dispatch. Parsed details fill the views, then trigger a freight quote (directly, or after a
 * region id lookup) and a cart badge refresh. Guests keep cart items in the local ShoppingCartDao,
 * while signed-in users post them to the server; opening the cart first uploads rows stored
 * without a user id. onResume must run before any click, because it sets userId, which every cart
 * path branches on.
 */
package com.drarevio.activity.dayboutique;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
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
import com.drarevio.entity.Purchase;
import com.drarevio.entity.PurchaseGls;
import com.drarevio.entity.ShoppingCart;
import com.drarevio.view.MyImgScroll;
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
 * 商品详情页面
 */
public class CopyOfBoutiqueMainActivity extends BaseActivity {

	private RelativeLayout rl_head;
	private RelativeLayout rl_go_shoppingcart;
	private RelativeLayout rl_address_dep;
	private RelativeLayout rl_bottom;
	private Button btn_add_shoppingcart;
	private Button btn_go_shoppingcart;
	private Button btn_phone;
	private Button btn_lockhuo;
	private Button title_left_btn;
	private TextView title_center;
	private TextView tv_count;
	private TextView tv_commodity_price_dep;
	private TextView tv_commodity_price;
	private TextView tv_commodity_name;
	private TextView tv_price_number;
	private TextView tv_min_number;
	private TextView tv_inventory_number;
	private TextView tv_address_province;
	private TextView tv_cost_number;
	private TextView tv_company_name;
	private TextView tv_commodity_address;
	private TextView tv_electronic_commerce;
	private TextView tv_shang_number;
	private TextView tv_hangye_dep;
	private TextView tv_phone_number;
	private TextView tv_address;
	private TextView tv_unit;
	private TextView tv_inventory_number_unit;
	private TextView tv_reservation_num;
	/**
	 * Null until the details response is parsed; setComdtyNum and the cart handlers read and
	 * change its goodsCount, the count of this product the signed-in cart holds as far as this
	 * screen knows.
	 */
	private CommodityDetails mCommodityDetails;// 商品详情对象
	private ImageView iv_logo;// 商品图片
	/**
	 * URL of the first product image, or empty when there are none; add() stores it as the local
	 * cart row's logo.
	 */
	private String firstCLogo;
	// 拨打电话模块
	private CallModule callModule;

	/**
	 * Quantity sent with the last signed-in add; CommoditySynchronizedServer adds it to goodsCount
	 * once the server answers with status 106.
	 */
	private String addCartCount;// 加入购物车 的数量

	private ShoppingCartDao dao;// 购物车资源

	private LinearLayout ll_root;
	private RelativeLayout rl_not_data;

	private FinalBitmap fb;// 图片插件
	private FinalHttp mFinalHttp;
	/**
	 * Set true by onActivityResult so the onResume that follows a return from a child screen skips
	 * initData; onStop sets it back to false.
	 */
	private boolean mRequestCode;// 是否请求服务器

	/** 广告滚动部分 Card */
	private MyImgScroll myPager; // 展示图片的控件
	private LinearLayout ovalLayout; // 图片下部的小点布局
	private List<View> mVpData; // ViewPager 的数据

	/**
	 * Filled from the details response in requestServer's action 1 before the handler runs; add to
	 * cart does nothing while it is null and shows a toast while it is empty.
	 */
	private String suppliersRegionId;// 判断库存的ID

	/**
	 * Reused request buffer: cleared before each add or merge, filled, then serialized to JSON and
	 * sent as goodsList.
	 */
	private List<GoodsList> mGoodsList;// 购买列表

	/**
	 * Region id chosen in the province picker, sent as regionId for the freight quote.
	 */
	private String provinceId = "";// 城市ID

	/**
	 * Starts empty so the first initData sees a different id and requests details; later calls
	 * with the same extra skip the request.
	 */
	private String brandId = "";// 商品ID

	private String addDetail;// 更多详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_boutique);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// userId is refreshed on every resume so a login done in another screen takes effect here;
		// an empty value means guest, and every cart path branches on it.
		if (TextUtils.isEmpty(mApplication.getUserInfo().getUserId())) {
			userId = "";
		} else {
			userId = mApplication.getUserInfo().getUserId();
		}

		setComdtyNum();

		if (!mRequestCode) {
			initData();
		}

	}

	/**
	 * 给购物车数量进行赋值
	 */
	private void setComdtyNum() {
		// The preference holds "brandId,count". A count is copied onto the details only when its
		// id matches this screen's extra and the count is not "0": "42,3" on product 42 sets
		// goodsCount to "3", while "42,0" or "7,3" sets it to null. Any exception, such as details
		// not yet loaded or a non-numeric count, ends the method early.
		try {

			if (mApplication.getUserInfo().getGoodsCount() != null && !"".equals(mApplication.getUserInfo().getGoodsCount())) {
				int count = Integer.parseInt(mApplication.getUserInfo().getGoodsCount());
				setNum(count);
			}
			String newCommodityNum = PreferencesUtils.getString(this, "newCommodityNum");
			if (!TextUtils.isEmpty(newCommodityNum)) {
				String[] keyVal = newCommodityNum.split(",");
				if (getIntent().getStringExtra("brandId").equals(keyVal[0]) && !keyVal[1].equals("0")) {

					mCommodityDetails.setGoodsCount(keyVal[1]);
				} else {
					mCommodityDetails.setGoodsCount(null);
				}
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every path, including the early return from the catch, so the stored value
			// is read at most once.
			PreferencesUtils.putString(this, "newCommodityNum", null);
		}
	}

	/**
	 * 初始化 控件 回调函数
	 */
	@Override
	public void initView() {

		callModule = new CallModule();

		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		rl_head = (RelativeLayout) findViewById(R.id.rl_head);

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
		tv_inventory_number_unit=(TextView) findViewById(R.id.tv_inventory_number_unit);
		tv_commodity_price_dep = (TextView) findViewById(R.id.tv_commodity_price_dep);
		tv_reservation_num = (TextView) findViewById(R.id.tv_reservation_num);

		title_left_btn.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_add_shoppingcart.setOnClickListener(this);
		btn_go_shoppingcart.setOnClickListener(this);
		rl_go_shoppingcart.setOnClickListener(this);
		btn_lockhuo.setOnClickListener(this);
		title_center.setText("商品详情");
		rl_address_dep.setOnClickListener(this);

		// The image loader and HTTP client created here are reused by every requestServer call;
		// the client gets the inherited configTimeout.
		fb = FinalBitmap.create(this);
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(configTimeout);
		dao = new ShoppingCartDao(this);

	}

	/**
	 * 给所有控件赋值
	 * 
	 * @param mDetails
	 */
	private void setViewData(final CommodityDetails mDetails) {
		// getUrlArray must not return null, since size() is called on it; with no images the
		// banner is not built and firstCLogo becomes empty.
		final List<CommodityDetailsImages> tempUrlArray = mDetails.getUrlArray();
		if (tempUrlArray.size() != 0) {
			fb.configLoadingImage(R.drawable.mrt_280_192);
			fb.display(iv_logo, tempUrlArray.get(0).getUrl());
			InitViewPager(tempUrlArray);
		}

		firstCLogo = tempUrlArray.size() > 0 ? tempUrlArray.get(0).getUrl() : "";// 商品第一张图片(头图)

		// A non-empty activity id switches the price label to the campaign text and shows the
		// activity price instead of the minimum price.
		if (!mDetails.getActivityId().equals("")) {
			tv_commodity_price_dep.setText("活动价：");
			tv_commodity_price.setText(mDetails.getActivityPrice());
		} else {

			tv_commodity_price.setText(mDetails.getMinPrice());

		}

		tv_commodity_name.setText(mDetails.getBrandTitle());
		tv_price_number.setText(mDetails.getBrandPrice());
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
		// The deposit percentage is shown after 预订 with a percent sign, e.g. 30 gives 预订30%.
		tv_reservation_num.setText("预订" + mDetails.getDepositPercentage() + "%");

		AjaxParams params = new AjaxParams();

		// A stored address outside 北京市 first needs its region id (action 3, after which
		// getProvinceId asks for freight); otherwise the default Beijing address is shown and
		// freight is requested at once with regionId 2.
		if (mApplication.getAddress() != null && !mApplication.getProvince().equals("北京市")) {
			tv_address_province.setText(mApplication.getAddress());

			params.put("regionName", mApplication.getProvince());
			requestServer("https://www.shop.example/api/mobile/address.php?act=getId", params, 3);

		} else {
			tv_address_province.setText("北京市>北京市>东城区");
			// The goods id is sent as a one-element bracketed list, e.g. 42 becomes [42].
			params.put("goodsId", "[" + brandId + "]");
			params.put("regionId", "2");

			requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 4);

		}

	}

	/**
	 * 设置商品数量
	 * 
	 * @param count
	 */
	private void setNum(int count) {
		// Badge rules: above 99 shows "99+" on the round background, 0 hides the badge, and any
		// other value shows the number, e.g. 150 gives 99+ and 7 gives 7.
		if (count > 99) {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("99+");
			tv_count.setBackgroundResource(R.drawable.round_num);
		} else {
			if (count == 0) {
				tv_count.setVisibility(View.GONE);
			} else {
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setText(count + "");
			}
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		case R.id.rl_address_dep:

			// The dialog opened here is closed at the end of onActivityResult, which runs however
			// the picker returns.
			showProgressDialog(null, "获取数据中……");

			intent.setClass(CopyOfBoutiqueMainActivity.this, ProvinceDdialogActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_phone:
			int absent = 1;
			if (absent == 1) {

				showToast("请确认sim卡是否插入或者sim卡暂时不可用！", 2000);
				return;
			}
			Intent callIntent = callModule.CallNumber(tv_phone_number.getText().toString());
			startActivity(callIntent);

			break;
		case R.id.btn_lockhuo:

			// Needs the details to be loaded, since mCommodityDetails is null before the info
			// response arrives.
			getAgencyInfo(mCommodityDetails.getAgency_id());

			break;
		case R.id.btn_add_shoppingcart:
			Animation anim = getSet();
			if (suppliersRegionId != null) {

				if (!suppliersRegionId.equals("")) {

					// Guests animate the logo and write to the local database; signed-in users are
					// checked against stock and posted to the server with action 2.
					if (userId.equals("")) {// 判断是否登录

						/** 未登录 */
						iv_logo.setVisibility(View.VISIBLE);
						iv_logo.startAnimation(anim);

						addShoppingCart();

					} else {
						/** 已登录 */
						mGoodsList.clear();
						// The first add of this product sends the minimum order from
						// tv_min_number; once goodsCount is known, each further add sends 1. With
						// minimum 10 and goodsCount empty, 10 is sent; with goodsCount 10 and
						// stock 10, 10+1 > 10, so the toast shows and nothing is sent.
						addCartCount = TextUtils.isEmpty(mCommodityDetails.getGoodsCount()) ? tv_min_number.getText().toString() : "1";
						if (!TextUtils.isEmpty(mCommodityDetails.getGoodsCount())) {
							if (Integer.parseInt(mCommodityDetails.getGoodsCount()) + Integer.parseInt(addCartCount) > Integer
									.parseInt(tv_inventory_number.getText().toString())) {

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
						params.put("userId", userId);
						params.put("goodsList", json);

						requestServer("https://www.shop.example/api/mobile/purchase.php?act=add", params, 2);
					}

				} else {
					showToast("抱歉，数据不完整", 400);
				}
			}

			break;
		case R.id.rl_go_shoppingcart:

			addCart(intent);

			break;

		case R.id.btn_go_shoppingcart:

			addCart(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * @param intent
	 */
	private void addCart(Intent intent) {
		// Signed-in users have their anonymous local rows uploaded before the cart opens. The
		// upload is asynchronous, so the cart screen starts before its response arrives. Guests go
		// to login with request 3000, and onActivityResult opens the cart when login returns data.
		if (userId != null && !userId.equals("")) {
			intent.setClass(CopyOfBoutiqueMainActivity.this, ProcurementCartActivity.class);

			mergeCommodity();

			intent.putExtra("isExit", false);

			startActivity(intent);
		} else {

			intent.setClass(CopyOfBoutiqueMainActivity.this, LoginActivity.class);
			intent.putExtra("intent_flag", "0");

			startActivityForResult(intent, 3000);

		}
	}

	/**
	 * 
	 * 
	 * @Title: mergeCommodity
	 * @Description: 合并购物车Fun
	 */
	private void mergeCommodity() {
		// Collects rows from dao.getDatasByUseridIsnull and posts them as one goodsList with
		// action 2; nothing is sent when there are none. The rows are deleted locally only after a
		// 106 reply, in CommoditySynchronizedServer.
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

			requestServer("https://www.shop.example/api/mobile/purchase.php?act=add", params, 2);
		}
	}

	/**
	 * 添加到购物车
	 */
	private void addShoppingCart() {
		try {

			// An existing local row grows by one unless that exceeds the displayed stock: 10 in
			// the cart with stock 10 shows 库存不足. A new row starts at the minimum order via add().
			// The badge is then reset from the local sum, and any exception, such as non-numeric
			// view text, is swallowed.
			ShoppingCart mShoppingCart = dao.getItemById(userId, brandId);

			if (mShoppingCart != null) {
				int newNumber = Integer.parseInt(mShoppingCart.getNumber()) + 1;
				String inNumber = tv_inventory_number.getText().toString();
				final int inventoryNumber = Integer.parseInt(inNumber);
				if (newNumber > inventoryNumber) {
					showToast("库存不足", 2000);

				} else {
					updateNumber(newNumber + "");
				}

			} else {
				add();
			}

			int result = dao.getSumNum(userId);
			setNum(result);

		} catch (Exception e) {
		}
	}

	/**
	 * 单个商品 同步服务器
	 * 
	 * @param result
	 */
	private void CommoditySynchronizedServer(String result) {
		// Handles replies to both single adds and merges. On status 106 it adds addCartCount to
		// goodsCount, or sets it when empty: empty plus 10 gives 10, and 10 plus 1 gives 11. It
		// then deletes local rows without a user id and refreshes the badge with action 0; any
		// other status changes nothing.
		boolean empty = TextUtils.isEmpty(result);
		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(result);
				String statusCode = jsonObject.getString("statusCode");
				if (statusCode.equals("106")) {
					if (TextUtils.isEmpty(mCommodityDetails.getGoodsCount())) {
						mCommodityDetails.setGoodsCount(addCartCount);
					} else {
						int count = (Integer.parseInt(mCommodityDetails.getGoodsCount()) + Integer.parseInt(addCartCount));
						mCommodityDetails.setGoodsCount(count + "");
					}

					dao.deleteByUseridIsnull();

					AjaxParams params = new AjaxParams();
					params.put("userId", userId);
					params.put("code", "0000000000");
					requestServer("https://www.shop.example/api/mobile/purchase.php?act=list", params, 0);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加到购物车
	 * 
	 * @return
	 */
	private int add() {
		// Quantity and minimum both come from tv_min_number, and price, brand price and stock are
		// read back from the views, so setViewData must have run first. Returns the new local sum,
		// or 0 when dao.add reports no row.
		int count = 0;
		ShoppingCart model = new ShoppingCart();
		model.setUser_id(userId);// 用户ID
		model.setCid(brandId);// 商品ID
		model.setLogo("http://www.shop.example/" + firstCLogo);

		model.setName(tv_commodity_name.getText().toString());

		model.setNumber(tv_min_number.getText().toString());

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
	 * 更新购物车 （数量）
	 * 
	 * @param newNumber
	 * @return
	 */
	private int updateNumber(String newNumber) {
		// Builds a partial row with only user id, product id, number and timestamp, and returns
		// dao.updateNumber's result, which addShoppingCart ignores.
		ShoppingCart model = new ShoppingCart();
		model.setUser_id(userId);// 用户ID
		model.setCid(brandId);// 商品ID
		model.setNumber(newNumber);
		model.setDate(String.valueOf(new Date().getTime()));
		return dao.updateNumber(model);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 returns the picked address and province id, which replace the label and
		// fetch a new freight quote; a null Intent leaves both unchanged.
		if (requestCode == 100) {
			if (data != null) {
				tv_address_province.setText(String.valueOf(data.getStringExtra("address")));
				provinceId = String.valueOf(data.getStringExtra("provinceId"));

				AjaxParams params = new AjaxParams();
				params.put("goodsId", "[" + brandId + "]");
				params.put("regionId", provinceId);

				requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 4);
			}
		} else if (requestCode == 3000 && data != null) {
			Intent intent = new Intent(this, ProcurementCartActivity.class);

			intent.putExtra("isExit", false);

			startActivity(intent);
		}

		// Every result sets the flag, so the following onResume does not rerun initData, and
		// closes any dialog opened for the picker.
		mRequestCode = true;
		closeProgressDialog();

	}

	/**
	 * 初始化数据，请求商品详情
	 */
	@Override
	public void initData() {

		// mGoodsList is recreated on each call. An empty brandId extra finishes the screen; a new
		// id is saved in preferences before the details request.
		mGoodsList = new ArrayList<GoodsList>();

		String bId = getIntent().getStringExtra("brandId");

		if (!brandId.equals(bId)) {
			brandId = bId;

			if (TextUtils.isEmpty(brandId)) {
				finish();
			} else {
				PreferencesUtils.putString(this, "brandId", brandId);

				AjaxParams params = new AjaxParams();
				params.put("goodsId", brandId);

				// Guests are sent as userId 0.
				params.put("userId", TextUtils.isEmpty(userId) ? "0" : userId);
				requestServer("https://www.shop.example/api/mobile/goods.php?act=info", params, 1);// 商品详情
			}

		}

	}

	/**
	 * ViewPager 初始化方法
	 */
	private void InitViewPager(final List<CommodityDetailsImages> urlArray) {

		mVpData = new ArrayList<View>();

		int size = 0;
		// At most five images get pages and dots, but a tap passes the full list as JSON to the
		// image viewer.
		if (urlArray.size() > 5) {// 控制分页下标长度
			size = 5;
		} else {
			size = urlArray.size();
		}

		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CopyOfBoutiqueMainActivity.this, CommodityImagesActivity.class);
					intent.putExtra("json", JsonUtil.list2Json(urlArray));
					startActivityForResult(intent, 100);
				}
			});
			String imageUrl = urlArray.get(i).getUrl();
			imageView.setTag(imageUrl);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			fb.configLoadingImage(R.drawable.mrt_280_192);
			fb.display(imageView, imageUrl);

			mVpData.add(imageView);

		}

		rl_head.setVisibility(View.VISIBLE);

		myPager = (MyImgScroll) findViewById(R.id.daybou_vp);
		ovalLayout = (LinearLayout) findViewById(R.id.daybou_ll);
		myPager.start(this, mVpData, 4000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused,
				R.drawable.dot_normal);

	}

	/**
	 * Created on the thread that builds the activity, so results are dispatched through that
	 * thread's looper. The value of what matches the action passed to requestServer, and any
	 * exception from a handler method shows the no-data layout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			try {
				result = (String) msg.obj;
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
			} catch (final Exception e) {
				rl_not_data.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * @param result
	 * 
	 */
	private void getCommodityDetails(String result) {
		// Only status 106 reveals the content and bottom bar; otherwise the no-data layout shows.
		// The badge is refreshed either way: guests from the local sum, signed-in users through
		// the purchase list request (action 0).
		if (!TextUtils.isEmpty(result)) {
			mCommodityDetails = JsonUtil.json2Bean(result, CommodityDetails.class);
			if (mCommodityDetails.getStatusCode().equals("106")) {
				ll_root.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.VISIBLE);
				rl_not_data.setVisibility(View.GONE);
				setViewData(mCommodityDetails);

			} else {
				rl_not_data.setVisibility(View.VISIBLE);
			}
		}
		if (TextUtils.isEmpty(userId)){
			int count = dao.getSumNum(userId);
			setNum(count);
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("code", "0000000000");
			requestServer("https://www.shop.example/api/mobile/purchase.php?act=list", params, 0);
		}
	}

	/**
	 * @param json
	 */
	private void getPurchaseList(String json) {
		if (!TextUtils.isEmpty(json)) {
			// On 106, both the badge and the user info's goodsCount become the number of entries
			// in the returned goodsList; any other status hides the badge.
			Purchase model = JsonUtil.json2Bean(json, Purchase.class);
			if (model.getStatusCode().equals("106")) {
				List<PurchaseGls> list = model.getGoodsList();
				mApplication.getUserInfo().setGoodsCount(list.size() + "");
				setNum(list.size());

			} else {
				setNum(0);

			}
		}

	}

	/**
	 * 获取选中的 省份ID
	 */
	private void getProvinceId(String json) {
		// Turns the region name lookup into a freight request using the returned regionId; on any
		// other status no freight is requested, and the label keeps the stored address.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);

				if (jsonObject.getString("statusCode").equals("106")) {
					AjaxParams params = new AjaxParams();
					params.put("goodsId", "[" + brandId + "]");
					params.put("regionId", jsonObject.getString("regionId"));
					requestServer("https://www.shop.example/api/mobile/goods.php?act=get_freight", params, 4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param json
	 */
	private void getFreight(String json) {
		// A non-106 status shows freight 0. There is no empty check here; any exception thrown
		// reaches mHandler's catch, which shows the no-data layout.
		FreightPrice model = JsonUtil.json2Bean(json, FreightPrice.class);
		if (model.getStatusCode().equals("106")) {
			tv_cost_number.setText(model.getFreight());

		} else {
			tv_cost_number.setText("0");
		}
	}

	/**
	 * All calls share mFinalHttp. The progress dialog is shown for every action except the
	 * background cart calls 0 and 2, and both onSuccess and onFailure close it. Only non-empty
	 * bodies are forwarded to mHandler.
	 */
	private void requestServer(String url, AjaxParams params, final int action) {
		mFinalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				CopyOfBoutiqueMainActivity.this.showToast("服务器异常", 1000);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (action != 2 && action != 0) {
					showProgressDialog(null, "获取数据中……");
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				if (!TextUtils.isEmpty(result)) {
					Message msg = new Message();
					switch (action) {
					case 0:
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
						break;
					case 1:
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Read before dispatch so add to cart works as soon as the details
							// arrive; a body without the key leaves the previous value in place.
							suppliersRegionId = jsonObject.getString("suppliersRegionId");// 放入库存判断的参数，加入购物车时使用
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

	/**
	 * 获取动画效果
	 * 
	 * @return
	 */
	private Animation getSet() {
		// With shareInterpolator false, each child keeps its own interpolator. The set's 1000 ms
		// duration and fill-after are pushed down to both children, so the logo moves toward the
		// lower right while fading and stays at its end state.
		AnimationSet anim = new AnimationSet(false);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.addAnimation(getTranslate());
		anim.addAnimation(getAlpha());
		return anim;
	}

	/**
	 * 位移动画
	 * 
	 * @return
	 */
	private Animation getTranslate() {
		int width = ScreenUtils.getScreenWidth(this);
		int height = ScreenUtils.getScreenHeight(this) - 122;
		// Offsets are absolute pixels from the view's own position: x ends 50 px past the screen
		// width, and y ends 122 px short of the screen height. On a 1080x1920 screen the end point
		// is (1130, 1798). width + 50 + "" adds before concatenating, so the string is "1130", not
		// "108050".
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, Float.parseFloat(width + 50 + ""), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
				Float.parseFloat(height + ""));

		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setInterpolator(this, android.R.anim.accelerate_interpolator);

		return anim;
	}

	/**
	 * 透明度动画
	 * 
	 * @return
	 */
	private Animation getAlpha() {
		AlphaAnimation anim = new AlphaAnimation(5f, 0f);

		anim.setDuration(1000);
		anim.setRepeatCount(-1);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * 缩小动画
	 * 
	 * @return
	 */
	private Animation scaleSmallAnim() {
		Animation anim = new ScaleAnimation(2, 0f, 2, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(1000);
		anim.setFillAfter(true);
		return anim;
	}

	@Override
	protected void onStop() {
		closeProgressDialog();
		super.onStop();
		// With the flag cleared, the next resume that does not follow an activity result runs
		// initData again; initData still skips the request when brandId is unchanged.
		mRequestCode = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情");
		MobclickAgent.onPause(this);
	}

	/**
	 * 根据供应商id获取营销事业部详情，包括addDetail
	 * 
	 * @param agencyId
	 */
	public void getAgencyInfo(String agencyId) {
		// Uses a fresh FinalHttp without the configured timeout. A 106 response stores addDetail
		// in the field, which is kept across calls. An empty detail shows 无更多详情; otherwise
		// EventDetailsActivity opens with pagetype 1.
		AjaxParams params = new AjaxParams();
		params.put("agencyId", agencyId);
		FinalHttp fh = new FinalHttp();
		String url = "https://www.shop.example/api/mobile/index.php?act=getAgencyInfo";
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(CopyOfBoutiqueMainActivity.this, "服务器异常", 400).show();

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
					String statuscode = jsonObject.getString("statusCode");
					if (statuscode.equals("106")) {
						addDetail = jsonObject.getString("addDetail");

						System.out.println(addDetail);
					}

					if (addDetail == null || "".equals(addDetail)) {
						showToast("无更多详情",2000);
						return;
					} else {
						Intent intent = new Intent();
						intent.setClass(CopyOfBoutiqueMainActivity.this, EventDetailsActivity.class);
						intent.putExtra("pagetype", "1");
						intent.putExtra("addDetail", addDetail);
						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the dialog on every path, including the early return after the toast.
					closeProgressDialog();
				}
			}
		});
	}


}
