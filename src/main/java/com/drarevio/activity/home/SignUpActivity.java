/*
 * Shows the sign-up web page named by the acurl extra inside the app.
 */
package com.drarevio.activity.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

/**
 * 活动报名页：loads the page in extra "acurl" (from a home banner of type "acId:").
 */
public class SignUpActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initView();
		initData();
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webView1);
		// Scripts run on this screen, while WebViewActivity leaves them at the WebView default,
		// which is off.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, links open in this WebView rather than in an outside browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		webView.loadUrl(getIntent().getStringExtra("acurl"));
	}
}
