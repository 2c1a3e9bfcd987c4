/*
 * Lets the user choose a zan or bishi rating, write a comment of up to 80 characters, and post
 * both to the server. The two icons call change, which records the choice in flag and swaps their
 * drawables. The submit button calls initData, which sends the request and closes the screen on a
 * success status.
 */
package com.drarevio.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.NothingBody;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务评价
 * 
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView zan;//赞
	private ImageView bishi;//鄙视
	private TextView title_center;//标题
	private EditText edit;//输入框
	private Button submitbtn;//提交
	private int flag = 0;//1表示鄙视 0表示赞
	private NothingBody body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_main);
		initView();
	}
	
	@Override
	public void initView(){
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("服务评价");
		edit = (EditText)findViewById(R.id.edit);
		zan = (ImageView) findViewById(R.id.zan);
		bishi = (ImageView) findViewById(R.id.bishi);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		
		zan.setOnClickListener(this);
		bishi.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
	}
	
	/**
	 * Reads flag and the trimmed text at the moment of the tap; mApplication is inherited, since
	 * this class does not declare it.
	 */
	public void initData(){
		AjaxParams params = new AjaxParams();
		params.put("userId", mApplication.getUserInfo().getUserId());
		// type is sent as the text "0" for zan or "1" for bishi.
		params.put("type", flag+"");
		params.put("content", edit.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobile/users.php?act=evaluation", params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				Toast.makeText(EvaluateActivity.this, "服务器异常", 400).show();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null,"");
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String data = t.toString();
				
				try{
					// A non-JSON body throws JSONException, which is caught with no message; the
					// finally block still closes the dialog.
					if(!new JSONObject(data).equals("null")){
						body = JsonUtil.json2Bean(t.toString(), NothingBody.class);
						// Only status "106" shows the success toast and closes the screen; any
						// other status leaves the screen open with no message.
						if(body.getStatusCode().equals("106")){
                            Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            finish();
						}
					}
				}catch(JSONException e){
					
				}finally{
					closeProgressDialog();
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.zan:{
				change(0);
			}
			break;
			case R.id.bishi:{
				change(1);
			}
			break;
			case R.id.submitbtn:{
				// Counts the untrimmed text, so an empty comment is still sent, while 81 or more
				// characters do nothing, not even show a toast.
				if(edit.getText().toString().length()<=80){
					initData();
				}
			}
			break;
		}
		
	}
	
	public void change(int i){
		flag=i;
		// Each case sets the drawables of both icons; values other than 0 or 1 change flag but
		// leave the icons as they are.
		switch (i) {
		case 0:
			zan.setBackgroundResource(R.drawable.s_helpme_zambia_icon_nor);
			bishi.setBackgroundResource(R.drawable.s_helpme_look_down_icon);
			break;
		case 1:
			zan.setBackgroundResource(R.drawable.s_helpme_zambia_icon);
			bishi.setBackgroundResource(R.drawable.s_helpme_look_down_icon_nor);
			break;
		}
	}
	
}
