/*
 * Bottom popup with a grid of share targets that sends a title, text, link and icon through
 * ShareSDK. The constructor inflates the grid and takes the title and text from the ZpShare
 * argument. It maps grid positions 0 to 4 to WeChat, WeChat Moments, QQ, QZone and Renren. A tap
 * runs shareData and then dismisses the popup. shareData's callbacks post messages to mHandler
 * with arg1 1 for success, 2 for error and 3 for cancel, and the handler shows a matching toast.
 */
package com.drarevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.drarevio.activity.R;
import com.drarevio.adapter.ImageAdapter;

import java.util.HashMap;

/**
 * 分享弹出按钮类
 * */
public class SettingPopupWindow extends PopupWindow {
	private View mMenuView;
	public GridView gridview;
	/**
	 * Defaults only; the constructor replaces title and text with the ZpShare values.
	 */
	private String SHARE_TITLE = "好单品";
	private String SHARE_TEXT = "正品、低价、一手货，采购经理必备的手机应用。";
	/**
	 * This one link is used as both the title URL and the content URL of every share.
	 */
	private final String SHARE_URL = "http://www.baidu.com/";
	private Context mContext;
	public SettingPopupWindow(Activity context,ZpShare mZpShare) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_grid, null);
		// The values are copied at construction, so later changes to the ZpShare object are not
		// shared.
		SHARE_TITLE = mZpShare.getTitle();
		SHARE_TEXT = mZpShare.getIntroduction();
		gridview = (GridView) mMenuView.findViewById(R.id.gridView);
		gridview.setAdapter(new ImageAdapter(context));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// A position above 4 leaves name null, and shareData's name.contains then throws,
				// so the grid adapter must offer at most five items.
				String name = null;
				switch (position) {
				case 0:
					name = Wechat.NAME;
					break;
				case 1:
					name = WechatMoments.NAME;
					break;
				case 2:
					name = QQ.NAME;
					break;
				case 3:
					name = QZone.NAME;
					break;
				case 4:
					name = Renren.NAME;
					break;
				}
				shareData(name);
				// The popup closes right after the share starts; the result arrives later through
				// mHandler, which uses mContext rather than this window.
				myDismiss();
			}
		});
		
		// 设置SettingPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SettingPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SettingPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SettingPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SettingPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
		// 设置SettingPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener，消费所有触摸事件
	
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
	
			// Returning true consumes every touch on the content view, so touches do not reach the
			// views beneath it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	
	}
	

 
	// 关闭分享界面
	private void myDismiss() {
		dismiss();
	}
	
	
	private void shareData(String name){
		// The SDK must be initialised before platform settings or getPlatform are used.
		ShareSDK.initSDK(mContext);	
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);
		if(name.contains("Yixin")){
			ShareSDK.setPlatformDevInfo("Yixin",map);
			ShareSDK.setPlatformDevInfo("YixinMoments",map);
		}else if(name.contains("Wechat")){
			ShareSDK.setPlatformDevInfo("Wechat",map);
			ShareSDK.setPlatformDevInfo("WechatMoments",map);
		}
		
		Platform platform = ShareSDK.getPlatform(name);
		// 设置分享的内容
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(SHARE_TITLE);
		sp.setText(SHARE_TEXT);
		sp.setTitleUrl(SHARE_URL);//微信朋友圈不会显示文字，只出现标题URL
		sp.setUrl(SHARE_URL);//微信好友form里的url
		sp.setImageUrl("http://www.shop.example/upload/icon_1024.png");//分享图标url
		sp.setShareType(4);// 设置分享的消息类型
		// 设置分享事件回调
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform plat, int action, Throwable t) {
				// 发生错误的时候调用
				t.printStackTrace();
				// Each callback packs the outcome code in arg1, the action in arg2 and the
				// platform or throwable in obj. mHandler then builds the toast from them.
				Message msg = new Message();
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj =t;
				mHandler.sendMessage(msg);
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
			
				
				Message msg = new Message();
				msg.arg1= 1;
				msg.arg2 = action;
				msg.obj =platform;
				mHandler.sendMessage(msg);
			}

			public void onCancel(Platform plat, int action) {
				// 取消分享的时候调用
				
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj =plat;
				mHandler.sendMessage(msg);
			}
		});
		// 执行图文分享
		platform.share(sp);
	}
	
	
	/**
	 * Created with the window, so messages are handled on the looper of the thread that built it.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fallback text, shown if arg1 is none of 1, 2 or 3.
			String text = "分享";
			switch(msg.arg1) {
			case 1:{
				// 成功
				Platform plat = (Platform) msg.obj;
				text = "分享成功";
			};break;
			case 2:{
				// Errors are matched by the throwable's simple class name. Missing-client cases
				// map to string resources, and any other error shows the generic failure text.
				if ("YixinClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
					text = mContext.getResources().getString(R.string.yixin_client_inavailable);
				} else if ("YixinClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
					text = mContext.getResources().getString(R.string.yixin_client_inavailable);
				} else if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
					text = mContext.getResources().getString(R.string.wechat_client_inavailable);
				} else if("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
					text = mContext.getResources().getString(R.string.wechat_client_inavailable);
				} else{
					//失败
					text = "分享失败";
				}
				 
			}break;
			case 3:{
				// 取消
				Platform plat = (Platform) msg.obj;
				text = "取消分享";
			}break;
			}
			
			// One short toast per message, so each completed, failed or cancelled share shows
			// exactly one.
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	};

}
