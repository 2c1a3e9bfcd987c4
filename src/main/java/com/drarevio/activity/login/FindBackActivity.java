/*
 * Resets a forgotten password by phone number. The user taps the code button, and SendVerCode
 * posts the phone number to the server. The user then fills in the new password, the confirmation
 * and the received code. The submit button runs the checks in onClick, and if all pass, initData
 * posts the four trimmed fields. Both requests show a progress dialog on start and close it on
 * failure or after the reply is handled, and both parse the reply into the shared body field. A
 * status code of "106" counts as success, and after a reset the screen closes and opens the login
 * screen.
 */
package com.drarevio.activity.login;

import android.content.Intent;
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
 * 找回密码
 */
public class FindBackActivity extends BaseActivity {
	
	private TextView title_center;//标题
	private EditText telET,passwordET,repasswordET,vercodeET;
	private ImageView deletebtn;
	private Button commitbtn,get_vercode_btn;

	/**
	 * Holds the last parsed reply; both request callbacks overwrite it, so its value belongs to
	 * whichever reply arrived last.
	 */
	private NothingBody body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback);
		initView();
	}

	@Override
	public void initView() {
		title_center=(TextView) findViewById(R.id.title_center);
		title_center.setText("找回密码");
		telET=(EditText) findViewById(R.id.nameET);//手机号码
		passwordET=(EditText) findViewById(R.id.passwordET);//密码
		repasswordET=(EditText) findViewById(R.id.repasswordET);//确认密码
		vercodeET=(EditText) findViewById(R.id.vercodeET);//验证码
		deletebtn=(ImageView) findViewById(R.id.deletebtn);//删除
		get_vercode_btn=(Button) findViewById(R.id.get_vercode_btn);//获取验证码
		commitbtn=(Button) findViewById(R.id.commitbtn);//提交
		
		// Passing this routes all three taps into onClick below, which switches on the view id.
		deletebtn.setOnClickListener(this);
		get_vercode_btn.setOnClickListener(this);
		commitbtn.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		// Called only from onClick after validation. Values are trimmed here while the checks read
		// the raw text, so a field holding only spaces passes the checks yet is sent as an empty
		// string.
		AjaxParams params = new AjaxParams();
		params.put("tel", telET.getText().toString().trim());
		params.put("password", passwordET.getText().toString().trim());
		params.put("surePassword", repasswordET.getText().toString().trim());
		params.put("authCode", vercodeET.getText().toString().trim());
		
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=retrievePassword", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();

						Toast.makeText(FindBackActivity.this, "服务器异常", 400).show();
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
							// Parsing the raw text first makes a non-JSON reply throw
							// JSONException, which returns with no message; the finally block
							// still closes the dialog.
							jsonObj = new JSONObject(data);
							if (jsonObj.equals("null")) {

							} else {
								body = JsonUtil.json2Bean(t.toString(),
										NothingBody.class);
								// Any status other than "106" shows nothing and leaves the user on
								// this screen.
								if (body.getStatusCode().equals("106")) {
									Toast.makeText(FindBackActivity.this, "密码找回成功", Toast.LENGTH_SHORT).show();
									// Calling finish before startActivity removes this screen from
									// the back stack, so Back from the login screen does not
									// return here.
									finish();
									Intent intent = new Intent();
									intent.setClass(FindBackActivity.this,
											LoginActivity.class);
									startActivity(intent);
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
			telET.setText("");
			break;
		case R.id.get_vercode_btn:
			// Only the phone field is checked before a code is requested, and the check uses the
			// untrimmed text.
			if (telET.getText().toString().equals("")) {
				Toast.makeText(FindBackActivity.this, "请输入手机号", 400)
						.show();
			} else {
				SendVerCode();
			}
			break;
		case R.id.commitbtn:
			// Checks run in order and stop at the first failure, showing one message. The match
			// test compares untrimmed text, so "abc " and "abc" count as different even though
			// both would be sent as "abc".
			if (telET.getText().toString().equals("")) {
				Toast.makeText(FindBackActivity.this, "请输入手机号", 400)
						.show();
			} else if (passwordET.getText().toString().equals("")) {
				Toast.makeText(FindBackActivity.this, "请输入密码", 400)
						.show();
			} else if (repasswordET.getText().toString().equals("")) {
				Toast.makeText(FindBackActivity.this, "请输入确认密码", 400)
						.show();
			} else if (!repasswordET.getText().toString()
					.equals(passwordET.getText().toString())) {
				Toast.makeText(FindBackActivity.this, "两次密码输入不一致", 400)
						.show();
			} else if (vercodeET.getText().toString().equals("")) {
				Toast.makeText(FindBackActivity.this, "请输入验证码", 400)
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
		// Posts only the trimmed phone number to the validCode action, the same one the register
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

						Toast.makeText(FindBackActivity.this, "服务器异常", 400).show();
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
								// Only "106" gets a confirmation toast; any other status just
								// closes the dialog.
								if (body.getStatusCode().equals("106")) {
									Toast.makeText(FindBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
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
