/*
 * Registers a new account by phone number, password and a texted verification code. The flow
 * mirrors the password-reset screen: SendVerCode requests a code for the entered phone, onClick
 * validates the form, and initData posts it. Both requests show a progress dialog that every
 * outcome closes. initData maps each status code in the reply to its own message. On "106" it
 * closes this screen and opens login. The underlined terms label opens the agreement page in
 * WebViewActivity.
 */
package com.drarevio.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.NothingBody;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {
	private TextView title_center,fuwutiaokuan;// 标题
	private EditText telET, passwordET, repasswordET, vercodeET;
	private Button registbtn, get_vercode_btn;
	private ImageView deletebtn;
	/**
	 * Last parsed reply, overwritten by whichever of the two requests answers last.
	 */
	private NothingBody body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initView();
	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		fuwutiaokuan=(TextView) findViewById(R.id.fuwutiaokuan);
		title_center.setText("注册");
		// setFlags replaces the label's paint flags with just the underline flag, so the terms
		// label is drawn like a link.
		fuwutiaokuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		fuwutiaokuan.setOnClickListener(this);
		telET = (EditText) findViewById(R.id.nameET);//手机号码
		passwordET= (EditText) findViewById(R.id.passwordET);//密码
		repasswordET= (EditText) findViewById(R.id.repasswordET);//再次输入密码
		vercodeET= (EditText) findViewById(R.id.vercodeET);//验证码
		deletebtn= (ImageView) findViewById(R.id.deletebtn);//删除
		get_vercode_btn= (Button) findViewById(R.id.get_vercode_btn);//获取验证码
		registbtn= (Button) findViewById(R.id.registbtn);//注册
		
		// Registered with this, so taps reach onClick, which dispatches on the view id; the terms
		// label was registered the same way above.
		deletebtn.setOnClickListener(this);
		get_vercode_btn.setOnClickListener(this);
		registbtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Reached only from onClick once every check passes. Fields are trimmed here while the
		// checks read raw text, so a field of only spaces passes the checks and is sent empty.
		AjaxParams params = new AjaxParams();
		params.put("tel", telET.getText().toString().trim());
		params.put("password", passwordET.getText().toString().trim());
		params.put("surePassword", repasswordET.getText().toString().trim());
		params.put("authCode", vercodeET.getText().toString().trim());
		
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=register", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();

						Toast.makeText(RegistActivity.this, "服务器异常", 400).show();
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
							JSONObject jsonObj;
							// A reply that is not JSON throws JSONException and returns with no
							// message; the finally block still closes the dialog.
							jsonObj = new JSONObject(data);
							if (jsonObj.equals("null")) {

							} else {
								body = JsonUtil.json2Bean(t.toString(),
										NothingBody.class);
								// "106" means registered. This screen finishes before login
								// starts, so Back from the login screen skips it.
								if (body.getStatusCode().equals("106")) {
									Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
									finish();
									Intent intent = new Intent();
									intent.setClass(RegistActivity.this,
											LoginActivity.class);
									startActivity(intent);

								} else if(body.getStatusCode().equals("10001")){
									 // Codes 10001 to 10010 each get their own message: one code
									 // per minute, code send failed, code expired, wrong code,
									 // user already registered, user already registered with
									 // another service, passwords differ, password must be 6 to 16
									 // characters, bad phone format, and registration failed. Any
									 // other code shows nothing.
									 Toast.makeText(RegistActivity.this, "请每隔1分钟获取一次验证码", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10002")){
									Toast.makeText(RegistActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10003")){
									Toast.makeText(RegistActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10004")){
									Toast.makeText(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10005")){
									Toast.makeText(RegistActivity.this, "抱歉该用户已注册", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10006")){
									Toast.makeText(RegistActivity.this, "抱歉该用户已注册过单品通", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10007")){
									Toast.makeText(RegistActivity.this, "抱歉两次密码不一致", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10008")){
									Toast.makeText(RegistActivity.this, "密码只能是6-16位", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10009")){
									Toast.makeText(RegistActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
								}else if(body.getStatusCode().equals("10010")){
									Toast.makeText(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletebtn:
			// Clears only the phone field; the other fields keep their text.
			telET.setText("");
			break;
		case R.id.get_vercode_btn:
			if (telET.getText().toString().equals("")) {
				Toast.makeText(RegistActivity.this, "请输入手机号", 400)
						.show();
			} else {
				SendVerCode();
			}
			break;
		case R.id.fuwutiaokuan:
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			// Opens the service agreement page in the in-app WebViewActivity, passing its address
			// under the "url" extra.
			intent.putExtra("url", "http://test.shop.example/upload/agreement.html");
			startActivity(intent);
			break;
		case R.id.registbtn:
			// The first failing check wins and shows one message. The match test uses raw text, so
			// "abc " and "abc" differ even though both would be sent as "abc".
			if (telET.getText().toString().equals("")) {
				Toast.makeText(RegistActivity.this, "请输入手机号", 400)
						.show();
			} else if (passwordET.getText().toString().equals("")) {
				Toast.makeText(RegistActivity.this, "请输入密码", 400)
						.show();
			} else if (repasswordET.getText().toString().equals("")) {
				Toast.makeText(RegistActivity.this, "请输入确认密码", 400)
						.show();
			} else if (!repasswordET.getText().toString()
					.equals(passwordET.getText().toString())) {
				Toast.makeText(RegistActivity.this, "两次密码输入不一致", 400)
						.show();
			} else if (vercodeET.getText().toString().equals("")) {
				Toast.makeText(RegistActivity.this, "请输入验证码", 400)
						.show();
			} else {
				initData();
			}
			break;

		default:
			break;
		}
	}
	//发送验证码
	public void SendVerCode() {
		// Sends only the trimmed phone number to the same validCode action the password-reset
		// screen uses.
		AjaxParams params = new AjaxParams();
		params.put("tel", telET.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=validCode", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();

						Toast.makeText(RegistActivity.this, "服务器异常", 400).show();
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
							JSONObject jsonObj;
							jsonObj = new JSONObject(data);
							if (jsonObj.equals("null")) {

							} else {
								body = JsonUtil.json2Bean(t.toString(),
										NothingBody.class);
								// Only "106" is acknowledged here; the 10001 to 10010 messages are
								// shown only for the register reply in initData.
								if (body.getStatusCode().equals("106")) {
									Toast.makeText(RegistActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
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
}
