/*
 * Runs the search entry screen and keeps a search history in the SharedPreferences file
 * "searchkey", stored as a count under "searchkey_size" plus entries "searchkey_0", "searchkey_1"
 * and so on, oldest first. Two lists share it: list holds up to ten entries oldest to newest,
 * loaded once by initlist and rewritten on each search, while listshow holds up to ten newest
 * first and is rebuilt in every onResume for display. A keyword submitted from the keyboard, or
 * from the right button while text is present, is moved to the end of list, saved, and sent to
 * HomeSearchListActivity with searchflag "0". The text watcher switches that button between cancel
 * and search through RIGHT_SEARCH_FLAG.
 */
package com.drarevio.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.adapter.HomeSearchAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView cancletv;
	private LinearLayout canclelay;
	private ListView listview;
	private HomeSearchAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private List<String> listshow = new ArrayList<String>();
	private EditText etSearch;
	private RelativeLayout nosearchLay;
	
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Count last read from preferences; onResume uses it to choose between the history list and
	 * the empty view.
	 */
	private int sharedpresize = 0;
	private View footerView;
	
	/**
	 * 0 means the right button cancels, 1 means it searches; set only by the text watcher.
	 */
	private int RIGHT_SEARCH_FLAG = 0;
	private ImageButton btndelete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search);
		initView();
	}

	@Override
	public void initView() {
		mySharedPreferences = getSharedPreferences("searchkey", Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		// Must run after mySharedPreferences is set, because it reads the stored history.
		initlist();
		cancletv = (TextView) findViewById(R.id.cancletv);
		btndelete = (ImageButton) findViewById(R.id.btndelete);
		btndelete.setOnClickListener(this);
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Handles both the IME search action and a hardware Enter key; event can
						// be null for IME actions, hence the check.
						if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
							String searchkey = etSearch.getText().toString().trim();
							if(!searchkey.equals("")){
								//点击键盘的搜索，保存关键字并跳转搜索结果
								deleterepeat(searchkey,list);
								savesearchkey(list);
								Intent intent = new Intent();
								intent.setClass(HomeSearchActivity.this,HomeSearchListActivity.class);
								intent.putExtra("searchkey", searchkey);
								intent.putExtra("searchtitle", searchkey);
								intent.putExtra("searchflag", "0");
								startActivity(intent);
							}else{
								showToast("请输入搜索关键字", 400);
							}
							// Returning true consumes the action even for empty input, which only
							// shows a toast.
							return true;
						} 
						return false;
					}
				});
		
		etSearch.addTextChangedListener(textWatcher);
		
		
		canclelay = (LinearLayout) findViewById(R.id.canclelay);
		listview = (ListView) findViewById(R.id.searchlist);
		canclelay.setOnClickListener(this);
		nosearchLay = (RelativeLayout) findViewById(R.id.nosearchLay);
		adapter = new HomeSearchAdapter(HomeSearchActivity.this, listshow);
		
		// Inflated against listview without attaching, so it takes the list's layout params and is
		// added as a footer below.
		footerView = getLayoutInflater().inflate(R.layout.home_search_item_delete, listview,false);
		Button mdeleteBtn = (Button)footerView.findViewById(R.id.deletebtn);
		mdeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//清除搜索记录
				listshow.clear();
				list.clear();
				listview.removeFooterView(footerView);
				// Clearing the editor drops every key in the "searchkey" file, count included, so
				// the next load finds no history.
				editor.clear();
				editor.commit();
				adapter.notifyDataSetChanged();
				nosearchLay.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
		listview.addFooterView(footerView);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String searchkey = etSearch.getText().toString().trim();
		switch (v.getId()) {
		case R.id.canclelay:
			switch (RIGHT_SEARCH_FLAG) {
				case 0:
					closeKeyboard(this);
					// The field is cleared after finish is requested, so it is empty if this
					// screen is shown again.
					finish();
					etSearch.setText("");
					break;
				case 1:
					if(searchkey.equals("")){
						showToast("请输入搜索关键字", 400);
						break;
					}
					// The keyword moves to the end of list, so it becomes the newest entry.
					deleterepeat(searchkey,list);
					savesearchkey(list);
					intent.setClass(HomeSearchActivity.this,HomeSearchListActivity.class);
					intent.putExtra("searchkey", searchkey);
					intent.putExtra("searchtitle", searchkey);
					intent.putExtra("searchflag", "0");
					startActivity(intent);
					// Clears the field after launching the results, which also switches the button
					// back to cancel through the text watcher.
					etSearch.setText("");
					break;
				default:
					etSearch.setText("");
					break;
			}
			break;
		case R.id.btndelete:
			etSearch.setText("");
			break;
		}
	}
	@Override
	public void initData() {
	}
	public void savesearchkey(List<String> list){
		// Only the first list.size() entries are rewritten; the count decides how many are read
		// back. list is not trimmed here, so the count can exceed ten, and both loaders then read
		// only the last ten.
		editor.putInt("searchkey_size", list.size());
		for(int i=0;i<list.size();i++){
			editor.putString("searchkey_"+i, list.get(i));
		}
		editor.commit();
	}
	//编辑后的list
	public List<String> deleterepeat(String searchkey,List<String> list){
		// Example: list [a, b, c] with key "b" becomes [a, c, b].
		for(int i =0;i<list.size();i++){
			if(list.get(i).equals(searchkey)){
				list.remove(i);
			}
		}
		list.add(searchkey);
		return list;
	}
	public void getsearchkeylist(){
		listshow.clear();
		sharedpresize = mySharedPreferences.getInt("searchkey_size", 0);
		int count  = sharedpresize;
		// Reads from the newest index down; with a count of 3 it reads entries 2, 1, 0, and with a
		// count of 15 it reads 14 down to 5.
		if(sharedpresize<=10){
			for(int i = 0;i<sharedpresize;i++){
				listshow.add(mySharedPreferences.getString("searchkey_"+(--count), null));
			}
		}else{
			for(int i = 9;i>=0;i--){
				listshow.add(mySharedPreferences.getString("searchkey_"+(--count), null));
			}
		}
		System.out.println("listshow:"+listshow);
	}
	public void initlist(){
		sharedpresize = mySharedPreferences.getInt("searchkey_size", 0);
		int count  = sharedpresize;
		// Keeps stored order oldest first; with a count of 15 it reads entries 5 to 14.
		if(sharedpresize<=10){
			for(int i = 0;i<sharedpresize;i++){
				list.add(mySharedPreferences.getString("searchkey_"+(i), null));
			}
		}else{
			for(int i = 0;i<10;i++){
				list.add(mySharedPreferences.getString("searchkey_"+(count-10+i), null));
			}
		}
		System.out.println("list:"+list);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页搜索");
		MobclickAgent.onResume(this);
		// Clearing the field also resets the right button to cancel through the text watcher.
		etSearch.setText("");
		getsearchkeylist();
		if(sharedpresize!=0){
			nosearchLay.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// Removing the footer before adding it keeps it from being added twice across resumes;
			// the adapter is set again afterwards so the list picks up the footer change.
			listview.removeFooterView(footerView);
			listview.addFooterView(footerView);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			nosearchLay.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			listview.removeFooterView(footerView);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页搜索");
		MobclickAgent.onPause(this);
		
	}
	//搜索历史
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		Intent intent = new Intent();
		intent.setClass(HomeSearchActivity.this, HomeSearchListActivity.class);
		//取得出position对应的item的数据，这里是listshow[position]
		intent.putExtra("searchkey", listshow.get(position));
		intent.putExtra("searchtitle", listshow.get(position));
		intent.putExtra("searchflag", "0");
		startActivity(intent);
	}
	
	//监听输入内容
	private TextWatcher textWatcher = new TextWatcher() {

		 @Override
		 public void onTextChanged(CharSequence s, int start, int before, int count) {
			 // 根据输入切换右侧按钮文字
			 if (s.length()!=0) {
				 RIGHT_SEARCH_FLAG =1;
				 cancletv.setText("搜索");
			 } else {
				 cancletv.setText("取消");
				 RIGHT_SEARCH_FLAG =0;
			 }
		 }

		 @Override
		 public void beforeTextChanged(CharSequence s, int start, int count,
		   int after) {

		 }

		 @Override
		 public void afterTextChanged(Editable s) {

		 }

		};
}
