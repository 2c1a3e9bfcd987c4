/*
 * Shows a payment page in a WebView. initData reads the order code, pay type and order status from
 * the Intent and stores the pay type in preferences. It then appends all three values,
 * URL-encoded, plus appType=2 to the page address. initView must run afterwards because it loads
 * that address. Page scripts call back through the "Home" object to open the main or order screen
 * and close this one.
 */
package com.drarevio.activity.procurement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.order.OrderActivity;
import com.drarevio.common.util.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class AlipayActivity extends BaseActivity {

	private String url = "https://www.shop.example/api/mobile/alipay_web.php";
	private WebView mWebView;
	
	private String orderCode = "",payType = "",orderStatus = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_web);
		// Order matters here: url is only complete after initData, and initView loads it
		// immediately.
		initData();
		initView();
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
            // Loading the link in the same view and returning true keeps every navigation inside
            // this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);// 是否启用js脚本。
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Shows the progress dialog on every update below 100 and closes it at 100, so it
			// stays up for the whole page load.
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100)
					closeProgressDialog();
				else
					showProgressDialog(null, "获取数据中……");
			}
		});
		
		mWebView.addJavascriptInterface(new Home(), "Home");
	}

	@Override
	protected void onStop() {
		closeProgressDialog();
		super.onStop();
	}
	
	@Override
	public void initData() {
		orderCode = getIntent().getStringExtra("orderCode");
		payType = getIntent().getStringExtra("payType");
		// Saved so that getOrder can read it back from preferences and pass it on as the
		// "pageType" extra.
		PreferencesUtils.putString(getBaseContext(), "payType", payType);
		orderStatus = getIntent().getStringExtra("orderStatus");
		// Each value goes through Uri.encode, so an order code such as "A 1" is sent as "A%201".
		url = url+"?orderCode="+Uri.encode(orderCode)+"&payType="+Uri.encode(payType)+"&orderStatus="+Uri.encode(orderStatus)+"&appType=2";
	}
	
	private final class Home{
		@JavascriptInterface
        public void getMain(){
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			finish();
        }
		
		@JavascriptInterface
        public void getIndex(){
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			finish();
        }
		
		@JavascriptInterface
        public void getOrder(){
			Intent intent=new Intent(getApplicationContext(),OrderActivity.class);
			intent.putExtra("pageType", PreferencesUtils.getString(getApplicationContext(), "payType"));
			startActivity(intent);
			finish();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("支付");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付");
		MobclickAgent.onPause(this);
	}
}
