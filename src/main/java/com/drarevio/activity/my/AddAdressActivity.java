/*
 * Collects a recipient's name, mobile number, optional landline, region, street address and postal
 * code. It checks them on save and posts them to the server, either as a new address or as an edit
 * of an existing one. onCreate reads the page type and, for edits, a JSON address that settext
 * unpacks into the fields. Tapping the region opens ProvinceActivity, whose result supplies the
 * province, city and district ids. commit sends the request with FinalHttp; on a success status it
 * returns either the saved address as JSON or a plain success marker, depending on the code extra.
 */
package com.drarevio.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.AdressListBody;
import com.drarevio.entity.AdressListItem;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.NothingBody;
import com.drarevio.view.WiperSwitch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdressActivity extends BaseActivity implements WiperSwitch.OnChangedListener{
	
	private EditText name;
	private EditText telephonenum;
	private EditText callnum;
	private EditText adress_detail;
	private EditText emsnum;
	private RelativeLayout savebtn;
	
	private CheckBox isdefaultCB;
	/**
	 * Always "1" or "0"; the checkbox listener, OnChanged and settext all write it, and commit
	 * sends it as the isDefault parameter.
	 */
	private String isDefault = "0";
	
	private String addInfo;
	/**
	 * Set only by settext in edit mode; the edit request sends it to say which address to change.
	 */
	private String addressId;
	/**
	 * Region ids come either from the ProvinceActivity result or, in edit mode, from the JSON
	 * passed in; commit sends whatever is held here.
	 */
	private String province;
	private String city;
	private String district;
	/**
	 * Copied from the "code" extra; only the value "100" makes a successful save store the address
	 * as the login address and return it as JSON under result code 100.
	 */
	private String codeSa;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * 0 posts a new address and 1 posts an edit; any other value makes commit send nothing.
	 */
	private int PAGE_TYPE = 0;
	
	private String contact;
	private String phone;
	private String tel;
	private String address;
	private String code;
	
	private TextView title_right;
	private TextView title_center;
	private TextView adress;
	private NothingBody body;
	private Bundle extras;
	private GskApplication mApplication;
	private String areaId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_addadress);
		mApplication=(GskApplication) getApplication();
		
		extras = getIntent().getExtras();
		// The page type arrives as a string extra and must parse as an integer.
		PAGE_TYPE = Integer.parseInt(getIntent().getExtras().getString("pagetype"));
		if(PAGE_TYPE==1){
			// addInfo must be set before initView, because initView calls settext, which parses
			// it.
			addInfo = extras.getString("addInfo");
		}
		codeSa = extras.getString("code");
		
        initView();
	}
	
	
	@Override
	public void initView() {
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddAdressActivity.this.finish();
			}
		});
		
		title_center=(TextView)findViewById(R.id.title_center);
		title_center.setText("添加地址");
		
		savebtn = (RelativeLayout)findViewById(R.id.title_right_lay);
		savebtn.setOnClickListener(this);
		title_right = (TextView)findViewById(R.id.title_right);
		title_right.setText("保存");
		
		name = (EditText)findViewById(R.id.name);
		
		telephonenum = (EditText)findViewById(R.id.telephonenum);
		callnum = (EditText)findViewById(R.id.callnum);
		adress = (TextView)findViewById(R.id.adress);
		adress.setOnClickListener(this);
		adress_detail = (EditText)findViewById(R.id.adress_detail);
		emsnum = (EditText)findViewById(R.id.emsnum);
		isdefaultCB = (CheckBox) findViewById(R.id.isdefaultCB);
		isdefaultCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isDefault = "1";
				}else{
					isDefault = "0";
				}
				
				
			}
		});
		
		
		// Runs after every view has been looked up, since settext writes into those views.
		if(PAGE_TYPE==1){
			settext();
		}
		
	}


	@Override
	public void initData() {

		
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.title_right_lay:{
				//提交
				contact = name.getText().toString().trim();
				phone = telephonenum.getText().toString().trim();
				tel = callnum.getText().toString().trim();
				address = adress_detail.getText().toString().trim();
				code = emsnum.getText().toString().trim();
				// Checks run in order and stop at the first failure with a toast; the landline
				// number is not checked, and the region is judged only by the text shown in
				// adress.
				if(contact==null || "".equals(contact)){
					showToast("请输入收件人姓名", 2000);
				}else if(contact.length()<2 || contact.length()>20){
					showToast("收件人姓名长度为2-20个字符", 2000);
				}else if(phone==null || "".equals(phone)){
					showToast("请输入手机号码", 2000);
				}else if(!isPhone(phone)){
					showToast("手机号输入错误",2000);
				}else if(adress.getText().toString()==null || "".equals(adress.getText().toString())){
					showToast("请选择地区", 2000);
				}else{
					Log.d("jindan", "twfs==="+adress.getText().toString());
					if(address==null || "".equals(address)){
						showToast("请输入详细地址", 2000);
					}else if(address.length()<5 || address.length()>100){
						showToast("详细地址长度为5-100个字符", 2000);
					}else if(code==null || "".equals(code)){
						showToast("请输入邮政编码", 2000);
					}else{
						// Sends the region ids held in the fields, which were set by the picker
						// result or by settext.
						commit(contact, phone,tel,province,city,district,address,code,isDefault);
					}
				}
			}
			break;
			case R.id.adress:{
				intent.setClass(this, ProvinceActivity.class);
				
				// Request code 3000 is the one matched in onActivityResult.
				startActivityForResult(intent, 3000);
			}
			break;
		}
	}

	/* 
	判断是否为合法的固定电话号码
	*/
	public static boolean isTel(String str) {
		// Accepts, for example, "1234567", "010-12345678" or "0755-1234567-123"; Pattern.matches
		// requires the whole string to match.
		String regex = "\\d{7}|\\d{8}|\\d{3}-\\d{8}|\\d{3}-\\d{8}-\\d{4}|\\d{4}-\\d{7,8}|\\d{4}-\\d{7,8}-\\d{4}|\\d{4}-\\d{7,8}-\\d{3}";
		return Pattern.matches(regex,str);
		
	}
	public static boolean isPhone(String str) {
		// Eleven digits, starting with 1 and then a digit from 3 to 9: "13812345678" matches,
		// while "12812345678" and "1381234567" do not.
		String s = "^1[3-9]\\d{9}$";
		Pattern p = Pattern.compile(s);
		Matcher m=p.matcher(str);
		return m.matches();
		
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 3000:{
				// The result is used only when ProcinceActivity returns an Intent with result code
				// 3000.
				if(data != null && resultCode == 3000){
					Uri uri = data.getData(); 
					String msg = uri.toString();
			        // The URI text is split at the first "#" into display text and ids, then the
			        // ids are split at "%": "Region#11%22%33" shows "Region" and sets province 11,
			        // city 22 and district 33.
			        int start = msg.indexOf("#");
			        String textShow = msg.substring(0, start);
			        areaId = msg.substring(start+1, msg.length());	
			        String[] temp = areaId.split("%");
			        province = temp[0];
			        city = temp[1];
			        district = temp[2];
			        adress.setText(textShow);
				}
			}
				break;
		}
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Mirrors the checkbox listener, so either control keeps isDefault up to date.
		if(checkState){
			isDefault = "1";
		}else{
			isDefault = "0";
		}
	}

	public void commit(String contact,String phone,String tel,String province,String city,String district,String address,String code,String isDefault){
			// Two copies of the address are built: the entity can become the stored login address,
			// and the list item is returned as JSON. Both are final so the callbacks can fill in
			// the server's addressId later.
			final LoginAdressEntity loginadressinfo = new LoginAdressEntity();
			loginadressinfo.setContact(contact);
			loginadressinfo.setPhone(phone);
			loginadressinfo.setTel(tel);
			loginadressinfo.setProvince_id(province);
			loginadressinfo.setCity_id(city);
			loginadressinfo.setDistrict_id(district);
			loginadressinfo.setAddress(address);
			loginadressinfo.setCode(code);
			loginadressinfo.setIsDefault(isDefault);
			final AdressListItem model = new AdressListItem();
			model.contact=contact;
			model.phone=phone;
			model.tel=tel;
			model.province_id=province;
			model.city_id=city;
			model.district_id=district;
			model.address=address;
			model.code=code;
			model.isDefault=isDefault;
		
			AjaxParams params;
			switch(PAGE_TYPE){
			case 0:
				//新增收货地址
					params = new AjaxParams();
					params.put("userId", mApplication.getUserInfo().getUserId());
					params.put("contact", contact);
					params.put("phone", phone);
					params.put("tel", tel);
					params.put("province", province);
					params.put("city", city);
					params.put("district", district);
					params.put("address",address);
					params.put("code",code);
					params.put("isDefault",isDefault);
					FinalHttp fh = new FinalHttp();
					fh.post("https://www.shop.example/api/mobile/address.php?act=add", params, new AjaxCallBack<Object>(){

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							closeProgressDialog();
							Toast.makeText(AddAdressActivity.this, "服务器异常", 400).show();
						}
						
						@Override
						public void onStart() {
							super.onStart();
							// The dialog opened here is closed by onFailure, by the finally block
							// in onSuccess, or by onStop if the screen stops first.
							showProgressDialog(null,"获取数据中……");
						}
						
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String data = t.toString();
							
							try{
								// A body that is not a JSON object throws JSONException, which
								// lands in the catch and shows a server-error toast.
								if(!new JSONObject(data).equals("null")){
									body = JsonUtil.json2Bean(t.toString(), NothingBody.class);
									// Only status "106" counts as success; any other status leaves
									// the screen open with no message.
									if(body.getStatusCode().equals("106")){
										showToast("新增地址成功", 400);
										// With code "100", the new address replaces the login
										// address in the application and in preferences and goes
										// back as JSON under result code 100. Otherwise the caller
										// gets result code 3000 with the URI "succeed".
										if(codeSa!=null){
											if(codeSa.equals("100")){
												loginadressinfo.setAddressId(body.getAddressId());
												mApplication.setLoginAdressInfo(loginadressinfo);
												saveLoginState(JsonUtil.bean2Json(loginadressinfo));
												model.addressId = body.getAddressId();
												String json = JsonUtil.bean2Json(model);
												Intent intent = new Intent();
												intent.putExtra("json", json);
												setResult(100, intent);
											}else{
												Uri data1 = Uri.parse("succeed");
												Intent result = new Intent(null,data1);
												setResult(3000, result);
											}
										}else{
											Uri data1 = Uri.parse("succeed");
											Intent result = new Intent(null,data1);
											setResult(3000, result);
										}
										// finish() runs once, after either result has been set, so
										// the caller receives it.
										finish();
									}
								}
							}catch(JSONException e){
								Toast.makeText(AddAdressActivity.this, "服务器异常", 400).show();
							}finally{
								closeProgressDialog();
							}
						}
					});
				break;
			case 1:
				//修改收货地址
				params = new AjaxParams();
				// Edit requests add the addressId taken from the passed-in JSON; the other
				// parameters match the add request.
				params.put("addressId", addressId);
				params.put("userId", mApplication.getUserInfo().getUserId());
				params.put("contact", contact);
				params.put("phone", phone);
				params.put("tel", tel);
				params.put("province", province);
				params.put("city", city);
				params.put("district", district);
				params.put("address",address);
				params.put("code",code);
				params.put("isDefault",isDefault);
				FinalHttp fh1 = new FinalHttp();
				fh1.post("https://www.shop.example/api/mobile/address.php?act=edit", params, new AjaxCallBack<Object>(){

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(AddAdressActivity.this, "服务器异常", 400).show();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null,"获取数据中……");
					}
					
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String data = t.toString();
						
						try{
							if(!new JSONObject(data).equals("null")){
								body = JsonUtil.json2Bean(t.toString(), NothingBody.class);
								// Same outcome as the add branch, with finish() called inside each
								// result path.
								if(body.getStatusCode().equals("106")){
									showToast("修改地址成功", 400);
									if(codeSa!=null){
										if(codeSa.equals("100")){
											loginadressinfo.setAddressId(body.getAddressId());
											mApplication.setLoginAdressInfo(loginadressinfo);
											saveLoginState(JsonUtil.bean2Json(loginadressinfo));
											model.addressId = body.getAddressId();
											String json = JsonUtil.bean2Json(model);
											Intent intent = new Intent();
											intent.putExtra("json", json);
											setResult(100, intent);
											finish();
										}else{
											Uri data1 = Uri.parse("succeed");
											Intent result = new Intent(null,data1);
											setResult(3000, result);
											finish();
										}
									}else{
										Uri data1 = Uri.parse("succeed");
										Intent result = new Intent(null,data1);
										setResult(3000, result);
										finish();
									}
								}
							}
						}catch(JSONException e){
							Toast.makeText(AddAdressActivity.this, "服务器异常", 400).show();
						}finally{
							closeProgressDialog();
						}
					}
				});
				break;
		}
  }
	
	public void settext(){
		// Parses the address passed in for editing; the ids go into fields for commit, and the
		// names appear only in the visible region text as "province-city-district".
		AdressListBody body = JsonUtil.json2Bean(addInfo,AdressListBody.class);
		this.addressId= body.getAddressId();
		this.province=body.getProvince_id();
		this.city=body.getCity_id();
		this.district=body.getDistrict_id();
		this.isDefault=body.getIsDefault();
		
		name.setText(body.getContact());
		telephonenum.setText(body.getPhone());
		callnum.setText(body.getTel());
		adress.setText(body.getProvince_name()+"-"+body.getCity_name()+"-"+body.getDistrict_name());
		adress_detail.setText(body.getAddress());
	
		emsnum.setText(body.getCode());
		// Setting the checkbox fires its listener, which writes the same value to isDefault again.
		if(body.getIsDefault().equals("1")){
			isdefaultCB.setChecked(true);
		}else{
			isdefaultCB.setChecked(false);
		}
		
	}
	
	public static boolean checkName(String str) {
		// Allows only the letters A-Z and a-z and the CJK ideographs U+4E00 to U+9FA5; the * also
		// accepts an empty string.
		String s = "^[A-Za-z\u4e00-\u9fa5]*$";
		Pattern p = Pattern.compile(s);
		Matcher m=p.matcher(str);
		return m.matches();
		
	}
	
	@Override
	protected void onStop() {
		// Closes any progress dialog still shown by a pending request when the screen stops.
		closeProgressDialog();
		super.onStop();
	}
	
	public void saveLoginState(String adressinfo){
		// The address JSON is written under "loginadressinfo" in the private
		// "gskSharedPreferences" file; commit() writes it synchronously.
		mySharedPreferences = getSharedPreferences("gskSharedPreferences", MODE_PRIVATE); 
		editor = mySharedPreferences.edit();
		editor.putString("loginadressinfo", adressinfo);
		editor.commit();
	}
	
}
