/*
 * Edits one contact field of the signed-in user (contact name, mobile or landline), chosen by the
 * numeric "pagetype" extra. onCreate reads the type, initView sets the title and input rules for
 * it, and the title's right button checks the text and passes it to commit. commit posts only that
 * field to the update endpoint. On a "106" status it updates the user info held in GskApplication,
 * returns the value to the caller with a result code for its type, and finishes.
 */
package com.drarevio.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginBody;
import com.drarevio.entity.NothingBody;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人、手机号、固话修改
 * 
 */
public class MyCommonInputActivity extends BaseActivity {
	private EditText edittext, edittext2;
	/**
	 * 0表示联系人 1表示手机 2表示固话
	 */
	private int PAGE_TYPE = 0;
	private TextView title_center;
	private RelativeLayout title_right_lay;
	private ImageView deletebtn;
	private String content;
	/**
	 * Cast from getApplication() in onCreate; commit reads and writes the user info through it.
	 */
	private GskApplication mApplication;
	private NothingBody body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_commoninput);

		mApplication = (GskApplication) getApplication();
		// The "pagetype" extra must be a string holding a number, and it must be read before
		// initView, which branches on it.
		PAGE_TYPE = Integer.parseInt(getIntent().getExtras().getString(
				"pagetype"));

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
		title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
		title_right_lay.setOnClickListener(this);

		edittext = (EditText) findViewById(R.id.edittext);
		edittext2 = (EditText) findViewById(R.id.edittext2);
		deletebtn = (ImageView) findViewById(R.id.deletebtn);
		deletebtn.setOnClickListener(this);
		// The caller's current value pre-fills the field; for type 2 it is also copied into
		// edittext2, the landline box.
		content = getIntent().getStringExtra("content");
		if (content != null) {
			edittext.setText(content);
		}
		switch (PAGE_TYPE) {
		// 联系人
		case 0:
			title_center.setText("联系人");
			// Contact names are capped at 11 characters.
			edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
			break;
		// 电话号码
		case 1:
			title_center.setText("电话号");
			// Mobile entry gets a numeric keyboard; isPhone checks the format at submit time.
			edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		// 固话
		case 2:
			title_center.setText("固话");
			edittext.setVisibility(View.GONE);
			edittext2.setVisibility(View.VISIBLE);
			edittext2.setText(content);
			break;
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_lay:
			String value = edittext.getText().toString().trim();
			String value2 = edittext2.getText().toString().trim();
			// Submission is refused only when both boxes are empty; types 0 and 1 read edittext,
			// type 2 reads edittext2.
			if (value.equals("") && "".equals(value2)) {
				showToast("输入不能为空", 400);
			} else {
				switch (PAGE_TYPE) {
				case 0:
					commit(value);
					break;
				case 1:
					if (isPhone(value)) {
						commit(value);
					} else {
						showToast("手机号输入不正确", 400);
					}
					break;
				case 2:
					if (isTel(value2)) {
						commit(value2);
					} else {
						showToast("电话号输入不正确", 400);
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.deletebtn:
			edittext.setText("");
			edittext2.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Requires eleven digits starting with 1 and a second digit from 3 to 9: "13000000000"
	 * matches, while "12000000000" and "1300000000" don't.
	 */
	public static boolean isPhone(String str) {
		Pattern p = null;
		Matcher m = null;
		p = Pattern
				.compile("^1[3-9]\\d{9}$"); // 验证手机号
		m = p.matcher(str);
		return m.matches();
	}

	public static boolean isTel(String str) {
		// Pattern.matches needs the whole string to fit one alternative, e.g. "1234567",
		// "010-12345678", "0571-1234567" or "0571-12345678-123".
		String regex = "\\d{7}|\\d{8}|\\d{3}-\\d{8}|\\d{3}-\\d{8}-\\d{4}|\\d{4}-\\d{7,8}|\\d{4}-\\d{7,8}-\\d{4}|\\d{4}-\\d{7,8}-\\d{3}";
		return Pattern.matches(regex, str);
	}

	public void commit(final String value) {
		AjaxParams params = new AjaxParams();
		params.put("userId", mApplication.getUserInfo().getUserId());
		// Only the field for the current type is sent, each under its own key.
		switch (PAGE_TYPE) {
		case 0:
			params.put("linkman", value);
			break;
		case 1:
			params.put("phone", value);
			break;
		case 2:
			params.put("tel", value);
			break;
		default:
			break;
		}
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=updateInfo", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(MyCommonInputActivity.this, "服务器异常", 400).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "提交中……");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String data = t.toString();
				try {
					JSONObject jo = new JSONObject(data);
					if (!jo.equals("null")) {
						body = JsonUtil.json2Bean(t.toString(),
								NothingBody.class);
						if (body.getStatusCode().equals("106")) {
							showToast("修改资料成功", 400);
							// Also updates the cached user info, so other screens reading
							// mApplication see the new value without a reload.
							LoginBody info = mApplication.getUserInfo();
							// The value goes back as the result intent's data URI, and result
							// codes 1000, 2000 and 4000 tell the caller which field changed.
							Uri uri = Uri.parse(value);
							Intent intent = new Intent(null, uri);
							switch (MyCommonInputActivity.this.PAGE_TYPE) {
							// 联系人
							case 0:
								info.setContact(value);
								mApplication.setUserInfo(info);
								MyCommonInputActivity.this.setResult(1000,
										intent);
								break;
							// 电话号码
							case 1:
								info.setPhone(value);
								mApplication.setUserInfo(info);
								MyCommonInputActivity.this.setResult(2000,
										intent);
								break;
							// 固话
							case 2:
								info.setTel(value);
								mApplication.setUserInfo(info);
								MyCommonInputActivity.this.setResult(4000,
										intent);
								break;
							}

							// Finishes only on a "106" status; any other status keeps the screen
							// open with the input intact.
							finish();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(MyCommonInputActivity.this, "服务器异常", 400).show();
					return;
				} finally {
					closeProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Closes the progress dialog before stopping, so a request still running when the screen
		// goes away doesn't leave its dialog showing.
		closeProgressDialog();
		super.onStop();
	}
}
