/*
 * Shows the device's message list page by page and lets the user delete a message by long-pressing
 * it. initData posts the current pageIndex to the list endpoint. On a 106 status it turns the
 * reply's total into PAGE_COUNT and appends the items to list, which the adapter shows. onLoadMore
 * raises ISLOAD so the next initData appends instead of clearing, and onLoad lowers it again. A
 * long press opens a bottom popup whose delete button posts the item's newsId and, on success,
 * reloads from page one.
 */
package com.drarevio.activity.my;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.MessageListAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.MyDevice;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.MessageListBody;
import com.drarevio.entity.MessageListEntity;
import com.drarevio.entity.MessageListItem;
import com.drarevio.entity.NothingBody;
import com.drarevio.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的---消息中心
 *
 */
public class MessageActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener, AdapterView.OnItemLongClickListener{
	
    /**
     * Created again on every long press and set to null after either popup button dismisses it.
     */
    private PopupWindow pw;//弹出对话框
	private SlidingDeleteListView listview;
	private MessageListAdapter adapter;//适配器
	/**
	 * Shared with the adapter by reference, so changes here show after notifyDataSetChanged;
	 * cleared on a fresh load and appended to when loading more.
	 */
	private List<MessageListItem> list = new ArrayList<MessageListItem>();//存储列表数据
	private GskApplication mApplication;//全局数据

	private NothingBody body_nothing;
	private MessageListEntity body;//数据实体
	private UIHandler uiHandler;
	//标题栏组件
	private TextView title_center;
	
	/**
	 * 1-based page that initData requests; onLoadMore advances it and a successful delete resets
	 * it to 1.
	 */
	private int pageIndex = 1;//初始值：第一页
    /**
     * Number of 10-item pages from the last reply's total; onLoadMore stops requesting once
     * pageIndex reaches it.
     */
    private int PAGE_COUNT = 1;//初始值
    /**
     * True while a load-more request is being issued, so initData keeps the rows already in list.
     */
    private boolean ISLOAD = false;//是否加载更多
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_main);
        uiHandler = new UIHandler();
        mApplication = ((GskApplication)getApplication());
		initView();
		initData();
    }

    /**
     * 初始化视图控件和变量
     */
    @Override
    public void initView()
    {
		//标题栏
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("消息");

		listview = (SlidingDeleteListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(true);// 加载更多
		listview.setPullRefreshEnable(false);// 刷新
		listview.setEnableSlidingDelete(false);
		listview.setOnItemLongClickListener(this);//设置长按事件监听
		listview.setXListViewListener(this);
		
		adapter = new MessageListAdapter(this,list);
		listview.setAdapter(adapter);
		
    }

    /**
     * 初始化列表视图并绑定数据
     */
    @Override
    public void initData() 
    {	 
    	// A fresh load, on first open or after a delete, drops the old rows before the new first
    	// page is appended; a load-more keeps them.
    	if(!ISLOAD){
    		if(list.size()>0){
    			list.clear();
    		}
    		
    	}
    	AjaxParams ap = new AjaxParams();
		
    	ap.put("pageIndex", pageIndex+"");
		// The page size sent here matches the 10 used below to compute PAGE_COUNT.
		ap.put("pageSize", "10");
		ap.put("deviceCode", new MyDevice(MessageActivity.this).getDevice().getDeviceId());
		FinalHttp fh = new FinalHttp();
		fh.post("https://shop.example/api/mobile/message.php?act=list", ap, new AjaxCallBack<Object>() 
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) 
			{
				super.onFailure(t, errorNo, strMsg);
        		closeProgressDialog();
        		Toast.makeText(MessageActivity.this, "服务器异常", 400).show();
			}
			@Override
			public void onStart() 
			{
				super.onStart();
				showProgressDialog(null, "获取数据中……");
			}
			@Override
			public void onSuccess(Object t) 
			{
				super.onSuccess(t);
				String data = t.toString();
                try {
                    if(!(new JSONObject(data)).equals("null")) 
                    {	
                        body = JsonUtil.json2Bean(t.toString(), MessageListEntity.class);
                        // Only status 106 updates the page count and the list; any other status
                        // leaves the screen as it was.
                        if(body.getStatusCode().equals("106"))
                        {
                        	// Rounds the total up to whole pages. A total of 25 gives 25 / 10 + 1
                        	// = 3 pages and a total of 20 gives exactly 2. A total of 0 gives 0,
                        	// so the first load-more shows the no-more toast.
                        	int count = Integer.valueOf(body.getTotal());
                        	//按每页10条计算总页数
                        	if (count % 10 != 0)
                        	{
                                PAGE_COUNT = (count / 10 + 1);
                            }
                        	else
                        	{
                                PAGE_COUNT = (count / 10);
                            }
                        	// Appends the parsed rows to list; notifyDataSetChanged then redraws
                        	// them.
                        	initlistdata(body.getNewsDetail());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Sent whenever parsing does not throw, whatever the status code.
                    mApplication.getmainUiHandler().sendEmptyMessage(3);
                } 
                catch (JSONException e)
                {
                	return;
                }
                finally
                {
                	// Runs on success and after the early return on a parse error, so the dialog
                	// opened in onStart is always closed.
                	closeProgressDialog();
                }
			}
		});
    }
	/**
	 * Ends the load-more cycle by clearing ISLOAD and hiding the list view's refresh and footer
	 * indicators.
	 */
	private void onLoad() {
		ISLOAD = false;
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("");
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		ISLOAD = true;
		// Example: with PAGE_COUNT 3, pages 2 and 3 are fetched on later pulls. Once pageIndex is
		// 3, the else branch shows the no-more toast.
		if (pageIndex < PAGE_COUNT) 
		{
			// After a 2-second delay on the UI thread, initData reads ISLOAD before onLoad clears
			// it in the same Runnable, so the next page is appended rather than replacing the
			// list.
			uiHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					pageIndex++;
			    	initData();
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}
		else
		{
			// Message 1 makes UIHandler show the no-more-messages toast.
			uiHandler.sendEmptyMessage(1);
			onLoad();
		}
	}

	@Override
	public void onScrollListener(int position) {
	}

	@Override
	public void onScrollListenerBottom() {
	}
	//长按弹出删除菜单
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, final int position,
			long id) {
		initPop(v,position);
		// Returning true consumes the long press so no item click follows it.
		return true;
	}
	//Pop框
		private void initPop(View v,final int position) {
			LinearLayout pv = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.delete_popupwindow, null);
			pw = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			pw.setBackgroundDrawable(dw);
			pw.setContentView(pv);
			Button delete = (Button) pv.findViewById(R.id.deletebtn);
			Button cancle = (Button) pv.findViewById(R.id.canclebtn);

			pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable plus outside-touchable let a tap outside the popup close it.
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			pw.setAnimationStyle(R.style.AnimBottom);
			View parent = this.getLayoutInflater().inflate(
					R.layout.message_main, null);
			pw.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
					pw = null;
					
					// Subtracts one from the list-view position to index list; the user id is
					// passed, but deletemessageitem sends only deviceCode and newsId.
					deletemessageitem(mApplication.getUserInfo()
							.getUserId(),list.get(position-1).newsId,position-1);
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
					pw = null;
				}
			});
		}
	//初始化列表数据
	public void initlistdata(List<MessageListBody> msg) {

		// Copies only id, title, content and time from each reply body into a new row; an empty
		// reply list adds nothing.
		for (int i = 0; i < msg.size(); i++) {
			MessageListItem item = new MessageListItem();
			item.newsId = msg.get(i).getNewsId();
			item.newsTitle = msg.get(i).getNewsTitle();
			item.newsContent = msg.get(i).getNewsContent();
			item.newsTime = msg.get(i).getNewsTime();
			list.add(item);
		}
	}
	//单条消息数据删除
	public void deletemessageitem(String userid ,String newsId,final int position){
		   
		AjaxParams ap = new AjaxParams();
		ap.put("deviceCode", new MyDevice(MessageActivity.this).getDevice().getDeviceId());
		ap.put("newsId", newsId);
		FinalHttp fh = new FinalHttp();
		fh.post("https://shop.example/api/mobile/message.php?act=delete", ap, new AjaxCallBack<Object>() 
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) 
			{
				super.onFailure(t, errorNo, strMsg);
        		closeProgressDialog();
        		Toast.makeText(MessageActivity.this, "服务器异常", 400).show();
			}
			@Override
			public void onStart() 
			{
				super.onStart();
				showProgressDialog(null, "获取数据中……");
			}
			@Override
			public void onSuccess(Object t) 
			{
				super.onSuccess(t);
				String data = t.toString();
                try {
                    if(!(new JSONObject(data)).equals("null")) 
                    {	
                    	body_nothing = JsonUtil.json2Bean(t.toString(), NothingBody.class);
                        if(body_nothing.getStatusCode().equals("106"))
                        {	
                        	// Resets paging so that initData, with ISLOAD false, clears list and
                        	// reloads the first page without the deleted item.
                        	pageIndex =1;
                        	initData();
                        	showToast("删除成功", 400);
                        }
                    }
                } 
                catch (JSONException e)
                {
                	return;
                }
                finally
                {
                	closeProgressDialog();
                }
			}
		});
	}
    @Override
	protected void onStop() {
		// Closes any progress dialog still open from a pending request before the activity stops.
		closeProgressDialog();
		super.onStop();
	}
	private class UIHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				MessageActivity.this.showToast("没有更多消息", 400);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause for Umeng page tracking.
		MobclickAgent.onPageStart("消息");          //统计页面
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息"); 
		MobclickAgent.onPause(this);
	}
}
