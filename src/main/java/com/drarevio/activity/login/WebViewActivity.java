/*
 * Shows the web page named by the url extra, used for the terms of service, inside a WebView.
 */
package com.drarevio.activity.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;

/**
 * 网页（服务条款）：loads the page in extra "url".
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webView1);
		// Links open in this WebView instead of the browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		// JavaScript is not enabled here, so pages load with scripts off, unlike on
		// SignUpActivity.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
