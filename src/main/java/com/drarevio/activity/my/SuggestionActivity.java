/*
 * Feedback form that posts the trimmed content and contact fields to the server when the commit
 * button is pressed. initData does not run at startup; onClick calls it, and its callbacks show a
 * progress dialog during the request and a toast for success or server failure.
 */
package com.drarevio.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class SuggestionActivity extends BaseActivity {

	private Button commit;
	private EditText context,contactinfo;
	private NothingBody nothingbody;
	private TextView title_center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_main);
		initView();
	}
	@Override
	public void initView() {
		title_center = (TextView)findViewById(R.id.title_center);
		title_center.setText("意见反馈");

		context = (EditText) findViewById(R.id.context);
		contactinfo = (EditText) findViewById(R.id.contactinfo);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		AjaxParams params = new AjaxParams();
		// Both fields are trimmed before sending, and empty text is sent as an empty string
		// without any check.
		params.put("content",context.getText().toString().trim());
		params.put("mobile", contactinfo.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.app-server.example/api/mobile/users.php?act=opinion", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(SuggestionActivity.this, "服务器异常", 400).show();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog opened here is closed in onFailure and in the finally block
				// of onSuccess.
				showProgressDialog(null, "");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String data = t.toString();
				try {
					if (!new JSONObject(data).equals("null")) {
						nothingbody = JsonUtil.json2Bean(t.toString(), NothingBody.class);
						// The success toast appears only for status "106". Other codes close the
						// progress dialog without any message.
						if (nothingbody.getStatusCode().equals("106")) {
							Toast.makeText(SuggestionActivity.this, "提交成功", 400).show();
						}
					}
				} catch (JSONException e) { 
					Toast.makeText(SuggestionActivity.this, "服务器异常", 400).show();
				}finally{
					closeProgressDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// Every press of commit sends a new request built from the current field contents.
			initData();
			break;

		default:
			break;
		}

	}

}
