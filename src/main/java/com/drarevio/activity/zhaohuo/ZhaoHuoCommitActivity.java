/*
 * Collects a purchase request of goods name, quantity, phone and description, validates it, asks
 * for confirmation and posts it with FinalHttp. Control runs from the commit button through the
 * field checks to commitdialog, whose confirm button calls initData to send the request. The phone
 * number is shared through mApplication: it prefills the form, and it is stored again only after a
 * reply with status code 106, when this screen finishes and ZhaoHuoSucceedActivity opens. A
 * progress dialog covers the request, opened in onStart and closed on failure or after the reply
 * is handled.
 */
package com.drarevio.activity.zhaohuo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.NothingBody;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhaoHuoCommitActivity extends BaseActivity {

	private TextView title_center;
	private LinearLayout title_left;
	private Button title_left_btn;
	private EditText name, amount, tel, requirement;
	private Button commit;
	private NothingBody nothingbody;
	private AlertDialog commitdialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohuocommit);
		initView();
	}

	@Override
	public void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("帮我找货");
		name = (EditText) findViewById(R.id.name);
		amount = (EditText) findViewById(R.id.amount);
		tel = (EditText) findViewById(R.id.tel);
		// Prefills the phone field with the number saved by the last submission that got status
		// 106, set in initData; with none stored the field stays empty.
		if(mApplication.getMy_zhaohuophone() != null){
			tel.setText(mApplication.getMy_zhaohuophone());
		}
		requirement = (EditText) findViewById(R.id.context);
		commit = (Button) findViewById(R.id.commit);
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_left.setVisibility(View.VISIBLE);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		// The title-bar back area closes the form without sending anything.
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in this order and stop at the first failure with a toast: name,
				// quantity, phone present, phone format, description. Only when every check passes
				// does the confirmation dialog open. isPhone gets the untrimmed text, so
				// 13812345678 followed by a space is rejected as a bad format.
				if (name.getText().toString().equals("")) {
					Toast.makeText(ZhaoHuoCommitActivity.this, "请输入采购商品名称",
							Toast.LENGTH_SHORT).show();
				} else if (amount.getText().toString().equals("")) {
					Toast.makeText(ZhaoHuoCommitActivity.this, "请输入采购商品数量",
							Toast.LENGTH_SHORT).show();
				} else if (tel.getText().toString().equals("")) {
					Toast.makeText(ZhaoHuoCommitActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!isPhone(tel.getText().toString())) {
					Toast.makeText(ZhaoHuoCommitActivity.this, "请输入正确的手机号码格式",
							Toast.LENGTH_SHORT).show();
				} else if (requirement.getText().toString().equals("")) {
					Toast.makeText(ZhaoHuoCommitActivity.this, "请输入商品描述",
							Toast.LENGTH_SHORT).show();
				} else {
					commitdialog();
				}

			}

		});
	}

	@Override
	public void initData() {
			// Not called from onCreate; it runs only from the confirm button of commitdialog,
			// after the fields have passed validation. Every value except userId is trimmed before
			// it is sent.
			AjaxParams params = new AjaxParams();
			params.put("brandName", name.getText().toString().trim());
			params.put("count", amount.getText().toString().trim());
			params.put("tel", tel.getText().toString().trim());
			params.put("requirement", requirement.getText().toString().trim());
			params.put("userId", mApplication.getUserInfo().getUserId());
			FinalHttp fh = new FinalHttp();
			fh.post("https://www.shop.example/api/mobile/users.php?act=newFindGoods", params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Closes the progress dialog opened in onStart before the failure toast.
					closeProgressDialog();
					Toast.makeText(ZhaoHuoCommitActivity.this, "服务器异常", 400).show();
				}

				@Override
				public void onStart() {
					super.onStart();
					// Stays up for the length of the request; onFailure and the finally block of
					// onSuccess both close it.
					showProgressDialog(null, "");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String data = t.toString();
					try {
						// A body that is not a JSON object throws JSONException, which shows the same
						// toast as a network failure.
						if (!new JSONObject(data).equals("null")) {
							nothingbody = JsonUtil.json2Bean(t.toString(),
									NothingBody.class);
							// Only status code 106 takes the path that shows 提交成功. Any other code
							// leaves the form open with no message and closes just the progress
							// dialog in finally.
							if (nothingbody.getStatusCode().equals("106")) {
								Toast.makeText(ZhaoHuoCommitActivity.this, "提交成功", 400).show();
								// Remembered in mApplication so the next form opens with this
								// phone prefilled, as initView does.
								mApplication.setMy_zhaohuophone(tel.getText().toString());
								// This screen finishes before ZhaoHuoSucceedActivity starts, so
								// backing out of the success screen skips the filled form.
								finish();
								Intent intent = new Intent();
								intent.setClass(ZhaoHuoCommitActivity.this, ZhaoHuoSucceedActivity.class);
								startActivity(intent);
							}
						}

					} catch (JSONException e) {
						Toast.makeText(ZhaoHuoCommitActivity.this, "服务器异常", 400).show();
					}

					finally {
						// Runs after a status 106 reply, after any other status code and after a
						// parse error alike.
						closeProgressDialog();
					}
				}

			});

	}

	/**
	 * Builds and shows a confirmation dialog that echoes the trimmed fields. For example, name 苹果,
	 * amount 5 and description 新鲜 give 我想买苹果，数量5箱，需求为新鲜. 确定 closes the dialog and calls initData
	 * to post the request, while 取消 only closes it.
	 */
	public void commitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"我想买" + name.getText().toString().trim() + "，数量"
						+ amount.getText().toString().trim() + "箱"
						+ "，需求为"
						+ requirement.getText().toString().trim())
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						initData();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		commitdialog = builder.create();
		// This call on the dialog replaces the builder's setCancelable(false), so the back key
		// also closes the dialog without posting.
		commitdialog.setCancelable(true);
		commitdialog.show();
	}
	/** 验证手机格式 */
	public static boolean isPhone(String phone) {
		// Whole-string match of exactly 11 digits: 1, a second digit from 3 to 9, then 9 digits.
		// For example 13812345678 and 19912345678 match, while 12345678901 and a 10-digit number
		// do not.
		String regex = "^1[3-9]\\d{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

}
