/*
 * Shows the current user's find-goods requests as a paged list with pull-to-refresh, and lets a
 * long press delete one entry. initData posts the user id, pageIndex and a fixed page size of 10.
 * On a "106" response it either replaces (page 1) or appends to brandlist, the list the adapter
 * shows. onRefresh and onLoadMore change pageIndex and call initData again after a two-second
 * delay, and PAGE_COUNT from the response total limits how far load-more goes. UIHandler turns
 * codes 1 and 2 into a "no more data" toast or the empty-state layout. A confirmed delete posts
 * the item's brandId and reloads from page 1.
 */
package com.drarevio.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.HelpMeToFindGoodsListAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.FindGoodsBody;
import com.drarevio.entity.FindGoodsItem;
import com.drarevio.entity.NothingBody;
import com.drarevio.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮我找货 列表
 */
public class HelpMeToFindGoodsListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Holds every page loaded so far in display order; the adapter gets this same list through
     * setList, and initdelete indexes into it by position, so its order must match the rows on
     * screen.
     */
    private List<FindGoodsItem> brandlist = new ArrayList<FindGoodsItem>();
    private HelpMeToFindGoodsListAdapter adapter;

    private TextView title_center;
    private TextView title_right;
    private RelativeLayout title_right_lay;
    private XListView mListView;
    private RelativeLayout nodatalay;

    /**
     * One-based page that initData asks for next; refresh and a successful delete reset it to 1,
     * load-more increments it.
     */
    private int pageIndex = 1;
    /**
     * Upper bound for pageIndex in onLoadMore, overwritten from the total field of each successful
     * response; it starts at 1, so load-more fetches nothing until a first page has arrived.
     */
    private int PAGE_COUNT = 1;
    private FindGoodsBody listbody;
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpmetofindgood_main);
        initView();
        initData();
    }

    @Override
    public void initView() {
        // Must exist before initData runs, because the success callback and the delayed refresh
        // and load-more tasks all post to it.
        uiHandler = new UIHandler();

        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("帮我找货");

        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText("评价");

        title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
        title_right_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(HelpMeToFindGoodsListActivity.this, EvaluateActivity.class);
                startActivity(intent);
            }
        });

        nodatalay = (RelativeLayout) findViewById(R.id.nodatalay);

        mListView = (XListView) findViewById(R.id.listview);
        // Both pull gestures start enabled; onLoad later turns load-more off while brandlist is
        // empty.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        adapter = new HelpMeToFindGoodsListAdapter(this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The same request serves the first load, refresh and load-more, and only pageIndex
        // differs; with pageSize 10, page 3 asks for items 21 to 30.
        AjaxParams params = new AjaxParams();
        params.put("userId", mApplication.getUserInfo().getUserId());
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");

        FinalHttp fh = new FinalHttp();
        fh.post("https://www.shop.example/api/mobile/users.php?act=findGoodsList", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        closeProgressDialog();
                        Toast.makeText(HelpMeToFindGoodsListActivity.this, "服务器异常", 400)
                                .show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner is closed in onFailure and in the finally block of
                        // onSuccess, so it goes away whether parsing succeeds or throws.
                        showProgressDialog(null, "");
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        String data = t.toString();
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            if (jsonObj.equals("null")) {
                                return;
                            }
                            listbody = JsonUtil.json2Bean(t.toString(),
                                    FindGoodsBody.class);
                            // Only status "106" touches the list; any other status leaves
                            // brandlist and the adapter unchanged and just closes the spinner.
                            if (listbody.getStatusCode().equals("106")) {

                                // Any empty page sends message 2, which hides the list view and
                                // shows nodatalay.
                                if (listbody.getFindGoodsList().size() == 0) {
                                    uiHandler.sendEmptyMessage(2);
                                }
                                // Page 1 replaces the contents, so a refresh or post-delete reload
                                // does not duplicate rows; later pages append. For example, if
                                // pages 1 and 2 held 20 items, a refresh leaves only the 10 from
                                // page 1.
                                if (pageIndex == 1) {
                                    brandlist.clear();
                                }
                                PAGE_COUNT = Integer.valueOf(listbody.getTotal());
                                for (int i = 0; i < listbody.getFindGoodsList().size(); i++) {
                                    brandlist.add(listbody.getFindGoodsList().get(i));
                                }
                                adapter.setList(brandlist);
                                adapter.notifyDataSetChanged();
                                // Stops the header and footer spinners and sets whether load-more
                                // stays enabled, based on the list as it stands after this page.
                                onLoad();

                                if (listbody.getFindGoodsList().size() == 0) {
                                    Toast.makeText(HelpMeToFindGoodsListActivity.this, "暂无找货记录", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                        } finally {
                            closeProgressDialog();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onRefresh() {
        // pageIndex is reset inside the delayed task, so it changes only when the reload actually
        // starts, two seconds after the pull.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageIndex = 1;
                initData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // With PAGE_COUNT 3, pages 2 and 3 load on successive pulls; once pageIndex reaches 3 the
        // else branch sends message 1 for the toast and stops the footer spinner at once.
        if (pageIndex < PAGE_COUNT) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pageIndex++;
                    initData();
                    onLoad();
                }
            }, 2000);
        } else {
            uiHandler.sendEmptyMessage(1);
            onLoad();
        }
    }

    /**
     * Ends both pull animations and clears the refresh-time label; called after each load and at
     * the end of the delayed refresh and load-more tasks.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
        // With nothing loaded, pull-to-load-more is disabled, so the footer does not offer paging
        // over an empty list.
        if (brandlist.size() == 0) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    private UIHandler uiHandler;

    /**
     * Created in initView, which runs from onCreate, so its messages are handled on the UI thread
     * and may touch views; codes other than 1 and 2 are ignored.
     */
    private class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    showToast("没有更多数据", 400);
                    break;
                case 2:
                    mListView.setVisibility(View.GONE);
                    nodatalay.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // the list view's header row shifts the positions by one
        deletedialog(position - 1);
        // Returning false leaves the long press unconsumed; onItemClick is empty, so nothing more
        // happens on the item.
        return false;
    }

    /**
     * position is already an index into brandlist, not a list-view row; only the positive button
     * starts the delete request.
     */
    public void deletedialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                initdelete(position);

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
        // Calling setCancelable(true) on the created dialog overrides the builder's false, so the
        // back key also closes it without deleting.
        confirmDialog = builder.create();
        confirmDialog.setCancelable(true);
        confirmDialog.show();

    }

    /**
     * The row is not removed locally; on success the list is reloaded from page 1, so what is
     * shown matches the server.
     */
    public void initdelete(int position) {
        AjaxParams params = new AjaxParams();
        params.put("userId", mApplication.getUserInfo().getUserId());
        params.put("brandId", brandlist.get(position).getBrandId());

        FinalHttp fh = new FinalHttp();
        fh.post("https://www.shop.example/api/mobile/users.php?act=deleteFindGoods", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        closeProgressDialog();
                        Toast.makeText(HelpMeToFindGoodsListActivity.this, "服务器异常", 400)
                                .show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Same spinner handling as initData: closed on failure and in the finally
                        // block after any response.
                        showProgressDialog(null, "获取数据中……");
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            NothingBody nothingBody = JsonUtil
                                    .json2Bean(t.toString(), NothingBody.class);
                            // Any status other than "106" shows no message and leaves the list as
                            // it is.
                            if (nothingBody.getStatusCode().equals("106")) {
                                showToast("删除成功", 1000);
                                pageIndex = 1;
                                initData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeProgressDialog();
                        }
                    }
                });
    }
}
