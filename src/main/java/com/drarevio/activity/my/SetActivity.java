/*
 * Settings screen that routes row taps through the single onClick switch to a cache prompt, an
 * update check, the about and feedback screens, and a logout prompt. The reminder checkbox mirrors
 * the "msgRemind" string in the "gskMessage" preferences, where "1" means on. The update check
 * sends the installed version name, read once in onCreate, to the server. When the server reports
 * a different version, the check stores the download URL and posts message 2 to UIHandler, which
 * opens the upgrade dialog that downloads from that stored URL. Logout resets the shared
 * application user state, clears the login preferences and signals the main screen's handler.
 */
package com.drarevio.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.UpdateDownloadUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.LoginBody;
import com.drarevio.entity.UpdateBody;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SetActivity extends BaseActivity {

	private RelativeLayout clean,  update,suggestion,aboutus;
	private Button logoutbtn;
	private AlertDialog cleandialog;
	private AlertDialog exitdialog;	
	/**
	 * Set only by a successful update check and read by the upgrade dialog's download button, so
	 * showUpdateDialog depends on checkupdate having run first.
	 */
	private String DOWNLOADURL = "";
	/**
	 * Installed version name. It stays empty if reading the package info fails, and then any
	 * non-empty server version differs from it.
	 */
	private String VERSION = "";		
	private CheckBox isdefaultCB;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor ;
	private GskApplication mApplication;		
	/**
	 * Created in onCreate on the main thread, so the messages and delayed runnables posted to it
	 * run on the UI thread.
	 */
	private UIHandler uiHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_main);	
		mApplication = (GskApplication) getApplication();
		uiHandler = new UIHandler();
		// A failure here is only logged, so the screen still opens with VERSION at its empty
		// default.
		try {
			VERSION = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	@Override
	public void initView() {
		logoutbtn = (Button) findViewById(R.id.logoutbtn);
		clean = (RelativeLayout) findViewById(R.id.clean);		
		update = (RelativeLayout) findViewById(R.id.update);
		suggestion = (RelativeLayout) findViewById(R.id.suggestion);
		aboutus = (RelativeLayout) findViewById(R.id.aboutus);
		
		logoutbtn.setOnClickListener(this);	
		// The logout button is hidden when the application holds no user id.
		if(mApplication.getUserInfo().getUserId() == null){
			logoutbtn.setVisibility(View.GONE);
		}		
		clean.setOnClickListener(this);		
		update.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		aboutus.setOnClickListener(this);	
		
		
		isdefaultCB = (CheckBox) findViewById(R.id.isdefaultCB);
		mySharedPreferences = getSharedPreferences("gskMessage",
				Activity.MODE_PRIVATE);
		// Any stored value other than "1", including the "" default for a missing key, shows the
		// box unchecked.
		if (mySharedPreferences.getString("msgRemind","").equals("1")) {
			isdefaultCB.setChecked(true);
		}else{
			isdefaultCB.setChecked(false);			
		}
		// The listener is attached after setChecked, so restoring the saved state does not fire it
		// and rewrite the same value.
		isdefaultCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Toast.makeText(SetActivity.this, "开启提醒", Toast.LENGTH_SHORT).show();
					mySharedPreferences = getSharedPreferences("gskMessage",
							Activity.MODE_PRIVATE);
					// Each toggle commits synchronously, so the stored flag is updated before the
					// callback returns.
					editor = mySharedPreferences.edit();
					editor.putString("msgRemind","1");
					editor.commit();
				} else {
					Toast.makeText(SetActivity.this, "关闭提醒", Toast.LENGTH_SHORT).show();
					mySharedPreferences = getSharedPreferences("gskMessage",
							Activity.MODE_PRIVATE);
					editor = mySharedPreferences.edit();
					editor.putString("msgRemind","0");
					editor.commit();
				}

			}

		});	
	}
	@Override
	public void initData() {
		
	}
    
	@Override
	public void onClick(View v) {
		// One Intent is built for every click but is only addressed and started in the two
		// navigation cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.clean:
			cleandialog();
			break;
		case R.id.update:
			checkupdate();
			break;
		case R.id.aboutus:
		   	intent.setClass(SetActivity.this, AboutUsActivity.class);
	    	startActivity(intent);
			break;
		case R.id.suggestion:
	    	intent.setClass(SetActivity.this, SuggestionActivity.class);
	    	startActivity(intent);
			break;
			
		case R.id.logoutbtn:
			exitdialog();
			break;

		default:
			break;
		}

	}
	/**
	 * 创建退出对话框
	 */
	public void exitdialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// Login data lives in "gskSharedPreferences", a different file
									// from the reminder flag, so clearing it here leaves the
									// reminder setting unchanged.
									mySharedPreferences = getSharedPreferences("gskSharedPreferences",
											Activity.MODE_PRIVATE);
									editor = mySharedPreferences.edit();
									// Empty objects replace the stored ones instead of null, so
									// calls such as getUserInfo().getUserId() in initView still
									// have an object to query.
									LoginBody loginbody = new LoginBody();
									LoginAdressEntity adress = new LoginAdressEntity();
									mApplication.setUserInfo(loginbody);
									mApplication.setLoginAdressInfo(adress);
									editor.clear();
									editor.commit();
									// Message 1 is posted to the application's main UI handler
									// only after the state is reset, so that handler sees the
									// logged-out state.
									mApplication.getmainUiHandler().sendEmptyMessage(1);
									finish();
								} catch (Exception e) {
									e.printStackTrace();
									showToast("退出登录失败", 2000);
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// setCancelable(true) on the built dialog overrides the builder's false, so the back key
		// can still dismiss it.
		exitdialog = builder.create();
		exitdialog.setCancelable(true);
		exitdialog.show();		
	}	
	
	/**
	 * 创建缓存清除提示框
	 */
	public void cleandialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要清除缓存吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming shows a progress dialog, and uiHandler closes it and
								// shows a completion toast 3000 ms later.
								showProgressDialog("", "正在清除缓存……");
								uiHandler.postDelayed(new Runnable() {
									public void run() {
										closeProgressDialog();
										showToast("缓存清除完成", 400);
									}
								}, 3000);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		cleandialog = builder.create();
		cleandialog.setCancelable(true);
		cleandialog.show();		
	}
	/**
	 * Called only from UIHandler on message 2, after checkupdate has stored DOWNLOADURL.
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(SetActivity.this, "开始下载", 400).show();
						// The download is handed to UpdateDownloadUtil with the URL saved by the
						// last update check.
						UpdateDownloadUtil downloadutil = new UpdateDownloadUtil(
								SetActivity.this);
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

	/**
	 * 检查版本更新
	 */
	public void checkupdate() {
		// The server receives the current version name together with the platform string
		// "android".
		AjaxParams params = new AjaxParams();
		params.put("systemVersion", VERSION);
		params.put("systemType", "android");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.app-server.example/api/mobile/versionUpgrade.php?act=getVersionUpgrade", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(SetActivity.this, "服务器异常", 400).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						// This progress dialog is closed both in onFailure and in the finally
						// block of onSuccess, so it does not stay open however the request ends.
						showProgressDialog(null, "获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							UpdateBody body = JsonUtil.json2Bean(t.toString(),
									UpdateBody.class);
							// Only status "106" with a non-empty version leads to either outcome
							// below. Any other response just closes the progress dialog.
							if (body.getStatusCode().equals("106")
									&& !body.getVersion().equals("")) {
								// The versions are compared for equality, not order. For example,
								// installed "1.2" against server "1.1" still triggers the upgrade
								// dialog.
								if (!VERSION.equals(body.getVersion())) {
									DOWNLOADURL = body.getDownloadUrl();
									// The upgrade dialog is opened through the handler with
									// message 2 instead of directly from this callback.
									uiHandler.sendEmptyMessage(2);
								} else {
									Toast.makeText(SetActivity.this, "当前是最新版本",
											400).show();
								}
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
	 * Only message code 2 is acted on, and all other codes are ignored.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}

	}


	/**
	 * Reads the versionName of this app's own package. Flags 0 request no extra package details,
	 * and a lookup failure propagates to the caller.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
}
