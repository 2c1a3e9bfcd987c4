/*
 * Provides the shared base for the app's screens: it registers each screen with the application,
 * hides the title bar and keeps a layout inflater. It also checks the network on restart, shows
 * and hides one reusable loading dialog, shows toasts and maps server error codes to messages.
 * Subclasses must implement initView and initData. The loading dialog is created on first use and
 * closed whenever the screen stops.
 */
package com.drarevio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarevio.common.util.AlertDialogUtils;
import com.drarevio.common.util.NetworkUtils;
import com.drarevio.data.GskApplication;
import com.drarevio.view.LoadingDialog;

/**
 * 抽取出共同的内容到BaseActivity中
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

    public GskApplication mApplication;

    public int configTimeout = 10000;
    public LayoutInflater inflater;
    private LoadingDialog loadingDialog;
    public String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is registered with the application before super.onCreate runs.
        // requestWindowFeature only works before any setContentView, so subclasses must set their
        // content after calling this method.
        mApplication = (GskApplication) getApplication();
        mApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public void onClick(View v) {
    }

    public abstract void initView();

    public abstract void initData();


    @Override
    protected void onRestart() {
        super.onRestart();
        // The network is checked only when a stopped screen comes back, not on first creation. If
        // there is no connection, AlertDialogUtils is asked to show its network prompt.
        setNetwork();
    }

    public void setNetwork() {
        if (!NetworkUtils.IsHaveInternet(this)) {
            AlertDialogUtils.setNetwork(this);
        }
    }

    public boolean isOffline() {
        return !NetworkUtils.IsHaveInternet(this);
    }

    public void showProgressDialog(String title, String message) {
        // One dialog per screen is created lazily and then reused, so the title, message and image
        // are set again on every call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,
                    R.drawable.find_more_friend_photograph_icon);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        loadingDialog.setImage(R.drawable.find_more_friend_photograph_icon);
        loadingDialog.show();
    }

    public void closeProgressDialog() {
        // The dialog is cancelled only when it exists and is showing, so calling this before any
        // showProgressDialog does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /*******************************************************************
     * 获得错误码描述信息
     *****************************************************************/

    public void getErrMsg(String strCode) {
        // A code that is not an integer makes parseInt throw NumberFormatException. A code that no
        // case lists leaves msg empty, and a toast is still shown.
        int code = Integer.parseInt(strCode);
        String msg = "";
        switch (code) {// 错误码
            case 106:
                msg = "数据返回成功";
                break;
            case 108:
                msg = "数据返回成功，但数据为空";
                break;

            case 400:
                msg = "参数错误／语法错误";
                break;
            case 401:
                msg = "密码错误";
                break;
            case 402:
                msg = "用户不存在";
                break;
            case 410:
                msg = "没有该方法";
                break;
            case 500:
                msg = "服务器异常";
                break;
            case 503:
                msg = "服务器连接失败";
                break;
        }
        showToast(msg, 2000);
    }

    /**
     * 隐藏软键盘
     */

    public static void closeKeyboard(Activity mContext) {

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = mContext.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStop() {
        // The dialog is closed before the screen stops so it does not outlive the visible screen.
        closeProgressDialog();
        super.onStop();
    }
}
