/*
 * Signs a user in with name and password and hands the result back to the screen that opened it.
 * onCreate reads two optional string extras. intent_flag selects both the fromModule value sent
 * and the result code returned, and SAOYISAOback, when 1, overrides that result code. On a "106"
 * reply, initlogin stores the user and address info in the application object and in shared
 * preferences, sets the result with the user id as its data URI, and closes. Links lead to the
 * register and password-reset screens, and page views are reported to the Umeng analytics agent.
 */
package com.drarevio.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginEntity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private TextView title_center;// 标题
	private EditText usernameEt, passwordEt;
	private Button login_btn;
	private TextView regist, findback;
	private GskApplication mApplication;
	/**
	 * Defaults to 0 when no intent_flag extra is given, which selects fromModule "4" and result
	 * code 3000.
	 */
	private int INTENT_FLAG = 0;
	/**
	 * Only the value 1 has an effect, replacing the result code with 6000.
	 */
	private int SAOYISAOback = 0;
	private LoginEntity body;

	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		mApplication = (GskApplication) getApplication();
		// started without extras from the register and find-back screens
		Bundle extras = getIntent().getExtras();
		// Extras must be strings. getString returns null for other types, which leaves the
		// default, and a non-numeric string makes parseInt throw.
		if (extras != null && extras.getString("intent_flag") != null) {
			INTENT_FLAG = Integer.parseInt(extras.getString(
					"intent_flag"));
		}
		if (extras != null && extras.getString("SAOYISAOback") != null) {
			SAOYISAOback = Integer.parseInt(extras.getString(
					"SAOYISAOback"));
		}
		initView();
	}

	@Override
	public void initView() {
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("登录");
		regist = (TextView) findViewById(R.id.regist);
		findback = (TextView) findViewById(R.id.findback);
		regist.setOnClickListener(this);
		findback.setOnClickListener(this);

		usernameEt = (EditText) findViewById(R.id.usernameEt);
		// The watcher field exists before onCreate, and passwordEt is assigned on the next line,
		// before any typing can fire the callback.
		usernameEt.addTextChangedListener(textWatcher);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

	}

	// clears the password whenever the user name changes
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit to the user name, even one character, empties the password field.
			passwordEt.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			// Both values are trimmed before the empty checks, so a name made only of spaces is
			// rejected.
			String username = usernameEt.getText().toString().trim(), password = passwordEt
					.getText().toString().trim();
			if (username.equals("")) {
				showToast("请输入用户名", 400);
			} else if (password.equals("")) {
				showToast("请输入密码", 400);
			} else {
				initlogin(username, password);
			}
			break;
		case R.id.regist:
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.findback:
			intent.setClass(this, FindBackActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * fromFacility is always "2". intent_flag 0 sends fromModule "4", 1 sends "3", 2 sends "2" and
	 * 3 sends "1"; any other value sends no fromModule at all.
	 */
	public void initlogin(String userName, String passWord) {
		AjaxParams params = new AjaxParams();
		params.put("userName", userName);
		params.put("passWord", passWord);
		params.put("fromFacility", "2");
		if (INTENT_FLAG == 0) {
			params.put("fromModule", "4");
		} else if (INTENT_FLAG == 1) {
			params.put("fromModule", "3");
		} else if (INTENT_FLAG == 2) {
			params.put("fromModule", "2");
		} else if (INTENT_FLAG == 3) {
			params.put("fromModule", "1");
		}

		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=login",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();

						Toast.makeText(LoginActivity.this, "服务器异常", 400).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String data = t.toString();
						try {
							JSONObject jsonObj;
							jsonObj = new JSONObject(data);
							if (jsonObj.equals("null")) {

							} else {
								body = JsonUtil.json2Bean(t.toString(),
										LoginEntity.class);

								// Codes "402" and "401" show user-not-found and wrong-password
								// messages; any other code shows nothing and keeps the screen
								// open.
								if (body.getStatusCode().equals("106")) {
									mApplication.setUserInfo(body.getUserInfo());
									if (body.getLoginAdressInfo() != null) {
										mApplication
												.setLoginAdressInfo(body.getLoginAdressInfo());
									}
									// The caller receives the user id as the data URI of the
									// result intent and reads it back with getData.
									Uri userUri = Uri.parse(body.getUserInfo()
											.getUserId());
									Intent result = new Intent(null, userUri);
									// Example: opened with intent_flag "2" and SAOYISAOback "1",
									// the first call sets 5000 and the later call replaces it, so
									// the caller gets 6000. A flag outside 0 to 3 with no
									// SAOYISAOback sets no result here.
									if (INTENT_FLAG == 0) {
										setResult(3000, result);
									} else if (INTENT_FLAG == 1) {
										setResult(4000, result);
									} else if (INTENT_FLAG == 2) {
										setResult(5000, result);
									} else if (INTENT_FLAG == 3) {
										setResult(7000, result);
									}
									if (SAOYISAOback == 1) {
										setResult(6000, result);
									}
									// Stores the user and address info as JSON strings under
									// loginInfo and loginadressinfo in private preferences. commit
									// writes synchronously, before finish runs.
									saveLoginState(JsonUtil.bean2Json(body
											.getUserInfo()), JsonUtil
											.bean2Json(body
													.getLoginAdressInfo()));
									finish();
									closeKeyboard(LoginActivity.this);
								} else if (body.getStatusCode().equals("402")) {
									showToast("该用户不存在", 400);
								} else if (body.getStatusCode().equals("401")) {
									showToast("密码错误", 400);
								}
							}
						} catch (JSONException e) {
							return;
						} finally {
							closeProgressDialog();
						}
					};
				});
	}

	public void saveLoginState(String user, String adress) {
		mySharedPreferences = getSharedPreferences("gskSharedPreferences",
				Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		editor.putString("loginInfo", user);
		editor.putString("loginadressinfo", adress);
		editor.commit();
	}

	@Override
	protected void onStop() {
		// Closes any progress dialog left open by a request still running when the screen leaves
		// view.
		closeProgressDialog();
		super.onStop();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // onPageStart and onResume here pair with onPageEnd and onPause below under the same page
        // name, so each visit is reported as one page view.
        MobclickAgent.onPageStart("登录页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页面");
        MobclickAgent.onPause(this);
    }
}
