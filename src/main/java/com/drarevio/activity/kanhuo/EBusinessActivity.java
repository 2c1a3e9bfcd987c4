/*
 * Shows one agency's details. It reads an agencyId from the launching intent, posts it to the
 * shop-detail API, and fills the title bar and five text fields from the JSON reply. initView must
 * run before initData because the success callback writes into the views that initView looks up. A
 * progress dialog is open while the request runs.
 */
package com.drarevio.activity.kanhuo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业商厂详细界面
 */
public class EBusinessActivity extends BaseActivity {

	/**
	 * Set only from the "agencyId" extra; the list screen fills that extra with the row's base id.
	 */
	private String agencyId;

	private TextView titleCenter; // 商厂名
	private TextView e_addr; // 商厂地址
	private TextView e_person_name; // 联系人姓名
	private TextView e_mobile; // 联系人电话
	private TextView e_fixed_tel; // 固定电话
	private TextView e_key_bus; // 主营业务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_business);
		initView();
		initData();
	}

	@Override
	public void initView() {
		findViewById(R.id.title_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right).setVisibility(View.GONE);
		findViewById(R.id.title_left).setOnClickListener(this);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setVisibility(View.VISIBLE);
		e_addr = (TextView) findViewById(R.id.e_addr);
		e_person_name = (TextView) findViewById(R.id.e_person_name);
		e_mobile = (TextView) findViewById(R.id.e_mobile);
		e_fixed_tel = (TextView) findViewById(R.id.e_fixed_tel);
		e_key_bus = (TextView) findViewById(R.id.e_key_bus);
	}

	@Override
	public void initData() {
		agencyId = getIntent().getStringExtra("agencyId");
		AjaxParams params = new AjaxParams();
		params.put("agencyId", agencyId);
		// pageIndex and pageSize are both sent as "0" along with the id, and the reply is read as
		// one record rather than a page.
		params.put("pageIndex", "0");
		params.put("pageSize", "0");
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop-api.example/api/mobile/index.php?act=expShopDetail", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request only closes the dialog opened in onStart, so every field keeps
				// its layout text.
				closeProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("", "");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				String result = t.toString();
				try {
					JSONObject object = new JSONObject(result);
					// Views are filled only when statusCode is "106". Any other code, or a missing
					// key that makes getString throw, ends in the same toast, and fields set
					// before the throw keep their new text.
					if ((!result.equals("")) && object.getString("statusCode").equals("106")) {
						JSONObject obj = object.getJSONObject("addDetail");
						titleCenter.setText(obj.getString("baseName"));
						e_addr.setText(obj.getString("area"));
						e_person_name.setText(obj.getString("name"));
						e_mobile.setText(obj.getString("phone"));
						// industryType is read from the top-level object, not from addDetail like
						// the other fields.
						e_key_bus.setText(object.getString("industryType"));
						// An empty tel and the literal text "null" both show the no-landline
						// placeholder instead of a number.
						if (obj.getString("tel").length() == 0 || obj.getString("tel").equals("null")) {
							e_fixed_tel.setText("暂无固定电话");
						} else {
							e_fixed_tel.setText(obj.getString("tel"));
						}
					} else {
						showToast("服务器异常请稍后重试", 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务器异常请稍后重试", 2000);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			finish();
			break;
		default:
			break;
		}
	}
}
