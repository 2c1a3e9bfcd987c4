/*
 * Hosts the app's four main tab screens in one TabHost, and drives it with custom text-view
 * buttons whose backgrounds mark the selected tab. The purchase tab and the zhaohuo screen need a
 * logged-in user, meaning a non-null user id in the application's user info; otherwise the login
 * screen opens instead. The cart badge shows the user's goods count when logged in and the local
 * shopping-cart total when not. It is refreshed in onResume and when message 1 reaches the
 * UIHandler. That handler is registered with the application, so other code can post numbered
 * messages to update the badge or the message dot, or to switch tabs.
 */
package com.drarevio.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarevio.activity.home.HomeActivity;
import com.drarevio.activity.kanhuo.KanHuoActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.my.MyActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.activity.zhaohuo.ZhaoHuoCommitActivity;
import com.drarevio.common.util.CrashHandler;
import com.drarevio.data.GskApplication;
import com.drarevio.db.ShoppingCartDao;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements OnClickListener {

	private TabHost tabHost;
	private TextView home_page;
	private TextView purchase_order;
	private TextView my;
	private TextView kanhuo;
	private TextView zhaohuo;
	private LinearLayout purchase_order_count_lay;
	private TextView purchase_order_count;
	private ImageView message_dot;
	/**
	 * Holds the number last shown on the cart badge.
	 */
	private int purchase_count = 0;
	private GskApplication mApplication;
	private ShoppingCartDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tabs);
		mApplication = (GskApplication) this.getApplication();
		mApplication.addActivity(this);
		// The handler is created on the main thread, so its messages are handled there and may
		// update views directly.
		mApplication.setmainUiHandler(new UIHandler());
		dao = new ShoppingCartDao(this);
		// 在Context调用实例化，并初始化
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		initviews();
		setupIntent();
	}

	public void initviews() {
		home_page = (TextView) findViewById(R.id.home_page);
		purchase_order = (TextView) findViewById(R.id.purchase_order);
		my = (TextView) findViewById(R.id.my);
		kanhuo = (TextView) findViewById(R.id.kanhuo);
		zhaohuo = (TextView) findViewById(R.id.zhaohuo);
		home_page.setOnClickListener(this);
		purchase_order.setOnClickListener(this);
		my.setOnClickListener(this);
		kanhuo.setOnClickListener(this);
		zhaohuo.setOnClickListener(this);

		purchase_order_count_lay = (LinearLayout) findViewById(R.id.purchase_order_count_lay);
		purchase_order_count = (TextView) findViewById(R.id.purchase_order_count);
		message_dot = (ImageView) findViewById(R.id.message_dot);
	}

	private void setupIntent() {
		tabHost = this.getTabHost();

		// Each tab's tag is the string the show methods pass to setCurrentTabByTag, so renaming a
		// tag here means changing that method as well.
		tabHost.addTab(tabHost
				.newTabSpec("HomeActivity")
				.setIndicator("HomeActivity")
				.setContent(new Intent(this, HomeActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("KanHuoActivity")
				.setIndicator("KanHuoActivity")
				.setContent(
						new Intent(this, KanHuoActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("PurchaseOrderActivity")
				.setIndicator("PurchaseOrderActivity")
				.setContent(new Intent(this, ProcurementCartActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("MyActivity")
				.setIndicator("MyActivity")
				.setContent(new Intent(this, MyActivity.class)));
	}

	public void showHomePage() {
		this.tabHost.setCurrentTabByTag("HomeActivity");
	}

	public void showPurchaseOrder() {
		this.tabHost.setCurrentTabByTag("PurchaseOrderActivity");
	}

	public void showMy() {
		this.tabHost.setCurrentTabByTag("MyActivity");
	}

	public void showKanHuo() {

		this.tabHost.setCurrentTabByTag("KanHuoActivity");
	}

	/**
	 * The index does not follow the order the tabs were added: 0 is home, 1 is purchase, 2 is my
	 * and 3 is kanhuo. Each case sets all four backgrounds, so only one button shows its pressed
	 * image. The zhaohuo button has no tab and is never changed here.
	 */
	public void changetabs(int chooseFlag) {

		switch (chooseFlag) {
		case 0:
			home_page.setBackgroundResource(R.drawable.c_tabs_homeicon_press);
			purchase_order
					.setBackgroundResource(R.drawable.c_tabs_purchaseicon_nor);
			my.setBackgroundResource(R.drawable.c_tabs_meicon_nor);
			kanhuo.setBackgroundResource(R.drawable.c_tabs_lookgoodicon_nor);
			break;
		case 1:
			home_page.setBackgroundResource(R.drawable.c_tabs_homeicon_nor);
			purchase_order
					.setBackgroundResource(R.drawable.c_tabs_purchaseicon_press);
			my.setBackgroundResource(R.drawable.c_tabs_meicon_nor);
			kanhuo.setBackgroundResource(R.drawable.c_tabs_lookgoodicon_nor);
			break;

		case 2:
			home_page.setBackgroundResource(R.drawable.c_tabs_homeicon_nor);
			purchase_order
					.setBackgroundResource(R.drawable.c_tabs_purchaseicon_nor);
			my.setBackgroundResource(R.drawable.c_tabs_meicon_press);
			kanhuo.setBackgroundResource(R.drawable.c_tabs_lookgoodicon_nor);
			break;
		case 3:
			home_page.setBackgroundResource(R.drawable.c_tabs_homeicon_nor);
			purchase_order
					.setBackgroundResource(R.drawable.c_tabs_purchaseicon_nor);
			my.setBackgroundResource(R.drawable.c_tabs_meicon_nor);
			kanhuo.setBackgroundResource(R.drawable.c_tabs_lookgoodicon_press);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.home_page:
			changetabs(0);
			showHomePage();
			break;

		case R.id.kanhuo:
			changetabs(3);
			showKanHuo();
			break;
		case R.id.zhaohuo:
			// zhaohuo opens a separate screen rather than a tab. Without a user id, the login
			// screen opens with intent_flag "0".
			if (mApplication.getUserInfo().getUserId() != null) {
				intent.setClass(MainActivity.this, ZhaoHuoCommitActivity.class);
				this.startActivity(intent);
			} else {
				intent.setClass(MainActivity.this, LoginActivity.class);
				intent.putExtra("intent_flag", "0");
				this.startActivity(intent);
			}
			break;
		case R.id.purchase_order:
			if (mApplication.getUserInfo().getUserId() != null) {
				changetabs(1);
				showPurchaseOrder();
			} else {
				intent.setClass(MainActivity.this, LoginActivity.class);
				intent.putExtra("intent_flag", "0");
				// Request code 3000 is matched in onActivityResult, which switches to the purchase
				// tab after a login that returned data.
				this.startActivityForResult(intent,3000);
			}

			break;
		case R.id.my:
			changetabs(2);
			showMy();
			break;
		default:
			break;
		}
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if(requestCode == 3000) {   
            // Only a non-null result Intent counts as a completed login. A plain back from the
            // login screen leaves the current tab as it is.
            if (null != data) {  
            	changetabs(1);
				showPurchaseOrder();
            }  
        }  
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mApplication.getUserInfo().getUserId() != null) {
			String count = mApplication.getUserInfo().getGoodsCount();
			// getGoodsCount must hold a decimal integer string; null or any other text makes
			// Integer.valueOf throw.
			purchase_count = Integer.valueOf(count);
			if (purchase_count == 0) {
				purchase_order_count_lay.setVisibility(View.GONE);
			} else {
				purchase_order_count_lay.setVisibility(View.VISIBLE);
				// The badge caps its text: 0 hides the badge, 42 shows "42", and 150 shows "99+".
				if (purchase_count < 100) {
					purchase_order_count.setText(purchase_count + "");
				} else {
					purchase_order_count.setText("99+");
				}
			}
		} else {
			// Without a logged-in user, the badge counts the locally stored cart through the DAO.
			purchase_count = dao.getSumNum("");
			if (purchase_count == 0) {
				purchase_order_count_lay.setVisibility(View.GONE);
			} else {
				purchase_order_count_lay.setVisibility(View.VISIBLE);
				if (purchase_count < 100) {
					purchase_order_count.setText(purchase_count + "");
				} else {
					purchase_order_count.setText("99+");
				}
			}
		}
	}

	/**
	 * Receives numbered messages posted through the application: 1 refreshes the badge, 2 and 3
	 * show or hide the message dot, 4 hides the badge, and 5 and 6 switch to the purchase or
	 * kanhuo tab.
	 */
	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Repeats the badge logic in onResume, with the same 99+ cap and the same exception on
			// a count that is not numeric.
			case 1:
				if (mApplication.getUserInfo().getUserId() != null) {
					String count = mApplication.getUserInfo().getGoodsCount();
					purchase_count = Integer.valueOf(count);
					if (purchase_count == 0) {
						purchase_order_count_lay.setVisibility(View.GONE);
					} else {
						purchase_order_count_lay.setVisibility(View.VISIBLE);
						if (purchase_count < 100) {
							purchase_order_count.setText(purchase_count + "");
						} else {
							purchase_order_count.setText("99+");
						}
					}
				} else {
					purchase_count = dao.getSumNum("");
					if (purchase_count == 0) {
						purchase_order_count_lay.setVisibility(View.GONE);
					} else {
						purchase_order_count_lay.setVisibility(View.VISIBLE);
						if (purchase_count < 100) {
							purchase_order_count.setText(purchase_count + "");
						} else {
							purchase_order_count.setText("99+");
						}
					}
				}
				break;
			case 2:
				// The dot's visibility and the application's read flag are set together, so the
				// flag matches what the user sees.
				message_dot.setVisibility(View.VISIBLE);
				mApplication.setMsg_isread(false);
				break;
			case 3:
				message_dot.setVisibility(View.GONE);
				mApplication.setMsg_isread(true);
				break;

			case 4:
				// The badge is hidden without changing purchase_count; the next refresh from
				// onResume or message 1 may show it again.
				purchase_order_count_lay.setVisibility(View.GONE);
				break;
			case 5:
				// Switching tabs from a message skips the login check that onClick applies to the
				// purchase button.
				changetabs(1);
				showPurchaseOrder();
				break;
			case 6:
				changetabs(3);
				showKanHuo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call so the analytics library sees when this
		// screen leaves the foreground.
		MobclickAgent.onPause(this);
	}
}
