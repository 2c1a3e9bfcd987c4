/*
 * Builds the profile hub. A header switches between a logged-in view with avatar and name and a
 * login button, and rows open orders, addresses, favourites, find-goods, settings, messages and a
 * share popup. onResume redraws the header from the application's current user each time the
 * screen returns. Rows that need an account check the user id and, when it is null, open
 * LoginActivity instead. Orders and addresses use startActivityForResult so that onActivityResult
 * can open the wanted screen once login returns data. Two back presses within two seconds exit the
 * whole application through GskApplication.
 */
package com.drarevio.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.order.OrderActivity;
import com.drarevio.common.util.UpdateDownloadUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginBody;
import com.drarevio.view.CircularImage;
import com.drarevio.view.SettingPopupWindow;
import com.drarevio.view.ZpShare;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的
 */
public class MyActivity extends BaseActivity {
    private GskApplication mApplication;
    private LoginBody userInfo;
    /**
     * Filled from the package's versionName in onCreate; stays empty if that lookup throws.
     */
    private String VERSION = "";
    /**
     * Handed to UpdateDownloadUtil when the update dialog's confirm button is pressed.
     */
    private String DOWNLOADURL = "";
    /**
     * Time of the last back press that showed the exit hint; starts at 0.
     */
    private long mExitTime;
    //标题栏
    private RelativeLayout title_right_lay, title_left_lay;
    //头像
    private CircularImage userimg;
    //用户名
    private TextView username;
    /**
     * 已登录界面
     */
    private RelativeLayout
        //登陆后顶部
            top_logined,
        //我的订单
            myorder,
        //我的地址
            myadress,
        //我的收藏
            mycollect,
        //我要招货
            myzhaohuo,
        //管理我的店铺
            guanlishop,
        //分享程序
            share;
    /**
     * 未登录界面
     */
    private RelativeLayout
        //未登录界面
            top_nologin;
    /**
     * 共用对象
     */
    private Button
        //登录注册按钮
            loginBtn;
    //图片工具类
    private FinalBitmap fb;
    /**
     * Handles message 2 by showing the update dialog.
     */
    private UIHandler uiHandler;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor editor;
    private AlertDialog exitdialog;
    private AlertDialog cleandialog;
    private SettingPopupWindow menuWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main_new);
        
        // 获取版本信息
        try {
			VERSION = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        uiHandler = new UIHandler();
        mApplication = ((GskApplication) getApplication());
        // Registers this activity with the application, whose exit() onKeyDown calls.
        mApplication.addActivity(this);
        fb = FinalBitmap.create(MyActivity.this);
        // Captured once here. onClick checks this reference, while onResume and onActivityResult
        // call getUserInfo() again.
        userInfo = mApplication.getUserInfo();
        initView();
    }
    /**
     * 初始化视图控件和变量
     */
    @Override
    public void initView() {
    	//顶部登录
        top_logined = (RelativeLayout) findViewById(R.id.top_logined);
        //顶部未登陆
        top_nologin = (RelativeLayout) findViewById(R.id.top_nologin);
        myorder = (RelativeLayout) findViewById(R.id.myorder);
        myadress = (RelativeLayout) findViewById(R.id.myadress);
        //登录注册按钮
        loginBtn = (Button) findViewById(R.id.loginBtn);
        //头像
        userimg = (CircularImage) findViewById(R.id.userimg);
        //用户名
        username = (TextView) findViewById(R.id.username);
        
        //收藏
        mycollect = (RelativeLayout) findViewById(R.id.mycollect);
        //我要招货
        myzhaohuo = (RelativeLayout) findViewById(R.id.myzhaohuo);
        //管理商铺
        guanlishop = (RelativeLayout) findViewById(R.id.guanlishop);
        //分享软件
        share = (RelativeLayout) findViewById(R.id.share);

        //顶部右按钮
        title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
        //顶部左按钮
        title_left_lay = (RelativeLayout) findViewById(R.id.title_left_lay);
        //左顶部左侧按钮
        title_left_lay.setOnClickListener(this);
        //顶部右侧按钮
        title_right_lay.setOnClickListener(this);
        //我的订单
        myorder.setOnClickListener(this);
        //我的地址
        myadress.setOnClickListener(this);
        //登录注册
        loginBtn.setOnClickListener(this);
        //顶部登录后按钮
        top_logined.setOnClickListener(this);
        //我的收藏
        mycollect.setOnClickListener(this);
        //我要招货
        myzhaohuo.setOnClickListener(this);
        //管理我的店铺
        guanlishop.setOnClickListener(this);
        //分享应用
        share.setOnClickListener(this);
    }

    /**
     * 初始化列表视图并绑定数据
     */
    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused; each case sets its target class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_right_lay:
                //消息中心
                intent.setClass(MyActivity.this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.loginBtn:
                //登陆注册
                intent.setClass(MyActivity.this, LoginActivity.class);
                // Sends intent_flag 3 with request code 7000; onActivityResult handles 7000 by
                // redrawing the header.
                intent.putExtra("intent_flag", "3");
                startActivityForResult(intent, 7000);
                break;
            case R.id.top_logined:
                //登陆后信息编辑
                intent.setClass(MyActivity.this, MyInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.myorder:
                //判断是否登录  我的订单
                if (userInfo.getUserId() != null)
                {
                    intent.setClass(MyActivity.this, OrderActivity.class);
                    startActivity(intent);
                }
                else
                {
                    intent.setClass(MyActivity.this, LoginActivity.class);
                    intent.putExtra("intent_flag", "1");
                    // Request code 4000 makes onActivityResult open OrderActivity once
                    // LoginActivity returns data.
                    startActivityForResult(intent, 4000);
                }
                break;
            case R.id.myadress:
                if (userInfo.getUserId() != null)
                {
                    intent.setClass(MyActivity.this, MyAdressActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(MyActivity.this, LoginActivity.class);
                    intent.putExtra("intent_flag", "2");
                    // Request code 5000 makes onActivityResult open MyAdressActivity once
                    // LoginActivity returns data.
                    startActivityForResult(intent, 5000);
                }
                break;

            case R.id.title_left_lay:
                //设置界面
                intent.setClass(MyActivity.this, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.mycollect:
                //我的收藏
                if (userInfo.getUserId() != null)
                {
                    intent.setClass(MyActivity.this, MyCollectActivity.class);
                    startActivity(intent);
                }
                else
                {
                    intent.setClass(MyActivity.this, LoginActivity.class);
                    intent.putExtra("intent_flag", "3");
                    // Started without a result, so after login the user comes back here and must
                    // tap the row again.
                    startActivity(intent);
                }
                break;
            case R.id.myzhaohuo:
            	//我要找货
            	if (userInfo.getUserId() != null)
                {
                    intent.setClass(MyActivity.this, HelpMeToFindGoodsListActivity.class);
                    startActivity(intent); 
                }
                else
                {
                    intent.setClass(MyActivity.this, LoginActivity.class);
                    intent.putExtra("intent_flag", "3");
                    startActivity(intent);
                }
                break;
            case R.id.guanlishop:
            	//管理我的店铺
            	Toast.makeText(this, "管理我的店铺", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share:
				//分享应用
            	ZpShare zs = new ZpShare();
        		zs.setTitle("中国好单品，一手好货源");
        		zs.setIntroduction("好单品APP，让我方便快捷的完成精品采购，你也赶快来试试吧！");
           		menuWindow = new SettingPopupWindow(this, zs);
                menuWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            case 4000://我的订单
                // A null result Intent skips the follow-up; any returned Intent counts as a
                // completed login.
                if (data != null) {
                    Uri uri = data.getData();
                    String userid = uri.toString();
                    if (userid != null) {
                        intent.setClass(MyActivity.this, OrderActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case 5000://我的地址
                if (data != null) {
                    Uri uri = data.getData();
                    String userid = uri.toString();
                    if (userid != null) {
                        intent.setClass(MyActivity.this, MyAdressActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case 7000://我的登录FLag
                if (data != null) {
                    Uri uri = data.getData();
                    String userid = uri.toString();
                    if (userid != null) {
                        // Swaps the header to the logged-in view and loads avatar and name from
                        // the application's current user.
                        top_logined.setVisibility(View.VISIBLE);
                        top_nologin.setVisibility(View.GONE);
                        fb.display(userimg, mApplication.getUserInfo().getHead());
                        username.setText(mApplication.getUserInfo().getUserName());
                    } else {
                        top_logined.setVisibility(View.GONE);
                        top_nologin.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的");          //统计页面
        MobclickAgent.onResume(this);
        // Runs on every return to this screen, so a login or logout done elsewhere shows here
        // without a result callback.
        if (mApplication.getUserInfo().getUserId() != null) {
            top_logined.setVisibility(View.VISIBLE);
            top_nologin.setVisibility(View.GONE);
            String headurl = mApplication.getUserInfo().getHead();
            // An empty head URL clears the avatar instead of asking FinalBitmap to load it.
            if (!headurl.equals("")) {
                fb.display(userimg, headurl);
            } else {
                userimg.setImageBitmap(null);
            }
            username.setText(mApplication.getUserInfo().getUserName());
        } else {
            top_logined.setVisibility(View.GONE);
            top_nologin.setVisibility(View.VISIBLE);
        }
        mApplication.isMsg_isread();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returned to the system. It is true for back, so the default back handling, which would
        // finish the activity, does not run.
        boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {	
			isExit =true;
			// A press more than 2000 ms after the recorded time shows the hint and records a new
			// time. Example: presses at t and t+1500 exit, while presses at t and t+2500 only show
			// the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
            {
                Toast.makeText(MyActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else
            {
                mApplication.exit();
            }
		}
        else
        {
			// Other keys keep their default handling.
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showUpdateDialog();
                    break;

            }
        }
    }

    //显示升级对话框
    public void showUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MyActivity.this);
        alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MyActivity.this, "开始下载", 400).show();
                        // Starts downloading DOWNLOADURL after the start toast is shown.
                        UpdateDownloadUtil downloadutil = new UpdateDownloadUtil(MyActivity.this);
                        downloadutil.downFile(DOWNLOADURL);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }
    //获取版本信息
	private String getVersionName() throws Exception
    {
		PackageManager packageManager = getPackageManager();
		// Looks up this app's own package with no extra flags; only versionName is returned.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	@Override
	protected void onStop() {
		// Closes any progress dialog from BaseActivity before the activity stops.
		closeProgressDialog();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume; both calls use the same page name so Umeng
		// can pair them.
		MobclickAgent.onPageEnd("我的"); 
		MobclickAgent.onPause(this);
	}
}
