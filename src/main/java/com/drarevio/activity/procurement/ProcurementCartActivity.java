/*
 * Shows the signed-in user's purchase list, keeps the selection totals up to date, and keeps edits
 * and deletions in step with the server. On each resume, initData either loads the list with a
 * one-time purchase code from the application, or first uploads local cart rows that have no user
 * id (action 1) and then fetches the list (action 0). Every server call goes through
 * requestServer, whose success callback picks a handler by action number; edits (2) and deletions
 * (3) both end by fetching the list again. btnSelect rebuilds sumPrice and savePrice, setViewData
 * adjusts them one row at a time, and setBtnSettlement shows them and works out the select-all
 * state again. Settlement packs the selected rows into JSON for SettlementActivity.
 */
package com.drarevio.activity.procurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.adapter.ProcurementCartAdapter;
import com.drarevio.common.util.ArithBigDecimal;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.PreferencesUtils;
import com.drarevio.data.GskApplication;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.GoodsIdNum;
import com.drarevio.entity.GoodsList;
import com.drarevio.entity.LoginBody;
import com.drarevio.entity.OrderItemEntity;
import com.drarevio.entity.Purchase;
import com.drarevio.entity.PurchaseGls;
import com.drarevio.entity.Settlement;
import com.drarevio.entity.ShoppingCart;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购单
 *
 */
public class ProcurementCartActivity extends BaseActivity implements  SlidingDeleteListView.IXListViewListener,AdapterView.OnItemClickListener {

	private RelativeLayout rl_root1,rl_root2;
	private RelativeLayout  rl_btn_select;//设置选择区域
	private Button btn_settlement,tv_edit,btn_select,btn_delete,btn_back_home;
	private TextView tv_sum_number,tv_sum;//商品数量及总计商品金额
	private SlidingDeleteListView mListView;
	private List<PurchaseGls> mDataList; //采购单数据集合
	private ProcurementCartAdapter mAdapter;
	private ShoppingCartDao dao;
	private List<OrderItemEntity> orderItemList = new ArrayList<OrderItemEntity>();
	private FinalHttp mFinalHttp;
	private Handler mHandler;
	private List<GoodsList> mGoodsList;//商品数据
	/**
	 * Running total of price × quantity over the selected rows; savePrice below is the sum of
	 * (market price − price) × quantity over the same rows.
	 */
	private double sumPrice = 0;
	private double savePrice = 0;//节省价格
	/**
	 * isSelectAll and status always move together: true/1 when every row is selected, false/0
	 * otherwise.
	 */
	private boolean isSelectAll = false;
	private int status = 1;
	private SharedPreferences mySharedPreferences; 
	private SharedPreferences.Editor meditor;
	private Settlement mSettlement = new Settlement();//结算实体对象
	/**
	 * Read from the launching intent (default true); decides whether the back key exits the app or
	 * any key closes this page.
	 */
	private boolean isExit = true;
	private long mExitTime;
	/**
	 * Order items built by orderList from the selected rows, passed on as productJson.
	 */
	private String jsonOrder = "";
	/**
	 * Edited quantity strings keyed by list position, applied to the adapter's list when editing
	 * is finished.
	 */
	public Map<Integer, String> mapVal = new HashMap<Integer, String>();
	/**
	 * Set by delete(); the next time editing is finished, mAdapter.setMap() is called once and the
	 * flag is cleared.
	 */
	private boolean isDel = false;
	/**
	 * Selected total rounded to two decimals, shown on screen and passed to settlement.
	 */
	private String strSumPrice = "";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procurement_carts);
		initView();//初始化
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("采购单"); //统计页面
    	MobclickAgent.onResume(this);
    	// userId is read again on every resume, so a login that happened elsewhere takes effect; a
    	// null id becomes the empty string.
    	userId = mApplication.getUserInfo().getUserId() == null ? "" : mApplication.getUserInfo().getUserId();
    	// The list is cleared and the screen put back into non-edit mode before reloading, so
    	// returning to this page always shows the settlement button.
    	mDataList.clear();
    	initData();
    	tv_edit.setText("编辑");
    	btn_settlement.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.GONE);
    	mAdapter.nDataSetChanged(false);
    }
    
    @Override
    public void initView() {
    	rl_root1 = (RelativeLayout)findViewById(R.id.rl_root1);
    	rl_root2 = (RelativeLayout)findViewById(R.id.rl_root2);
    	rl_btn_select = (RelativeLayout)findViewById(R.id.rl_btn_select);
        tv_sum_number = (TextView)findViewById(R.id.tv_sum_number);
        tv_sum = (TextView)findViewById(R.id.tv_sum);
        btn_settlement = (Button)findViewById(R.id.btn_settlement);
        tv_edit = (Button)findViewById(R.id.tv_edit);
        btn_select = (Button)findViewById(R.id.btn_select);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        btn_back_home = (Button)findViewById(R.id.btn_back_home);

        btn_settlement.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        rl_btn_select.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_back_home.setOnClickListener(this);
        
        // Both action buttons start in the inactive colour until setBtnSettlement finds a selected
        // row.
        btn_settlement.setBackgroundColor(Color.parseColor("#eeeeee"));
        btn_delete.setBackgroundColor(Color.parseColor("#eeeeee"));
        btn_select.setBackgroundResource(R.drawable.cgd_wxz_icon);
        
        mDataList = new ArrayList<PurchaseGls>();
		mListView = (SlidingDeleteListView)findViewById(R.id.listview);
		// Pull gestures and sliding delete are turned off, so the list behaves as a plain list.
		mListView.setPullLoadEnable(false);    //上拉
		mListView.setPullRefreshEnable(false);   //下拉
		mListView.setEnableSlidingDelete(false); //左右滑动是否删除
		mListView.setXListViewListener(this);
		
		// The adapter receives mDataList; later code mostly changes this list in place with clear
		// and addAll, except editComs, which takes over the adapter's own list.
		mAdapter = new ProcurementCartAdapter(this,mDataList);
		mListView.setAdapter(mAdapter);
		mHandler = new Handler();
		mApplication = (GskApplication)getApplication();
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(configTimeout);
		mGoodsList = new ArrayList<GoodsList>();
        dao = new ShoppingCartDao(this);		
	}
    
    @Override
    public void initData() {
    	sumPrice = 0;
    	savePrice = 0;
    	//存在code时按code获取采购单数据,否则先合并本地数据
    	String code = mApplication.getPurchaseCode();
    	isExit = getIntent().getBooleanExtra("isExit", true);
    	if(code == null || "".equals(code)){
    	   //执行数据合并
       	   mergeCommodity();
    	}else{
    		mApplication.setPurchaseCode(null);
    		getComs(code);
    	}    	
	}
    
    /**
     * 数据合并
     * */
    private void mergeCommodity(){
    	// Rows saved before login (no user id) are uploaded under the current userId; when there
    	// are none, the list is fetched directly with code "0".
    	List<ShoppingCart> listByUidNull = dao.getDatasByUseridIsnull(userId); //合并购物车数据到自己的账户
        int size = listByUidNull.size(); 
        if(size != 0){
          mGoodsList.clear();
  		  for(int i=0;i<listByUidNull.size();i++){
        	  ShoppingCart model1 = listByUidNull.get(i);
        	  GoodsList goodsList = new GoodsList();
        	  goodsList.setBrandId(model1.getCid());
        	  goodsList.setNum(model1.getNumber()); 
        	  mGoodsList.add(goodsList);
		  }
  		  // Sent as a JSON array of brandId/num pairs; the reply goes to
  		  // CommoditySynchronizedServer as action 1.
  		  String json = JsonUtil.bean2Json(mGoodsList);
		  AjaxParams params = new AjaxParams();
		  params.put("userId", userId);
		  params.put("goodsList", json); 
		  requestServer("https://www.shop.example/api/mobile/purchase.php?act=add", params, 1);        
        }else{
    	  getComs("0");
        }
    }
    
    /**
     * 获取采购单商品
     * */
    private void getComs(String code){
    	// Action 0, so the reply is parsed by getPurchaseList.
    	AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("code", code); 
		requestServer("https://www.shop.example/api/mobile/purchase.php?act=list", params, 0);
    }
    
    /**
     * 同步服务器
     * */
    public void CommoditySynchronizedServer(String json){
		// Status "106" counts as success, and only then are the local rows without a user id
		// deleted; otherwise they stay for the next merge.
		try {
			JSONObject object = new JSONObject(json);
			String statusCode = object.getString("statusCode");
			if(statusCode.equals("106")){
				 dao.deleteByUseridIsnull();//删除无userid的数据
			 }else{
				 showToast("商品提交失败", 2000);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list is fetched whatever the outcome, even after a JSON parse error.
		getComs("0");
	}
    
    /**
     * 解析采购单列表
     * */
    private void getPurchaseList(String json){
    	// Cleared first, so a reply whose status is not "106" leaves an empty list and shows the
    	// empty view.
    	mDataList.clear(); //更新要先清理数据
    	Purchase model = JsonUtil.json2Bean(json, Purchase.class);
		String statusCode = model.getStatusCode();
		int msize=0;
		if(statusCode.equals("106")){
		   List<PurchaseGls> list = model.getGoodsList();                 
		   mDataList.addAll(list);
		   mAdapter.notifyDataSetChanged();
		   msize = mDataList.size();
		   // The row count is written to the shared login preferences and to the in-memory user
		   // info.
		   setgoodcountToShare(msize+"");
		   mApplication.getUserInfo().setGoodsCount(list.size()+"");
		}
		// Empty list: show the empty layout and send message 4 to the main UI handler; otherwise
		// the list layout is shown and message 1 is sent.
		if(mDataList.size()==0){
			rl_root1.setVisibility(View.VISIBLE);
			rl_root2.setVisibility(View.GONE);
			mApplication.getUserInfo().setGoodsCount("0");
			Handler handler = mApplication.getmainUiHandler();
			if(handler!=null){
				handler.sendEmptyMessage(4);
			}
			setgoodcountToShare("0");			
		}else{
			// Forcing false makes btnSelect toggle to true, so every freshly loaded list starts
			// fully selected with its totals already worked out.
			isSelectAll = false;
		    btnSelect();//初始化时调用第一次结算
		    mApplication.getUserInfo().setGoodsCount(msize+"");
		    Handler handler = mApplication.getmainUiHandler();
			if(handler!=null){
				handler.sendEmptyMessage(1);
			}
			rl_root1.setVisibility(View.GONE);
			rl_root2.setVisibility(View.VISIBLE);
		}
		mAdapter.nDataSetChanged(false);		
    }
    
    //所需商品列表
    private void orderList(List<PurchaseGls> list){
    	// Rebuilt from the selected rows only; with three rows and two selected, orderItemList
    	// holds two entries.
    	orderItemList.clear();
    	for(PurchaseGls item : list){
			if(item.isCommoditySelect() == true){
				OrderItemEntity model = new OrderItemEntity();
				model.setBrandId(item.getBrandId());
				model.setBrandNum(item.getNum());
				model.setBrandPrice(item.getBrandPrice());
				model.setBrandTitle(item.brandTitle);
				model.setBrandUrl(item.getBrandUrl());
				orderItemList.add(model);
			}    		
    	 }
    	jsonOrder = JsonUtil.list2Json(orderItemList);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.btn_back_home: //回到首页
			intent.setClass(ProcurementCartActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_edit: //编辑
			editComs();
			break;
		case R.id.rl_btn_select: //选择全部
			if(mDataList.size()>0){
			   btnSelect();
			}
			break;
		case R.id.btn_select: //选择按钮
			if(mDataList.size()>0){
			   btnSelect();
			}			
		    break;
		case R.id.btn_settlement: //结算
			// count is the sum of the selected quantities; the parse below throws
			// NumberFormatException if a quantity is not an integer string.
			int count = 0;
			List<String> imgs = new ArrayList<String>();
			List<String> goodsId = new ArrayList<String>();
			List<GoodsIdNum> goodsIdNums = new ArrayList<GoodsIdNum>(); //商品Id和Num
			orderList(mDataList);
			boolean isSetData = true;
			for(int q = 0 ; q < mDataList.size(); q++){
				PurchaseGls model = mDataList.get(q);
				if(model.isCommoditySelect()){
					count += Integer.parseInt(model.getNum()); 
					goodsId.add(model.getBrandId());
					GoodsIdNum gIdNum  = new GoodsIdNum();
					gIdNum.setGoodsId(model.getBrandId());
					gIdNum.setGoodsNumber(model.getNum());
					goodsIdNums.add(gIdNum);
					// Title, price and quantity come from the first selected row only.
					if(isSetData){
						isSetData = false;
						mSettlement.setComTitle(model.getBrandTitle());
						mSettlement.setComPrice(model.getBrandPrice());
						mSettlement.setComNum(model.getNum());
					}
					// The pictures of the first three selected rows.
					if(imgs.size() < 3){
					  imgs.add(mDataList.get(q).getBrandUrl());
					}
				}
			}
			mSettlement.setGoodsId(goodsId);
			mSettlement.setListImages(imgs);
			mSettlement.setGoodsIdNums(goodsIdNums);
			// Settlement starts only if the selected quantities add up to more than zero.
			if(count > 0){ //判断是否有商品被选中
				// Number of unselected rows; with 5 rows and 2 selected, "3" is passed.
				int countm = mDataList.size() - goodsId.size();
				String json = JsonUtil.bean2Json(mSettlement);
				intent.setClass(ProcurementCartActivity.this, SettlementActivity.class);
				intent.putExtra("json", json);
				intent.putExtra("productJson", jsonOrder);
				intent.putExtra("strSumPrice", strSumPrice);
				intent.putExtra("countm", countm + "");
				startActivity(intent);
			}
			break;
		case R.id.btn_delete:// 删除弹出提示
			getDeleteStatus();
			break;
		default:
			break;
		}
	}
	
    /**
     * 编辑
     * */
    private void editComs(){
    	// The mode is read from the button label: "完成" means editing is in progress, so this
    	// branch finishes editing.
    	if(mDataList.size() != 0){
    		if(tv_edit.getText().equals("完成")){
    			try {
    				//重新添加数据
    				List<PurchaseGls> pList = mAdapter.getmDataList();
    				if(isDel){
    					isDel = false;
    					mAdapter.setMap();
    				}
    				
        			// Edited quantities are written by position into the adapter's list; any
        			// exception stops the loop silently, leaving the remaining entries unapplied.
        			for(Map.Entry<Integer, String> entry : mapVal.entrySet()){
        				 int key = entry.getKey();
           				 String value = entry.getValue().toString();
           				 PurchaseGls purchaseGls = mAdapter.getmDataList().get(key);
           				 purchaseGls.setNum(value);
           				 pList.set(key, purchaseGls);
        			}
        			// From here mDataList refers to the adapter's list.
        			mDataList = pList;
				} catch (Exception e) {}
    			
				btn_settlement.setVisibility(View.VISIBLE);
    			btn_delete.setVisibility(View.GONE);
				tv_edit.setText("编辑");
				mAdapter.nDataSetChanged(false);
				//更新至服务器
				mGoodsList.clear();
        		for(int i=0;i<mDataList.size();i++){
        			PurchaseGls model = mDataList.get(i);
                    // If a brandId is stored in preferences and matches a row, that row's new
                    // quantity is saved as "brandId,num" under newCommodityNum.
                    String brandId = PreferencesUtils.getString(ProcurementCartActivity.this, "brandId"); 
                    if(!TextUtils.isEmpty(brandId)){
                    	if(brandId.equals(model.getBrandId())){
                    		PreferencesUtils.putString(ProcurementCartActivity.this, "newCommodityNum", brandId+","+model.getNum());
                    	}
                    }
      			  GoodsList goodsList = new GoodsList();
      			  goodsList.setBrandId(model.getBrandId());
      			  goodsList.setNum(model.getNum());
      			  mGoodsList.add(goodsList);
        		}
        		// The whole list, not just the changed rows, is sent as action 2; setResponse then
        		// fetches the list again.
        		String json = JsonUtil.bean2Json(mGoodsList);
                AjaxParams params = new AjaxParams();
                params.put("userId", userId);
                params.put("goodsList", json);
                requestServer("https://www.shop.example/api/mobile/purchase.php?act=edit", params, 2);
                
                closeKeyboard(ProcurementCartActivity.this);
			}else{
				// Entering edit mode: the delete button replaces settlement and the adapter is
				// switched into its editing display.
				btn_settlement.setVisibility(View.GONE);
    			btn_delete.setVisibility(View.VISIBLE);
				tv_edit.setText("完成");
				mAdapter.nDataSetChanged(true);
			}
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//防止多次跳转
		for(Activity activity: GskApplication.mList){
			if(activity.getClass() == BoutiqueMainActivity.class){
				activity.finish();
			}
		}
		// Position is shifted by one to skip the list header row.
		String brandId = mAdapter.getItem(position - 1).getBrandId(); //-1是因为下拉刷新
		Intent intent = new Intent(ProcurementCartActivity.this,BoutiqueMainActivity.class);
		intent.putExtra("brandId", brandId);
		startActivity(intent);
    }
	
    /**
     * 全选 
     * */
    private void btnSelect(){
    	// Toggles the select-all state and recomputes both totals from scratch over every row.
    	if(!isSelectAll){
    	   status = 1;
    	   isSelectAll = true;
    	   btn_select.setBackgroundResource(R.drawable.cgd_xz_icon);
    	}else{
    	   isSelectAll = false; 
    	   status = 0;
    	   btn_select.setBackgroundResource(R.drawable.cgd_wxz_icon);
    	}
    	sumPrice = 0;
    	savePrice = 0;
        try{
            for(int i=0;i<mDataList.size();i++){
            	mDataList.get(i).setCommoditySelect(isSelectAll);
            	// When deselecting all, both totals stay 0.
            	if(status == 0){ //未选中清空价格和优惠价格
            	   sumPrice = 0;
               	   savePrice = 0;
            	}else{//选中时添加价格
	            	// Empty price or quantity adds 0; for example price "10.5", quantity "2" and
	            	// market price "12" add 21 to sumPrice and 3 to savePrice.
	            	if(!"".equals(mDataList.get(i).getBrandPrice()) && !"".equals(mDataList.get(i).getNum())){
	            	   sumPrice = ArithBigDecimal.add(sumPrice, Double.parseDouble(mDataList.get(i).getBrandPrice()) * Double.parseDouble(mDataList.get(i).getNum()));
	            	}else{
	            	   sumPrice = ArithBigDecimal.add(sumPrice, 0);
	            	}
	            	double markpri = 0;
	            	double BrandPri = 0;
	            	double num = 0;
	            	if(!"".equals(mDataList.get(i).getMarketPrice())){
	            	   markpri = Double.parseDouble(mDataList.get(i).getMarketPrice());
	            	}
	            	if(!"".equals(mDataList.get(i).getBrandPrice())){
	            	   BrandPri = Double.parseDouble(mDataList.get(i).getBrandPrice());
	            	}
	            	double chajia = markpri - BrandPri;
	            	if(!"".equals(mDataList.get(i).getNum())){
	            	   num = Double.parseDouble(mDataList.get(i).getNum());
	            	}
	            	savePrice = ArithBigDecimal.add(savePrice, chajia * num);
            	}
            }
            setBtnSettlement(sumPrice,savePrice);//全选时调用结算
        }catch(Exception e){} 	
    }
    
    /**
     * 删除
     * */
    private void delete(){
        // Collects the brand ids of the selected rows; if the stored brandId is among them, its
        // quantity is recorded as "brandId,0".
        String brandId = PreferencesUtils.getString(ProcurementCartActivity.this, "brandId"); 
    	isDel = true;
    	List<String> delComids = new ArrayList<String>(); //要删除的商品列表
    	for(int i=0;i<mDataList.size();i++){
    		if(mDataList.get(i).isCommoditySelect()){
    			delComids.add(mDataList.get(i).getBrandId());
    			if(!TextUtils.isEmpty(brandId)){
                	if(brandId.equals(mDataList.get(i).getBrandId())){
                		PreferencesUtils.putString(this, "newCommodityNum", brandId + ","+"0");
                	}
                }
    		}
    	}
    	// Nothing is sent when no row is selected, though isDel has already been set.
    	if(delComids.size()>0){
    	    String json = JsonUtil.bean2Json(delComids);
            AjaxParams params = new AjaxParams();
            params.put("userId", userId);
            params.put("goodsList", json);
            requestServer("https://www.shop.example/api/mobile/purchase.php?act=del", params, 3);
    	}
    }
    
    /**
     * 刷新选中状态及单类商品总计
     * */
    public void setViewData(PurchaseGls model){
    	// Toggles one row and adjusts the totals by that row's share instead of recomputing them.
    	if(model.isCommoditySelect()){
    		model.setCommoditySelect(false);
    		btn_select.setBackgroundResource(R.drawable.cgd_wxz_icon);
    		// Example: price 10, quantity 3, market price 12 gives 30 off sumPrice and 6 off
    		// savePrice when deselecting, subtracted through BigDecimal of the string forms.
    		double d1 = price(model.getBrandPrice()) * price(model.getNum()); //当前商品总价
    		//使用bigdecimal
    		BigDecimal b1 = new BigDecimal(String.valueOf(d1));
      		BigDecimal b2 = new BigDecimal(String.valueOf(sumPrice));
      		sumPrice = Double.parseDouble(b2.subtract(b1).toPlainString());
    		double cha = price(model.getNum()) * (price(model.getMarketPrice()) - price(model.getBrandPrice())); //当前商品省钱
    		//使用bigdecimal 
    		BigDecimal bdJie = new BigDecimal(String.valueOf(cha));
    		BigDecimal bdSum = new BigDecimal(String.valueOf(savePrice));
    		savePrice = Double.parseDouble(bdSum.subtract(bdJie).toPlainString());
    	}else{
    		// Selecting adds the same amounts back; sumPrice goes through ArithBigDecimal, while
    		// savePrice is plain double addition.
    		model.setCommoditySelect(true);
    		double temp = price(model.getBrandPrice()) * price(model.getNum());
    		sumPrice = ArithBigDecimal.add(sumPrice, temp);
    		double chajia = price(model.getMarketPrice()) - price(model.getBrandPrice()); //市场价格-特价
    		savePrice += (price(model.getNum()) * chajia); //累计节省价格
    	}
		setBtnSettlement(sumPrice,savePrice);
    }
    
    /** 价格或数量为空时按0计，与全选一样 */
    private static double price(String value){
    	// Empty string counts as 0, as in btnSelect; any other string is parsed with
    	// Double.parseDouble.
    	return "".equals(value) ? 0 : Double.parseDouble(value);
    }
    
    /**
     * 设置结算按钮
     * **/
    public void setBtnSettlement(double newSumPrice,double newSavePrice){
    	// select counts the selected rows; count adds up their quantities for the button labels.
    	int select = 0;//选中的记录数
		int count = 0;//选中商品的总数量
    	for(int q = 0; q < mDataList.size() ; q++){
    		if(mDataList.get(q).isCommoditySelect()){
        	   select++;
        	   count+= Integer.parseInt(mDataList.get(q).getNum());
    		}
    	}
    	int choosecount = 0;
    	for(int i=0;i<mDataList.size();i++){
    		if(mDataList.get(i).isCommoditySelect()){
    			choosecount++;
    		}
    	}
    	// Select-all is derived from the rows themselves; an empty list counts as all selected.
    	if(choosecount == mDataList.size()){
    		status = 1;
    		isSelectAll = true;
    		btn_select.setBackgroundResource(R.drawable.cgd_xz_icon);
    	}else{
    		status = 0;
    		isSelectAll = false;
    		btn_select.setBackgroundResource(R.drawable.cgd_wxz_icon);
    	}
    	BigDecimal bg1 = new BigDecimal(String.valueOf(newSumPrice));
  		BigDecimal bg2 = new BigDecimal(String.valueOf(newSavePrice));
  		// Rounded half up to two decimals; 21.005 becomes "21.01".
  		strSumPrice = bg1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    	btn_settlement.setText("去结算("+ count +")");
        btn_delete.setText("删除("+ count +")");
    	tv_sum.setText("总计 ￥ " + strSumPrice + "元");
    	tv_sum_number.setText("为您节省："+ bg2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +"元");
    	// Both buttons use the inactive colour when nothing is selected and the active colour
    	// otherwise.
    	if(select == 0){
    	   btn_settlement.setBackgroundColor(Color.parseColor("#eeeeee"));
    	   btn_delete.setBackgroundColor(Color.parseColor("#eeeeee"));
    	}else{
    	   btn_settlement.setBackgroundColor(Color.parseColor("#fd4e40"));
      	   btn_delete.setBackgroundColor(Color.parseColor("#fd4e40"));
    	}
    	mAdapter.notifyDataSetChanged();
    }
    
    private void onLoad() {
    	mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}
    
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// After a 2-second delay the data is reloaded and the list's refresh and load indicators
		// are stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onScrollListener(int position) {
		
	}

	@Override
	public void onScrollListenerBottom() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When isExit is set, the first back press shows a toast and a second one within 2000 ms
		// exits the app; the back key is always consumed.
		if(isExit){
			if(keyCode == KeyEvent.KEYCODE_BACK){ //监控返回键
				if(System.currentTimeMillis() - mExitTime > 2000){
				   Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				   mExitTime = System.currentTimeMillis();
				}else{
				   mApplication.exit();
				}
				return true;
			}
		}else{
			// When isExit is not set, any key other than delete finishes this page and is still
			// passed to the superclass.
			if(keyCode != KeyEvent.KEYCODE_DEL){//删除键以外的按键关闭当前页面
				for(Activity activity: GskApplication.mList){
					if(activity == this){
					   activity.finish();
					}
			    }
			}
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		// The progress dialog is dismissed so it does not outlive the page.
		closeProgressDialog();
		super.onStop();
	}

	/**
	 * 公用网络请求
	 * */
	public void requestServer(String url,AjaxParams params,final int action){
		// A progress dialog is shown on start and closed on failure or after success; an empty
		// body shows a toast and dispatches nothing. Actions other than 0–3 are ignored.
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
				showProgressDialog(null, "获取数据中……");
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				if(!TextUtils.isEmpty(result)){
					switch(action){
					  case 0:
						  getPurchaseList(result);
						  break;
					  case 1:
						  CommoditySynchronizedServer(result);
						  break;
					  case 2:
						  setResponse(result,2);
						  break;
					  case 3:
						  setResponse(result,3);
						  break;
					}
				}else{
					showToast("data is null", 2000);
				}
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * 数据请求解析
	 * */
	private void setResponse(String json, int action) {
		// The reply body is not inspected; both actions fetch the list again, and deletion also
		// leaves edit mode.
		switch(action){
        case 2:
        	mDataList.clear();
        	getComs("0");
   		   	break;
        case 3:
       		tv_edit.setText("编辑");
       		btn_settlement.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
           	mAdapter.nDataSetChanged(false);
       		mDataList.clear();
	        getComs("0");
       		break;
		}
	}
	
	/**
     * 共享采购页面商品数量
     * */
	public void setgoodcountToShare(String count){
		// Reads the stored loginInfo JSON, sets its goodsCount and writes it back; when none is
		// stored, a new LoginBody is written without the count set.
		mySharedPreferences = getSharedPreferences("gskSharedPreferences", Activity.MODE_PRIVATE);
		meditor = mySharedPreferences.edit();
		String info = mySharedPreferences.getString("loginInfo", null);
		LoginBody body = new LoginBody();
		if(info!=null){
		   body = JsonUtil.json2Bean(info, LoginBody.class);
		   body.setGoodsCount(count);              
		}
		meditor.putString("loginInfo", JsonUtil.bean2Json(body));
		meditor.commit();
	}
	
	//删除提示
	public void getDeleteStatus(){
		// Only the confirm button calls delete(); cancel just closes the dialog.
		new AlertDialog.Builder(this). setTitle("提示").setMessage("确定要删除吗？"). setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		}). setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
	
    @Override 
	public void onPause() { 
		super.onPause(); 
		// Ends the page tracking that onResume started.
		MobclickAgent.onPageEnd("采购单"); 
		MobclickAgent.onPause(this);
	} 
}
