/*
 * Holds process-wide session state: the signed-in user, the chosen login address, the last known
 * location, message-read flags, and a few strings and a JSON array that screens set and read
 * through getters. onCreate records the object the framework creates, so getInstance returns that
 * one. setUserInfo copies a login result field by field into one long-lived LoginBody and saves it
 * as JSON to private preferences. setLoginAdressInfo copies into its entity in the same way but
 * does not save it. Activities register through addActivity so that exit can finish them all
 * before ending the process.
 */
package com.drarevio.data;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.drarevio.activity.MainActivity;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.LoginBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GskApplication extends Application {

	private static GskApplication instance;
	/**
	 * This object is created once and never replaced. The setters below copy into it, so code that
	 * kept a reference to it sees later logins.
	 */
	public LoginBody userinfo = new LoginBody();
	public LoginAdressEntity loginadressinfo = new LoginAdressEntity();

	public double longitude, latitude;// 地理位置
	public String address, province; // 地址，省份

	/**
	 * The list is static, so it outlives any single Activity. addActivity appends to it and exit
	 * walks it; no method here removes entries, so a finished Activity stays listed.
	 */
	public static List<Activity> mList = new ArrayList<Activity>();

	private MainActivity.UIHandler mainUiHandler;
	
	public String msg_dot_time;// 最后收到消息时间
	
	public boolean msg_isread;// 最后一条is_read
	
	private String purchaseCode;
	
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;

	private String my_adress,my_zhaohuophone;
	
	private JSONArray jsondetail;

	/**
	 * Returns the running application, which onCreate records. Only a call before that creates a
	 * bare instance; the method is synchronized so concurrent first callers get the same object.
	 */
	public static synchronized GskApplication getInstance() {
		if (instance == null)
			instance = new GskApplication();
		return instance;
	}

	@Override
	public void onCreate() {
		// Without this line, getInstance would build its own object with no attached base context,
		// and calls such as getSharedPreferences through it would fail.
		instance = this;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Null entries are skipped. The finally block ends the process with status 0 even when
	 * finishing an Activity throws, so this method never returns.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// This only asks the runtime to collect; the VM is free to ignore the request.
		System.gc();
	}

	public LoginBody getUserInfo() {
		return userinfo;
	}

	/**
	 * Only these ten fields are copied, so any other LoginBody property keeps its earlier value,
	 * both in memory and in the saved JSON. A field added to LoginBody must also be added here, or
	 * it is neither kept nor stored.
	 */
	public void setUserInfo(LoginBody loginbody) {
		userinfo.setUserId(loginbody.getUserId());
		userinfo.setHead(loginbody.getHead());
		userinfo.setUserName(loginbody.getUserName());
		userinfo.setContact(loginbody.getContact());
		userinfo.setPhone(loginbody.getPhone());
		userinfo.setTel(loginbody.getTel());
		userinfo.setCompany(loginbody.getCompany());
		userinfo.setAddress(loginbody.getAddress());
		userinfo.setIndustryType(loginbody.getIndustryType());
		userinfo.setGoodsCount(loginbody.getGoodsCount());
		// The JSON is built from userinfo after the copy. Later direct changes to userinfo are not
		// saved unless this method runs again.
		saveUserInfoToShare(JsonUtil.bean2Json(userinfo));
	}

	public LoginAdressEntity getLoginAdressInfo() {
		return loginadressinfo;
	}

	/**
	 * This follows the same copy-into-place pattern as setUserInfo, but only in memory. Nothing in
	 * this class writes the address to preferences.
	 */
	public void setLoginAdressInfo(LoginAdressEntity loginAdressBody) {
		loginadressinfo.setAddressId(loginAdressBody.getAddressId());
		loginadressinfo.setContact(loginAdressBody.getContact());
		loginadressinfo.setPhone(loginAdressBody.getPhone());
		loginadressinfo.setTel(loginAdressBody.getTel());
		loginadressinfo.setProvince_id(loginAdressBody.getProvince_id());
		loginadressinfo.setCity_id(loginAdressBody.getCity_id());
		loginadressinfo.setDistrict_id(loginAdressBody.getDistrict_id());
		loginadressinfo.setProvince_name(loginAdressBody.getProvince_name());
		loginadressinfo.setCity_name(loginAdressBody.getCity_name());
		loginadressinfo.setDistrict_name(loginAdressBody.getDistrict_name());
		loginadressinfo.setAddress(loginAdressBody.getAddress());
		loginadressinfo.setCode(loginAdressBody.getCode());
		loginadressinfo.setIsDefault(loginAdressBody.getIsDefault());
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public MainActivity.UIHandler getmainUiHandler() {
		return mainUiHandler;
	}

	public void setmainUiHandler(MainActivity.UIHandler mainUiHandler) {
		this.mainUiHandler = mainUiHandler;
	}

	public String getMsg_dot_time() {
		return msg_dot_time;
	}

	public void setMsg_dot_time(String msg_dot_time) {
		this.msg_dot_time = msg_dot_time;
	}

	public boolean isMsg_isread() {
		return msg_isread;
	}
	
	public void setMsg_isread(boolean msg_isread) {
		this.msg_isread = msg_isread;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public void setPurchaseCode(String purchaseCode) {
		this.purchaseCode = purchaseCode;
	}
	
	public void saveUserInfoToShare(String userinfo) {
		// The preferences file and editor are fetched again on every call and kept in fields only
		// until the next one. commit writes synchronously on the calling thread and replaces any
		// earlier "loginInfo" value.
		mySharedPreferences = getSharedPreferences("gskSharedPreferences", Activity.MODE_PRIVATE); 
		// 实例化SharedPreferences对象（第一步） 
		editor = mySharedPreferences.edit(); 
		// 实例化SharedPreferences.Editor对象（第二步） 
		editor.putString("loginInfo", userinfo); 
		// 用putString的方法保存数据 
		editor.commit(); 
		// 提交当前数据 
	}
	
	public String getMy_adress() {
		return my_adress;
	}

	public void setMy_adress(String my_adress) {
		this.my_adress = my_adress;
	}

	public String getMy_zhaohuophone() {
		return my_zhaohuophone;
	}

	public void setMy_zhaohuophone(String my_zhaohuophone) {
		this.my_zhaohuophone = my_zhaohuophone;
	}

	public JSONArray getJsondetail() {
		return jsondetail;
	}

	public void setJsondetail(JSONArray jsondetail) {
		this.jsondetail = jsondetail;
	}
}
