/*
 * Startup screen: restores the saved login and default address from the shared preferences into
 * the application object, then opens MainActivity and closes itself.
 */
package com.drarevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.LoginBody;

/**
 * 启动页：恢复上次保存的登录信息和默认地址，然后进入主页
 */
public class StartActivity extends BaseActivity {

	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		initView();
		initData();
	}

	@Override
	public void initView() {
	}

	/**
	 * Reads back what LoginActivity, GskApplication, MyAdressActivity and AddAdressActivity write to
	 * "gskSharedPreferences". LoginActivity stores a missing address as the text "null", which
	 * parses to null and is skipped.
	 */
	@Override
	public void initData() {
		mySharedPreferences = getSharedPreferences("gskSharedPreferences",
				Activity.MODE_PRIVATE);
		// A missing key gives null, so a first launch skips both restores and goes straight on.
		String userinfo = mySharedPreferences.getString("loginInfo", null);
		if (userinfo != null) {
			LoginBody loginbody = JsonUtil.json2Bean(userinfo, LoginBody.class);
			if (loginbody != null) {
				mApplication.setUserInfo(loginbody);
			}
		}
		// Restored independently of the login, so an address is kept even when no login is stored.
		String adressinfo = mySharedPreferences.getString("loginadressinfo", null);
		if (adressinfo != null) {
			LoginAdressEntity adress = JsonUtil.json2Bean(adressinfo, LoginAdressEntity.class);
			if (adress != null) {
				mApplication.setLoginAdressInfo(adress);
			}
		}
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes this screen from the back stack, so Back in MainActivity does not
		// return here.
		finish();
	}
}
