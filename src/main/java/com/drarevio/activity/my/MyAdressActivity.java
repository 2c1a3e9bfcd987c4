/*
 * Shows the signed-in user's saved addresses in a list that switches between a read-only adapter
 * and an edit adapter, both backed by one shared list. initData posts the user id to the list
 * endpoint, refills the list, and picks one address to cache: the last one marked default, or else
 * the first. That address goes on the application object and, as JSON, into shared preferences. In
 * edit mode a tap opens the editor and a long press offers deletion; otherwise, when launched with
 * code "100", a tap hands the chosen address back to the caller. The add and edit screens use
 * request code 3000, and returning from them reloads the list.
 */
package com.drarevio.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.MyAdressAdapter;
import com.drarevio.adapter.MyAdressEditAdapter;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.AdressListBody;
import com.drarevio.entity.AdressListEntity;
import com.drarevio.entity.AdressListItem;
import com.drarevio.entity.LoginAdressEntity;
import com.drarevio.entity.NothingBody;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdressActivity extends BaseActivity implements OnItemClickListener,
        OnItemLongClickListener{
    private TextView title_center,title_right;
    private RelativeLayout title_right_lay;
    private ListView listview;
    private LinearLayout addadressLay;

    /**
     * The one backing list for both adapters, so filling it once and notifying both keeps either
     * view current; it is cleared and refilled in place, never replaced.
     */
    private List<AdressListItem> list = new ArrayList<AdressListItem>();
    private MyAdressAdapter adapter;
    private MyAdressEditAdapter adapter_edit;
    private GskApplication mApplication;

    /**
     * Holds the last parsed list response, which onSuccess reads again to pick the address to
     * cache.
     */
    private AdressListEntity body;//地址列表
    private NothingBody body_nothing;
    private PopupWindow pw;

    /**
     * True while the edit adapter is attached; it decides what taps and long presses do and which
     * adapter a reload reattaches.
     */
    private boolean canEdit = false;
    /**
     * Holds the launching intent's "code" extra; "100" makes a normal-mode tap return the address
     * as a result.
     */
    private String code = "";

    private SharedPreferences mySharedPreferences;
    private Editor editor;

    /**
     * initView must run before initData, because initData uses the list view and both adapters
     * that initView creates.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_adress);
        mApplication = (GskApplication) getApplication();
        initView();
        initData();
    }

    @Override
    public void initView() {
        findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("我的地址");

        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText("编辑");

        title_right_lay = (RelativeLayout) findViewById(R.id.title_right_lay);
        title_right_lay.setVisibility(View.VISIBLE);
        // The activity's own onClick serves both the title button and the add row, telling them
        // apart by view id.
        title_right_lay.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.adresslist);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);

        addadressLay = (LinearLayout) findViewById(R.id.addadressLay);
        addadressLay.setOnClickListener(this);

        // Both adapters wrap the same list instance, which is what lets a mode switch happen
        // without refetching.
        adapter = new MyAdressAdapter(this, list);
        adapter_edit = new MyAdressEditAdapter(this, list);
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Read again on every reload, so the mode stays tied to the launching intent even after
        // edits or deletions. A missing extra becomes empty, so later equals calls never see null.
        code = getIntent().getStringExtra("code");
        if(code == null){
            code = "";
        }
        // Clearing first empties the view while the request runs, and reattaching the adapter that
        // matches canEdit keeps the current mode across reloads.
        list.clear();
        listview.setAdapter(canEdit ? adapter_edit : adapter);
        adapter.notifyDataSetChanged();
        AjaxParams params = new AjaxParams();
        params.put("userId", mApplication.getUserInfo().getUserId());
        FinalHttp fh = new FinalHttp();
        // The callback runs onStart first, then onSuccess or onFailure. The progress dialog opened
        // in onStart is closed on both outcomes.
        fh.post("https://www.shop.example/api/mobile/address.php?act=list", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                Toast.makeText(MyAdressActivity.this, "服务器异常", 400).show();
            }


            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null, "获取数据中……");
            }


            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String data = t.toString();
                try {
                    if(new JSONObject(data).equals("null")){
                        return ;
                    }
                    body = JsonUtil
                            .json2Bean(data, AdressListEntity.class);
                    // Only status "106" refills the list; any other status leaves it empty from
                    // the clear in initData.
                    if (body.getStatusCode().equals("106")) {
                        // initlistdata only appends, so it relies on the clear in initData to keep
                        // repeated reloads from duplicating rows.
                        initlistdata(body.getAddressInfo());
                        adapter.notifyDataSetChanged();
                        adapter_edit.notifyDataSetChanged();
                        // Remember the default address, or the first one if none is marked
                        int hasIsDefault = 0;
                        int isdefaultposition = 0;
                        // The loop never breaks, so if several entries carry "1" the last one
                        // wins. For example, flags "0","1","1" give position 2.
                        for (int i = 0; i < body.getAddressInfo().size(); i++) {
                            if (body.getAddressInfo().get(i).getIsDefault().equals("1")) {
                                hasIsDefault = 1;
                                isdefaultposition = i;
                            }
                        }

                        if (hasIsDefault == 1) {
                            // Copies every field of the chosen entry into a new entity and stores
                            // it twice: on the application object for this run, and in preferences
                            // as JSON.
                            LoginAdressEntity loginadressinfo = new LoginAdressEntity();
                            loginadressinfo.setContact(body.getAddressInfo()
                                    .get(isdefaultposition).getContact());
                            loginadressinfo.setPhone(body.getAddressInfo().get(isdefaultposition)
                                    .getPhone());
                            loginadressinfo.setTel(body.getAddressInfo().get(isdefaultposition)
                                    .getTel());
                            loginadressinfo.setProvince_id(body.getAddressInfo()
                                    .get(isdefaultposition).getProvince_id());
                            loginadressinfo.setCity_id(body.getAddressInfo().get(isdefaultposition)
                                    .getCity_id());
                            loginadressinfo.setDistrict_id(body.getAddressInfo()
                                    .get(isdefaultposition).getDistrict_id());
                            loginadressinfo.setProvince_name(body.getAddressInfo()
                                    .get(isdefaultposition).getProvince_name());
                            loginadressinfo.setCity_name(body.getAddressInfo()
                                    .get(isdefaultposition).getCity_name());
                            loginadressinfo.setDistrict_name(body.getAddressInfo()
                                    .get(isdefaultposition).getDistrict_name());
                            loginadressinfo
                                    .setAddress(body.getAddressInfo().get(isdefaultposition).getAddress());
                            loginadressinfo.setCode(body.getAddressInfo()
                                    .get(isdefaultposition).getCode());
                            loginadressinfo.setIsDefault(body.getAddressInfo()
                                    .get(isdefaultposition).getIsDefault());
                            loginadressinfo.setAddressId(body.getAddressInfo().get(isdefaultposition)
                                    .getAddressId());
                            mApplication.setLoginAdressInfo(loginadressinfo);
                            saveLoginState(JsonUtil.bean2Json(loginadressinfo));
                        } else if (hasIsDefault == 0) {
                            LoginAdressEntity loginadressinfo = new LoginAdressEntity();
                            loginadressinfo.setContact(body.getAddressInfo().get(0).getContact());
                            loginadressinfo.setPhone(body.getAddressInfo().get(0).getPhone());
                            loginadressinfo.setTel(body.getAddressInfo().get(0).getTel());
                            loginadressinfo.setProvince_id(body.getAddressInfo().get(0)
                                    .getProvince_id());
                            loginadressinfo.setCity_id(body.getAddressInfo().get(0).getCity_id());
                            loginadressinfo.setDistrict_id(body.getAddressInfo().get(0)
                                    .getDistrict_id());
                            loginadressinfo.setProvince_name(body.getAddressInfo().get(0)
                                    .getProvince_name());

                            loginadressinfo.setCity_name(body.getAddressInfo().get(0)
                                    .getCity_name());

                            loginadressinfo.setDistrict_name(
                                    body.getAddressInfo().get(0).getDistrict_name());

                            loginadressinfo.setAddress(body.getAddressInfo().get(0).getAddress());

                            loginadressinfo.setCode(body.getAddressInfo().get(0).getCode());
                            loginadressinfo.setIsDefault(body.getAddressInfo().get(0)
                                    .getIsDefault());
                            loginadressinfo.setAddressId(body.getAddressInfo().get(0)
                                    .getAddressId());
                            mApplication.setLoginAdressInfo(loginadressinfo);
                            saveLoginState(JsonUtil.bean2Json(loginadressinfo));
                        }
                    } else if (body.getStatusCode().equals("108")) {
                        LoginAdressEntity loginadressinfo = new LoginAdressEntity();
                        mApplication.setLoginAdressInfo(loginadressinfo);
                        saveLoginState(JsonUtil.bean2Json(loginadressinfo));
                    }
                }  catch (JSONException e) {
                    return;
                }
                finally{
                    closeProgressDialog();
                }


            }

        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Toggling swaps adapters on the same data instead of reloading. The title text names
            // the action the next tap will take.
            case R.id.title_right_lay:
                if (canEdit == false) {
                    canEdit = true;
                    listview.setAdapter(adapter_edit);
                    title_right.setText("完成");
                } else {
                    canEdit = false;
                    listview.setAdapter(adapter);
                    title_right.setText("编辑");
                }
                break;
            case R.id.addadressLay:
                // Adding is capped: with 10 or more entries only a toast appears. pagetype "0"
                // opens the editor for a new address, while item taps use "1".
                if (list.size() < 10) {
                    intent.setClass(this, AddAdressActivity.class);
                    intent.putExtra("pagetype", "0");
                    startActivityForResult(intent, 3000);
                } else {
                    showToast("您添加的地址太多", 400);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Converts response bodies into list items field by field and appends them to the field list.
     * The parameter shadows the field, which is why the append goes through this.list.
     */
    public void initlistdata(List<AdressListBody> list) {
        for (int i = 0; i < list.size(); i++) {
            AdressListItem item = new AdressListItem();
            item.contact = list.get(i).getContact();
            item.phone = list.get(i).getPhone();
            item.tel = list.get(i).getTel();
            item.province_id = list.get(i).getProvince_id();
            item.city_id = list.get(i).getCity_id();
            item.district_id = list.get(i).getDistrict_id();
            item.province_name = list.get(i).getProvince_name();
            item.city_name = list.get(i).getCity_name();
            item.district_name = list.get(i).getDistrict_name();
            item.address = list.get(i).getAddress();
            item.code = list.get(i).getCode();
            item.isDefault = list.get(i).getIsDefault();
            item.addressId = list.get(i).getAddressId();
            this.list.add(item);
        }
    }

    /**
     * Any return from request 3000 reloads the list, whatever the result code, so adds and edits
     * show up without reading the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3000:

                initData();

                break;

            default:
                break;
        }
    }

    /**
     * In edit mode the tap opens the editor with the item as JSON under "addInfo", indexing the
     * shared list by position. In normal mode it acts only when code is "100": it returns the item
     * as JSON under "json" with result code 100, then finishes. Otherwise the tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (canEdit) {
            Intent intent = new Intent();
            intent.setClass(this, AddAdressActivity.class);
            intent.putExtra("pagetype", "1");
            intent.putExtra("code", "100");
            intent.putExtra("addInfo", JsonUtil.bean2Json(list.get(position)));
            startActivityForResult(intent, 3000);
        } else {
            if (code.equals("100")) {
                AdressListItem model = (AdressListItem) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("json", JsonUtil.bean2Json(model));
                setResult(100, intent);
                finish();
            }
        }

    }

    /**
     * Returning true consumes the long press even outside edit mode, so a long press never also
     * counts as a plain item click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if (canEdit) {
            initPop(v, position);
        }
        return true;
    }

    /**
     * Builds a new bottom popup on every call and keeps it in pw. Each button dismisses it and
     * clears the reference.
     */
    private void initPop(View v, final int position) {
        LinearLayout pv = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.delete_popupwindow, null);
        pw = new PopupWindow(this);
        // The background drawable is set along with focusable and outside-touchable so a touch
        // outside the popup closes it.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setContentView(pv);
        final Button delete = (Button) pv.findViewById(R.id.deletebtn);
        Button cancle = (Button) pv.findViewById(R.id.canclebtn);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.AnimBottom);

        pw.showAtLocation(this.getLayoutInflater().inflate(R.layout.message_main, null, false),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                pw = null;
                // Uses the position captured when the popup was built and reads the address id
                // only when delete is pressed.
                deleteadressitem(list.get(position).addressId);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                pw = null;
            }
        });
    }

    /**
     * Posts the address id to the delete endpoint. On status "106" it reloads and shows a toast;
     * any other status only closes the dialog.
     */
    public void deleteadressitem(String addressId) {
        AjaxParams params = new AjaxParams();
        params.put("addressId", addressId);
        FinalHttp fh = new FinalHttp();
        fh.post("https://www.shop.example/api/mobile/address.php?act=del", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                Toast.makeText(MyAdressActivity.this, "服务器异常", 400).show();
            }


            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null, "获取数据中……");
            }


            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String data = t.toString();
                try {
                    if(new JSONObject(data).equals("null")){
                        return ;
                    }
                    body_nothing = JsonUtil
                            .json2Bean(t.toString(), NothingBody.class);
                    if (body_nothing.getStatusCode().equals("106")) {
                        // Reloading instead of removing the row locally also recomputes the cached
                        // default address, since the deleted one may have been it.
                        initData();
                        showToast("删除成功", 400);
                    }
                }  catch (JSONException e) {
                    return;
                } finally{
                    closeProgressDialog();
                }
            }

        });
    }


    /**
     * Writes the JSON under "loginadressinfo" in the private "gskSharedPreferences" file. commit
     * writes synchronously, and its boolean result is not checked; the preference and editor
     * fields are replaced on every call.
     */
    public void saveLoginState(String adressinfo){
        mySharedPreferences = getSharedPreferences("gskSharedPreferences",
                Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        editor.putString("loginadressinfo",adressinfo );
        editor.commit();
    }

    /**
     * Closes the dialog when the screen is hidden, so a request still in flight doesn't leave it
     * showing.
     */
    @Override
    protected void onStop() {
        closeProgressDialog();
        super.onStop();
    }

    /**
     * The page-start and resume analytics calls here pair with the page-end and pause calls in
     * onPause, using the same page name so the timing spans match.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的地址"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的地址");
        MobclickAgent.onPause(this);
    }
}
