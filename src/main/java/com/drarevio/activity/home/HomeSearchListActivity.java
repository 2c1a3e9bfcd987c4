/*
 * Shows paged search results for a keyword and industry code taken from the launching intent, and
 * lets the user re-sort them by sales, by price (alternating between two orders) or by distance.
 * Each sort tap in onClick resets paging and calls initData. initData posts the query with
 * FinalHttp and, on a 106 status, appends the returned brands to the list that backs
 * HomeSearchListAdapter. Pulling to load more in onLoadMore advances pageIndex until it reaches
 * the server's page total, appending rows instead of clearing them. Tapping a row opens
 * BoutiqueMainActivity with that row's brandId.
 */
package com.drarevio.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.adapter.HomeSearchListAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.SearchListBody;
import com.drarevio.entity.SearchListEntity;
import com.drarevio.entity.SearchListItem;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchListActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener, AdapterView.OnItemClickListener{
    /**
     * Which sort tab is highlighted, as passed to changechoise: 0 is sales, 1 and 2 are the two
     * price orders, 3 is distance.
     */
    private int CHOOSE_FLAG = 0;
    private TextView salesvolumetv;
    private TextView pricetv;
    private TextView distancetv;
    private ImageView arrow;
    private LinearLayout salesvolume;
    private LinearLayout price;
    private LinearLayout distance;
    /**
     * True means the next price tap sends searchType 2. The price tab flips it, and the sales and
     * distance tabs set it back to true, so leaving price and returning always starts at
     * searchType 2.
     */
    private boolean pricedown = true;
    private SlidingDeleteListView listview;
    /**
     * The adapter is given this same list instance, so rows change by mutating it and then calling
     * notifyDataSetChanged.
     */
    private List<SearchListItem> list = new ArrayList<SearchListItem>();
    private HomeSearchListAdapter adapter;
    
    /**
     * Sort order sent to the server: 1 for sales, 2 and 3 for price, 4 for distance; only onClick
     * changes it.
     */
    private int searchType = 1;
    private String searchkey;
    private String searchtitle;
    private String searchflag;
    /**
     * The 1-based page to request. PAGE_COUNT holds pageTotal from the last 106 response and
     * bounds pageIndex in onLoadMore.
     */
    private int pageIndex=1;
    private int PAGE_COUNT=1;
    /**
     * When true, initData empties the list before fetching. onLoadMore sets it false so later
     * pages append, and every sort tap sets it back to true.
     */
    private boolean iscleanList = true;
    private UIHandler uiHandler;
    private SearchListEntity body;
    private RelativeLayout nosearchLay;
    private LinearLayout searchlistLay;
    private TextView title_center;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_list);
        uiHandler = new UIHandler();
        // getExtras is dereferenced directly, so the screen must be started with an intent that
        // carries extras. All three values are read before initView, which uses searchtitle.
        Bundle bundle = this.getIntent().getExtras();
        searchkey = bundle.getString("searchkey");
        searchflag = bundle.getString("searchflag");
        searchtitle = bundle.getString("searchtitle");
        initView();
        initData();
    }
    @Override
    public void initView() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(searchtitle);
        salesvolumetv = (TextView) findViewById(R.id.salesvolumetv);
        pricetv = (TextView) findViewById(R.id.pricetv);
        distancetv = (TextView) findViewById(R.id.distancetv);
        arrow = (ImageView) findViewById(R.id.arrow);
        salesvolume = (LinearLayout) findViewById(R.id.salesvolume);
        price = (LinearLayout) findViewById(R.id.price);
        distance = (LinearLayout) findViewById(R.id.distance);
        nosearchLay = (RelativeLayout) findViewById(R.id.nosearchLay);
        searchlistLay = (LinearLayout) findViewById(R.id.searchlistLay);
        salesvolume.setOnClickListener(this);
        price.setOnClickListener(this);
        distance.setOnClickListener(this);
        listview = (SlidingDeleteListView) findViewById(R.id.listview);
        // Only load-more paging is enabled; pull-to-refresh and sliding delete are off, which is
        // why onRefresh does nothing.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(false);
        listview.setEnableSlidingDelete(false);
        listview.setOnItemClickListener(this);
        listview.setXListViewListener(this);
        adapter = new HomeSearchListAdapter(this, list, mApplication);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }
    @Override
    public void initData() {
        // The list is cleared and the adapter notified before the request is sent, so a failed
        // request after a new sort leaves an empty list rather than the old order.
        if(iscleanList){
            list.clear();
            adapter.notifyDataSetChanged();
        }
        AjaxParams params = new AjaxParams();
        params.put("keyWord", searchkey);
        params.put("searchType", searchType+"");
        params.put("longitude", mApplication.getLongitude()+"");
        params.put("latitude", mApplication.getLatitude()+"");
        params.put("pageIndex", pageIndex+"");
        // Pages are fixed at 10 items, and searchflag is sent as industryCode.
        params.put("pageSize", "10");
        params.put("industryCode", searchflag);
        FinalHttp fh = new FinalHttp();
        fh.post("https://shop.example/api/mobile/search.php?act=search", params,new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                // onStart opened the progress dialog, so both outcomes close it: here on failure,
                // and in the finally block of onSuccess.
                Toast.makeText(HomeSearchListActivity.this, "服务器异常", 400).show();
            }
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null, "获取数据中……");
            }
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String data = t.toString();
                    JSONObject jsonObject = new JSONObject(data);
                    // A response without brandList throws JSONException here, so nothing below
                    // runs: the dialog is closed and the server error shown.
                    mApplication.setJsondetail(jsonObject.getJSONArray("brandList"));
                    if(!jsonObject.equals("null")){
                        // The whole response is parsed a second time into SearchListEntity to get
                        // the status code, page total and brand list.
                        body = JsonUtil.json2Bean(t.toString(), SearchListEntity.class);
                        // Status 106 shows the list and appends this page; 108 shows the
                        // no-results layout; any other status leaves both layouts and the list
                        // unchanged, though the dialog still closes in finally.
                        if(body.getStatusCode().equals("106")){
                            nosearchLay.setVisibility(View.GONE);
                            searchlistLay.setVisibility(View.VISIBLE);
                            // Example: a pageTotal of 3 sets PAGE_COUNT to 3, so onLoadMore
                            // fetches pages 2 and 3 and then shows the no-more toast.
                            PAGE_COUNT = Integer.valueOf(body.getPageTotal());
                            initlistdata(body.getBrandList());
                            adapter.notifyDataSetChanged();
                        }else if(body.getStatusCode().equals("108")){//没有找到品牌
                            nosearchLay.setVisibility(View.VISIBLE);
                            searchlistLay.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(HomeSearchListActivity.this, "服务器异常", 400).show();
                }finally{
                    closeProgressDialog();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Every branch resets to page 1 with a clearing fetch and then recolours the tabs.
        // initData only starts the request, so changechoise runs before the results arrive.
        switch (v.getId()) {
        case R.id.salesvolume:
            iscleanList = true;
            pageIndex = 1;
            CHOOSE_FLAG = 0;
            searchType = 1;
            pricedown = true;
            initData();
            changechoise(CHOOSE_FLAG);
            break;
        case R.id.price:
            iscleanList = true;
            pageIndex=1;
            // The first price tap, or the first after another tab, gives CHOOSE_FLAG 1 and
            // searchType 2. The next tap gives 2 and 3, and later taps keep alternating.
            if (pricedown == true) {
                CHOOSE_FLAG = 1;
                searchType = 2;
                pricedown = false;
                initData();
                changechoise(CHOOSE_FLAG);
            } else {
                CHOOSE_FLAG = 2;
                searchType = 3;
                pricedown = true;
                initData();
                changechoise(CHOOSE_FLAG);
            }
            break;
        case R.id.distance:
            iscleanList = true;
            pageIndex =1;
            CHOOSE_FLAG = 3;
            searchType = 4;
            pricedown = true;
            initData();
            changechoise(CHOOSE_FLAG);
            break;
        default:
            break;
        }
    }
    
    /**
     * Colours the chosen tab red and the other two black, then sets the arrow image. Flags 0 and 3
     * use the same arrow image, while 1 and 2 each use their own. Any other flag changes nothing.
     */
    public void changechoise(int k) {
        switch (k) {
        case 0:
            salesvolumetv.setTextColor(Color.parseColor("#ff0000"));
            pricetv.setTextColor(Color.parseColor("#000000"));
            distancetv.setTextColor(Color.parseColor("#000000"));
            arrow.setImageResource(R.drawable.splb_jg_ssh_icon);
            break;
        case 1:
            salesvolumetv.setTextColor(Color.parseColor("#000000"));
            pricetv.setTextColor(Color.parseColor("#ff0000"));
            distancetv.setTextColor(Color.parseColor("#000000"));
            arrow.setImageResource(R.drawable.splb_jg_ss_icon);
            break;
        case 2:
            salesvolumetv.setTextColor(Color.parseColor("#000000"));
            pricetv.setTextColor(Color.parseColor("#ff0000"));
            distancetv.setTextColor(Color.parseColor("#000000"));
            arrow.setImageResource(R.drawable.splb_jg_xj_icon);
            break;
        case 3:
            salesvolumetv.setTextColor(Color.parseColor("#000000"));
            pricetv.setTextColor(Color.parseColor("#000000"));
            distancetv.setTextColor(Color.parseColor("#ff0000"));
            arrow.setImageResource(R.drawable.splb_jg_ssh_icon);
            break;
        default:
            break;

        }
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        Intent intent = new Intent(HomeSearchListActivity.this, BoutiqueMainActivity.class);
        // The position runs one ahead of the list index, so row position 1 opens list.get(0).
        // brandId is the only extra passed on.
        intent.putExtra("brandId", list.get(position-1).brandId);
        startActivity(intent);
    }
    /**
     * Stops both the refresh and the load-more indicators on the list view; it is called after
     * every load-more attempt.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("");
    }
    @Override
    public void onRefresh() {
    }
    @Override
    public void onLoadMore() {
        iscleanList = false;
        // Example: with PAGE_COUNT 2, a pull on page 1 waits 2 seconds, fetches page 2 and appends
        // it. The next pull finds 2 >= 2 and posts message 1, which shows the no-more toast.
        if(pageIndex >= PAGE_COUNT){
            uiHandler.sendEmptyMessage(1);
            onLoad();
        }else{
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread through uiHandler. onLoad stops the footer right
                    // after initData starts the request, before its result comes back.
                    pageIndex++;
                    initData();
                    adapter.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        }
    }
    @Override
    public void onScrollListener(int arg0) {
    }
    
    @Override
    public void onScrollListenerBottom() {
        
    }
    
    /**
     * Created in onCreate on the main thread, so its messages and the delayed load-more runnable
     * run there; it handles only message 1.
     */
    private class UIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showToast("没有更多商品", 400);
                break;
            }
        };
    }
    /**
     * Copies each field of the server bodies into adapter items and appends them. Clearing is left
     * to initData, so calls for later pages extend the list, and an empty bodylist adds nothing.
     */
    public void initlistdata(List<SearchListBody> bodylist) {
        for (int i = 0; i < bodylist.size(); i ++) {
            SearchListItem item = new SearchListItem();
            item.goods_id = bodylist.get(i).getGoods_id();
            item.sort_order = bodylist.get(i).getSort_order();
            item.brandId = bodylist.get(i).getBrandId();
            item.brandTitle = bodylist.get(i).getBrandTitle();
            item.imageUrl = bodylist.get(i).getImageUrl();
            item.lng = bodylist.get(i).getLng();
            item.lat = bodylist.get(i).getLat();
            item.brandPrice = bodylist.get(i).getBrandPrice();
            item.order = bodylist.get(i).getOrder();
            item.brandAdd = bodylist.get(i).getBrandAdd();
            item.distance = bodylist.get(i).getDistance();
            item.unit = bodylist.get(i).getUnit();
            list.add(item);
        }
    }
    @Override
    protected void onStop() {
        // Closes any progress dialog left open by a request still running when the screen stops.
        closeProgressDialog();
        super.onStop();
    }
    
    /****************************************************
     * 友盟统计 
     * ***************************************************** 
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // that MobclickAgent can pair the two calls.
        MobclickAgent.onPageStart("搜索商品列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索商品列表");
        MobclickAgent.onPause(this);
    }

}
