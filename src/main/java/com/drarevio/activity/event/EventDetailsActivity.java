/*
 * Shows either an agency's details or an activity's details in one layout, chosen by the pagetype
 * extra in initData. The agency branch fills the contact rows and the phone and tel fields, which
 * onClick reads to place calls. The activity branch hides the contact rows and buttons. Any
 * pagetype other than "1", including none, takes the activity branch.
 */
package com.drarevio.activity.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.CallModule;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.AcDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页。pagetype "1": the agency JSON in extra addDetail (baseName, area, name, phone, tel);
 * pagetype "0": the activity JSON in extra acDetail (AcDetail: acTitle, address, detail).
 */
public class EventDetailsActivity extends BaseActivity {

	private TextView title_center;
	private TextView position_title;
	private TextView introduction;
	private TextView thehead;
	private TextView mobilephonenum;
	private TextView fixlinenum;
	private TextView adress;
	/**
	 * Empty means no number. initData sets it, and onClick calls only when it is non-empty, so the
	 * buttons do nothing if the JSON failed to parse.
	 */
	private String phone = "";
	private String tel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_event);
		initView();
		initData();
	}

	@Override
	public void initView() {
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center = (TextView) findViewById(R.id.title_center);
		position_title = (TextView) findViewById(R.id.position_title);
		introduction = (TextView) findViewById(R.id.introduction);
		thehead = (TextView) findViewById(R.id.thehead);
		mobilephonenum = (TextView) findViewById(R.id.mobilephonenum);
		fixlinenum = (TextView) findViewById(R.id.fixlinenum);
		adress = (TextView) findViewById(R.id.adress);
		findViewById(R.id.mobilephonebtn).setOnClickListener(this);
		findViewById(R.id.fixlinebtn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		if ("1".equals(getIntent().getStringExtra("pagetype"))) {
			title_center.setText("体验店详情");
			findViewById(R.id.introductionlay).setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(getIntent().getStringExtra("addDetail"));
				position_title.setText(obj.optString("baseName"));
				thehead.setText("负责人：" + obj.optString("name"));
				// org.json's optString gives "" for a missing key and the text "null" for a JSON
				// null, which is why tel is tested for both below.
				phone = obj.optString("phone");
				mobilephonenum.setText("手机：" + phone);
				tel = obj.optString("tel");
				// As on EBusinessActivity, an empty tel or the text "null" has no landline.
				if (tel.length() == 0 || tel.equals("null")) {
					tel = "";
					fixlinenum.setText("暂无固定电话");
				} else {
					fixlinenum.setText("固话：" + tel);
				}
				adress.setText("地址：" + obj.optString("area"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			title_center.setText("活动详情");
			findViewById(R.id.theheadlay).setVisibility(View.GONE);
			mobilephonenum.setVisibility(View.GONE);
			findViewById(R.id.mobilephonebtn).setVisibility(View.GONE);
			fixlinenum.setVisibility(View.GONE);
			// The buttons are hidden as well, and phone and tel stay empty, so no call can start
			// on this branch.
			findViewById(R.id.fixlinebtn).setVisibility(View.GONE);
			// A notice screen tapped before its data arrived sends "null".
			AcDetail acDetail = JsonUtil.json2Bean(getIntent().getStringExtra("acDetail"),
					AcDetail.class);
			// Null when the extra is missing or is the text "null"; the views then keep the
			// layout's defaults.
			if (acDetail != null) {
				position_title.setText(acDetail.acTitle);
				introduction.setText(acDetail.detail);
				adress.setText("地址：" + acDetail.address);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.mobilephonebtn:
			if (!phone.equals("")) {
				startActivity(new CallModule().CallNumber(phone));
			}
			break;
		case R.id.fixlinebtn:
			if (!tel.equals("")) {
				startActivity(new CallModule().CallNumber(tel));
			}
			break;
		default:
			break;
		}
	}
}
