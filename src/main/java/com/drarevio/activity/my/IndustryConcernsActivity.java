/*
 * Lets the user pick up to three of eight fixed industries on a grid and saves the choice to the
 * server. initData builds one map per industry (name, icon, type code "1" to "8", selected flag),
 * preselects the codes found in the incoming "industryType" extra and counts them in
 * industrySelectNum. Item clicks toggle the flag while keeping at most three selected. The finish
 * button joins the selected codes with commas, or sends "9" when none is picked. On a response
 * containing "106" it stores the string in the application's user info and returns it as the
 * result Intent's data with result code 5000.
 */
package com.drarevio.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.IndustryAdater;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginBody;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 关注行业
 */
public class IndustryConcernsActivity extends BaseActivity {

    private GridView number_gridView;
    private TextView title_right, title_center;
    /**
     * One map per grid cell, shared with the adapter through setlistData; "selected" holds 0 or 1
     * and is the only entry changed after initData.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private IndustryAdater adater;
    /**
     * Must equal the number of maps whose selected flag is 1, because the click handler relies on
     * it to cap the choice at three.
     */
    private int industrySelectNum = 0; // 用来统计选中的图标
    private List<String> industryList = new ArrayList<>();
    /**
     * The selected codes, each followed by a comma, or just "9"; the success callback reads it to
     * build the value saved in user info and the result.
     */
    private StringBuilder industrySb = new StringBuilder();
    private GskApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry_concats);
        application = (GskApplication) getApplication();
        initView();
        initData();
    }

    @Override
    public void initView() {
        adater = new IndustryAdater(this);
        // The adapter gets the list while it is still empty; initData fills it and then calls
        // notifyDataSetChanged.
        adater.setlistData(list);
        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText("完成");
        title_right.setOnClickListener(new submitListener());
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("关注行业");
        number_gridView = (GridView) findViewById(R.id.number_gridView);
        number_gridView.setAdapter(adater);
        number_gridView.setOnItemClickListener(new IndustryListener());
    }

    @Override
    public void initData() {
        // If the extra is null, nothing is preselected; matching uses contains, so "2,5"
        // preselects industries 2 and 5, and "9" matches none.
        String industryType = getIntent().getStringExtra("industryType");

        Map<String, Object> map = new HashMap<>();
        map.put("industryName", "农副产品");
        map.put("title_image", R.drawable.s_concerned_industry_agricultural_icon);
        map.put("industryType", "1");
        if (industryType != null && industryType.contains("1")) {
            industrySelectNum++;
            map.put("selected", 1);
        } else {
            map.put("selected", 0);
        }
        list.add(map);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("industryName", "食品饮料");
        map2.put("title_image", R.drawable.s_concerned_industry_food_icon);
        map2.put("industryType", "2");
        if (industryType != null && industryType.contains("2")) {
            industrySelectNum++;
            map2.put("selected", 1);
        } else {
            map2.put("selected", 0);
        }
        list.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("industryName", "家具百货");
        map3.put("title_image", R.drawable.s_concerned_home_furnishing_icon);
        map3.put("industryType", "3");
        if (industryType != null && industryType.contains("3")) {
            industrySelectNum++;
            map3.put("selected", 1);
        } else {
            map3.put("selected", 0);
        }
        list.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("industryName", "服装服饰");
        map4.put("title_image", R.drawable.s_concerned_industry_clothing_icon);
        map4.put("industryType", "4");
        if (industryType != null && industryType.contains("4")) {
            industrySelectNum++;
            map4.put("selected", 1);
        } else {
            map4.put("selected", 0);
        }
        list.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("industryName", "建材装饰");
        map5.put("title_image", R.drawable.s_building_material_icon);
        map5.put("industryType", "5");
        if (industryType != null && industryType.contains("5")) {
            industrySelectNum++;
            map5.put("selected", 1);
        } else {
            map5.put("selected", 0);
        }
        list.add(map5);

        Map<String, Object> map6 = new HashMap<>();
        map6.put("industryName", "机械设备");
        map6.put("title_image", R.drawable.s_concerned_industry_electromechanical_icon);
        map6.put("industryType", "6");
        if (industryType != null && industryType.contains("6")) {
            industrySelectNum++;
            map6.put("selected", 1);
        } else {
            map6.put("selected", 0);
        }
        list.add(map6);

        Map<String, Object> map7 = new HashMap<>();
        map7.put("industryName", "汽摩五金");
        map7.put("title_image", R.drawable.s_concerned_industry_auto_icon);
        map7.put("industryType", "7");
        if (industryType != null && industryType.contains("7")) {
            industrySelectNum++;
            map7.put("selected", 1);
        } else {
            map7.put("selected", 0);
        }
        list.add(map7);

        Map<String, Object> map8 = new HashMap<>();
        map8.put("industryName", "安防照明");
        map8.put("title_image", R.drawable.s_concerned_industry_metal_icon);
        map8.put("industryType", "8");
        if (industryType != null && industryType.contains("8")) {
            industrySelectNum++;
            map8.put("selected", 1);
        } else {
            map8.put("selected", 0);
        }
        list.add(map8);
        adater.notifyDataSetChanged();
    }

    /**
     * 行业选择监听
     */
    class IndustryListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, Object> map = list.get(position);
            // Deselecting always works; selecting is ignored once three are chosen. For example,
            // with 1, 2 and 3 selected, a tap on 4 leaves it off, though the grid still redraws.
            if (Integer.parseInt(map.get("selected").toString()) == 1) {
                map.put("selected", 0);
                industrySelectNum--;
            } else {
                if (industrySelectNum < 3) {
                    map.put("selected", 1);
                    industrySelectNum++;
                }
            }
            list.set(position, map);
            adater.notifyDataSetChanged();
        }
    }

    /**
     * 完成
     */
    class submitListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Cleared first, so tapping finish again after a failed save does not pile up codes
            // from the earlier attempt.
            industrySb.setLength(0);
            StringBuilder intustryType = new StringBuilder("");
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                if (Integer.parseInt(map.get("selected").toString()) == 1) {
                    intustryType.append(map.get("industryType") + ",");
                    industrySb.append(map.get("industryType").toString()
                            + ",");
                }
            }
            // Selections 1 and 4 build "1,4,", which is trimmed to "1,4"; with none selected both
            // builders end up as "9".
            String inStr = intustryType.toString();
            if ("".equals(intustryType.toString())) {
                inStr = "9";
                industrySb.append("9");
            } else if (inStr.length() > 1) {
                inStr = inStr.substring(0, inStr.length() - 1);
            }
            AjaxParams params = new AjaxParams();// 请求参数
            params.put("industryType", inStr);
            params.put("userId", application.getUserInfo().getUserId());

            FinalHttp fh = new FinalHttp();
            // Five-second timeout; on failure only the spinner closes and the selection stays, so
            // the user can tap finish again.
            fh.configTimeout(5000);
            fh.post("https://www.shop.example/api/mobile/users.php?act=updateInfo", params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    closeProgressDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog(null, "");
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String data = t.toString();
                    closeProgressDialog();
                    // Success is judged by "106" appearing anywhere in the raw response text, not
                    // by reading a parsed status field.
                    if (data.contains("106")) {
                        String s = "";
                        // Strips industrySb's trailing comma, giving the same string that was sent
                        // as inStr; "9" is used as it is.
                        if (!"9".equals(industrySb.toString())) {
                            s = industrySb.toString().substring(0, industrySb.toString().length() - 1);
                        } else {
                            s = "9";
                        }
                        // The code string is carried as the Intent's data Uri with result code
                        // 5000, which is how the caller receives the new selection.
                        Uri data1 = Uri.parse(s);
                        // The shared user info is updated and stored back, so other screens
                        // reading industryType see the new value.
                        LoginBody body = application.getUserInfo();
                        body.setIndustryType(s);
                        application.setUserInfo(body);

                        Intent it = new Intent(null, data1);
                        setResult(5000, it);
                        finish();
                    } else {
                        showToast("修改失败", 2000);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Closes any open spinner before the activity stops, since a save request may still be in
        // flight.
        closeProgressDialog();
        super.onStop();
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        // Page-level analytics: onPageStart and onPageEnd with the same page name bracket the time
        // this screen is in the foreground.
        super.onResume();
        MobclickAgent.onPageStart("关注行业");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关注行业");
        MobclickAgent.onPause(this);
    }
}
