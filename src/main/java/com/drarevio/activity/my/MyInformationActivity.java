/*
 * Shows the logged-in user's profile, read from the application's shared user info, and lets each
 * row be edited. Row clicks start other screens with distinct request codes, and onActivityResult
 * routes each result back by that code. Text fields are refreshed locally, while an address choice
 * is posted to the server by commit. An avatar goes through camera or gallery, a crop, scaling and
 * a Base64 upload in updateHeadImg. Server replies with statusCode "106" are written back into the
 * application's user info, and mCurrentPhotoFile and adressTextShow carry state from the launching
 * call to the later result callback.
 */
package com.drarevio.activity.my;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginBody;
import com.drarevio.entity.NothingBody;
import com.drarevio.view.CircularImage;
import com.drarevio.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的>修改个人资料
 */
public class MyInformationActivity extends BaseActivity{

	private TextView title_center,username,contactName,phoneNum,fixedlineNum,companyName,companyAdress,industryfocused;//标题，用户名，联系人，手机号，座机号，公司名，公司地址，行业关注
	private RelativeLayout infoimgLay,contactLay,phoneLay,fixedlineLay,companyAdressLay,industryfocusedLay;//头像，联系人，手机号，座机号，公司地址，行业关注模块
	private CircularImage infoheadimg;//头像
	/**
	 * Resolved once, when the class loads, from the external storage root; getPicFromCapture
	 * creates it on demand before writing a photo into it.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "GSK");//File的相册文件夹
	/**
	 * Set by getPicFromCapture before the camera starts and read again in onActivityResult case 0,
	 * so it must survive until the camera returns.
	 */
	private File mCurrentPhotoFile;// File的照片文件
	private FinalBitmap fb;//加载头像
	private SelectPicPopupWindow menuWindow; //选择照片框
	private GskApplication application;
	private GskApplication mApplication;
	/**
	 * Filled from the commit reply; only its status code is read.
	 */
	private NothingBody adressbody;//提交后返回值
	/**
	 * Written in onActivityResult case 3000 just before commit runs, and read later in commit's
	 * success callback to update the stored address and the label.
	 */
	private String adressTextShow;//提交数据中的显示文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_main);
		// Every field shown below is read from this application object's user info, so it must be
		// set before initView.
		mApplication = (GskApplication) getApplication();
		fb = FinalBitmap.create(this);
		initView();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initView() {
		// 头布局
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("我的资料");
		
		username = (TextView) findViewById(R.id.username);
		username.setText(mApplication.getUserInfo().getUserName());
		
		contactName= (TextView) findViewById(R.id.contactName);
		contactName.setText(mApplication.getUserInfo().getContact());
		
		phoneNum= (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(mApplication.getUserInfo().getPhone());
		
		fixedlineNum= (TextView) findViewById(R.id.fixedlineNum);
		fixedlineNum.setText(mApplication.getUserInfo().getTel());
		
		companyAdress= (TextView) findViewById(R.id.companyAdress);
		String address = mApplication.getUserInfo().getAddress();
		
		// Narrow screens get shorter labels: below 500 px, a 20-character address shows its first
		// 11 characters plus "...". Wider screens allow 16 characters for the address and 18 for
		// the company name.
		if ((ScreenUtils.getScreenWidth(this)) < 500) {
			if (address != null && address.length() > 11) {
				companyAdress.setText(address.substring(0, 11) + "...");
			} else {
				companyAdress.setText(mApplication.getUserInfo().getAddress());
			}
			companyName= (TextView) findViewById(R.id.companyName);
			String str = mApplication.getUserInfo().getCompany();
			if (str!=null && str.length()>11) {
				str=str.substring(0, 11)+ "...";
			}
			companyName.setText(str);
		}else{
			if (address != null && address.length() > 16) {
				companyAdress.setText(address.substring(0, 16) + "...");
			} else {
				companyAdress.setText(mApplication.getUserInfo().getAddress());
			}
			companyName= (TextView) findViewById(R.id.companyName);
			String str = mApplication.getUserInfo().getCompany();
			if (str!=null && str.length()>18) {
				str=str.substring(0, 18)+ "...";
			}
			companyName.setText(str);
		}
		
		industryfocused = (TextView) findViewById(R.id.industryfocused);  
		
		// An industry type of "9" shows a prompt instead of industry names; any other value is a
		// comma-separated code list turned into names by setIndustryfocused.
		if("9".equals(mApplication.getUserInfo().getIndustryType())){
			industryfocused.setTextColor(getResources().getColor(R.color.fons_read));//字体颜色
			industryfocused.setText("完善关注行业,获取更多商机");			
		}else{
			industryfocused.setTextColor(getResources().getColor(R.color.number_font));//字体颜色	
			
			String s = mApplication.getUserInfo().getIndustryType();
			setIndustryfocused(s);
		}
		
		infoimgLay= (RelativeLayout) findViewById(R.id.infoimgLay);
        contactLay= (RelativeLayout) findViewById(R.id.contactLay);
        phoneLay= (RelativeLayout) findViewById(R.id.phoneLay);
        fixedlineLay= (RelativeLayout) findViewById(R.id.fixedlineLay);
        companyAdressLay= (RelativeLayout) findViewById(R.id.companyAdressLay);
        industryfocusedLay= (RelativeLayout) findViewById(R.id.industryfocusedLay);
		infoheadimg = (CircularImage) findViewById(R.id.infoheadimg);
		// 设置内存缓存大小
		fb.configMemoryCacheSize(0);
		// 清除缓存
		fb.clearCache();
		// 清除硬盘缓存
		fb.clearDiskCache();
		// 显示图片
		fb.display(infoheadimg, mApplication.getUserInfo().getHead());
		mApplication.getUserInfo().getHead();
		// All rows share this activity's onClick, which tells them apart by view id.
		infoimgLay.setOnClickListener(this);
        contactLay.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        fixedlineLay.setOnClickListener(this);
        companyAdressLay.setOnClickListener(this);
        industryfocusedLay.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// Each editor screen gets its own request code, and onActivityResult uses that code to
		// decide which label to update. pagetype "0", "1" and "2" select contact, mobile and
		// landline input, and the current text is passed as "content".
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.phoneLay:
			intent.setClass(this, MyCommonInputActivity.class);
			intent.putExtra("pagetype", "1");
			intent.putExtra("content", phoneNum.getText().toString());
			startActivityForResult(intent, 2000);
			break;
		case R.id.infoimgLay:
			showImageUI();
			break;
		case R.id.contactLay:
			intent.setClass(this, MyCommonInputActivity.class);
			intent.putExtra("pagetype", "0");
			intent.putExtra("content", contactName.getText().toString());
			startActivityForResult(intent, 1000);
			break;
		case R.id.fixedlineLay:
			intent.setClass(this, MyCommonInputActivity.class);
			intent.putExtra("pagetype", "2");
			intent.putExtra("content", fixedlineNum.getText().toString());
			startActivityForResult(intent, 4000);
			break;
		case R.id.companyAdressLay:
			// The address picker takes no extras; its reply is handled under request code 3000,
			// which also requires result code 3000.
			intent.setClass(this, ProvinceActivity.class);
			startActivityForResult(intent, 3000);
			break;
		case R.id.industryfocusedLay:
			intent.setClass(this, IndustryConcernsActivity.class);
			intent.putExtra("industryType", mApplication.getUserInfo().getIndustryType());
			startActivityForResult(intent, 5000);
			break;
		}
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every editor returns its value as the Intent's data URI, so the URI's string form is the
		// value; msg stays empty when there is no data and the label is left as it was.
		String msg = "";
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			msg = uri.toString();

		}

		switch (requestCode) {

		// Request 1 is the result of both the gallery pick and the crop after a camera shot. With
		// a URI, the full image is loaded and scaled to 250x250; without one, the bitmap comes
		// from the "data" extra that "return-data" asked for.
		case 1:

			try {
				Bundle extras = data.getExtras();
				Bitmap bitmap = null;
				Uri originalUri = data.getData();
				if (originalUri != null) {
					ContentResolver resolver = getContentResolver();
					Bitmap bit = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					System.out
							.println("706-------------camera------" + column_index);
					cursor.moveToFirst();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					String img_path = column_index < 0 ? null : cursor.getString(column_index);
					bitmap = scaleImg(bit, 250, 250);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
				} else {
					bitmap = (Bitmap) extras.get("data");
				}

				// Any exception on the way is printed and swallowed, so a failed pick leaves the
				// current avatar unchanged.
				updateHeadImg(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0:
			// Only the camera result is checked against RESULT_OK, since a cancelled shot leaves
			// no file to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				// The crop result comes back as request 1, so the photo ends in the same branch as
				// a gallery pick.
				doCropPhoto(mCurrentPhotoFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1000:
			if (!msg.equals("")) {
				contactName.setText(msg);
			}
			break;
		case 2000:
			if (!msg.equals("")) {
				phoneNum.setText(msg);
			}
			break;
		case 3000:
			// The reply is "<display text>#<a>%<b>%<id>": the part before '#' is kept for display
			// and the third '%' field after it is sent as the address id. For "X#a%b%c",
			// adressTextShow is "X" and commit gets "c".
			if (!msg.equals("") && resultCode == 3000) {
				int start = msg.indexOf("#");
				adressTextShow = msg.substring(0, start);
				commit(msg.substring(start + 1, msg.length()).split("%")[2]);
			
			}
			break;
		case 4000:
			if (!msg.equals("")) {
				fixedlineNum.setText(msg);
			}
			break;
		case 5000:
			if (!msg.equals("")) {
				
			// "9" restores the prompt. Otherwise the label is redrawn from the industry type held
			// in the application's user info, not from msg.
			if("9".equals(msg)){
				  industryfocused.setTextColor(getResources().getColor(R.color.fons_read));//字体颜色
				  industryfocused.setText("完善关注行业,获取更多商机");			
				}else{
					industryfocused.setTextColor(getResources().getColor(R.color.number_font));//字体颜色
					
				String s = mApplication.getUserInfo().getIndustryType();
				setIndustryfocused(s);
			
				}
			}
			break;

		}

	}

	private void updateHeadImg(Bitmap bitmap) {
		String result = null;
		if (bitmap != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is encoded at full JPEG quality and then Base64 text, which is posted
				// as userImg together with userId.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			AjaxParams params = new AjaxParams();
			params.put("userImg", result);
			params.put("userId", mApplication.getUserInfo().getUserId());
			FinalHttp fh = new FinalHttp();
			// Timeout is 5000 ms; a failure shows a toast and closes the progress dialog that
			// onStart opened.
			fh.configTimeout(5000);// 设置请求时间
			fh.post("https://www.shop.example/api/mobile/users.php?act=upload_img", params, new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showToast("服务器异常", 2000);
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
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(data);
								// On "106", the returned head URL is stored in the shared user
								// info and the local bitmap is shown at once without reloading it.
								// The finally block closes the dialog whatever the reply.
								if ("106".equals(jsonObject.getString("statusCode"))) {
									LoginBody loginBody = mApplication.getUserInfo();
									loginBody.setHead(jsonObject.getString("head"));
									mApplication.setUserInfo(loginBody);
									infoheadimg.setImageBitmap(bitmap);
								} else {
									showToast("服务器异常", 2000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								closeProgressDialog();
							}
						}
					});

		}

	}

	/**
	 * 拍照获取照片
	 */
	private void getPicFromCapture() {
		// Does nothing when external storage is not mounted, so no camera is started.
		if (sdCardIsAvailable()) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			// The name comes from getPhotoFileName and is based on the current time to the second.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName("jpg"));// 给新照的照片文件命名
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动拍照程序
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);// 告诉拍照的程序，照片存储路径
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 跳转相册选取照片
	 */
	private void getPicFromContent() {
		// Asks the picker to crop to a 1:1, 200x200 image and to return it inline; the reply
		// arrives as request 1.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * 裁剪照片并加载到头像 步骤 1.调用系统裁剪照片程序 2.传入照片路径
	 */
	protected void doCropPhoto(File f) {
		// Reuses request code 1 so the cropped image is handled by the same code path as a gallery
		// pick.
		Intent intent = getCropImageIntent(Uri.fromFile(f));
		startActivityForResult(intent, 1);
	}

	/**
	 * 照片裁剪部分
	 * 
	 * @param photoUri
	 * @return
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public static boolean sdCardIsAvailable() {
		// True only for the MEDIA_MOUNTED state; read-only or missing storage counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName(String pictureFormat) {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name has the form IMG_yyyyMMdd_HHmmss followed by
		// "." and the given extension, for example ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + "." + pictureFormat;
	}

	public void showImageUI() {
		// The popup reports its buttons through the click listener below.
		menuWindow = new SelectPicPopupWindow(this, click);
		menuWindow.showAtLocation((View) findViewById(R.id.infoimgLay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 点击添加照片按钮响应事件
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_take_photo:
				// The popup is dismissed before the camera or gallery starts.
				menuWindow.dismiss();
				getPicFromCapture();
				break;
			case R.id.btn_pick_photo:
				menuWindow.dismiss();
				getPicFromContent();
				break;
			default:
				break;
			}
		}

	};

	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) { 
		// 获得图片的宽，高 
		int width = bm.getWidth(); 
		int height = bm.getHeight(); 
		// 计算缩放比例 
		float scaleWidth = ((float) newWidth) / width; 
		float scaleHeight = ((float) newHeight) / height; 
		// 取得想要缩放的matrix参数 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scaleWidth, scaleHeight); 
		// 得到新的图片 
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
		}
	
	
	//提交修改联系人资料
    public void commit(String addressId) {
        // Only the user id and the chosen address id are sent; the display text stays local until
        // the server answers.
        AjaxParams params = new AjaxParams();
        params.put("userId", mApplication.getUserInfo().getUserId());
        params.put("addressId", addressId);
       
        FinalHttp fh = new FinalHttp();
        fh.post("https://www.shop.example/api/mobile/users.php?act=updateInfo", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                
                closeProgressDialog();
                Toast.makeText(MyInformationActivity.this, "服务器异常", 400).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null,"提交中……");
                
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String data = t.toString();
                JSONObject jsonObject;
                try {
                	jsonObject= new JSONObject(data);
                	if(!jsonObject.equals("null")){
                    	
                		adressbody = JsonUtil.json2Bean(t.toString(), NothingBody.class);
                		 // On "106", the address display text kept from onActivityResult is saved
                		 // into the shared user info and shown cut to 15 characters plus "...". A
                		 // JSONException returns early, but finally still closes the dialog.
                		 if (adressbody.getStatusCode().equals("106")) {
                             showToast("修改资料成功", 400);
                             //修改显示信息
                             LoginBody loginBody= mApplication.getUserInfo();     	            
                             loginBody.setAddress(adressTextShow);       	            
                	         mApplication.setUserInfo(loginBody);
                             if (adressTextShow != null && adressTextShow.length() > 15) {
                 				companyAdress.setText(adressTextShow.substring(0, 15) + "...");
                 			} else {
                 				companyAdress.setText(adressTextShow);
                 			}
                             //信息显示修改结束
                         }
                	}

                   
                } catch (JSONException e) {
                    return;
                }finally{
                	closeProgressDialog();
                }
            }
        });
    }

	
	//设置选择了关注行业的中文
    public void setIndustryfocused(String s) {
		// 通过逗号分割，获取数组元素
		String[] temp = null;
		// 需要显示的文字
		String industryfocusedshow = "";
		// s holds comma-separated codes, and each one is turned into a name and joined with "、":
		// "1,3" becomes "农副产品、家居办公". Only one to three codes are handled by the switch.
		temp= s.split("\\,");
		
		//按行业个数拼接显示文字
		switch(temp.length){
		  case 1:
			  industryfocusedshow=industryfocusedtextback(temp[0]);
			  break;
		  case 2:
			  industryfocusedshow= industryfocusedtextback(temp[0])+"、"+ industryfocusedtextback(temp[1]);
			  break;
		  case 3:
			  industryfocusedshow= industryfocusedtextback(temp[0])+"、"+ industryfocusedtextback(temp[1])+"、"+ industryfocusedtextback(temp[2]);
			  break;
		}	
		//如果超过2个行业且屏幕较窄，则调整文字字号
		if ((temp.length>2) && (ScreenUtils.getScreenWidth(this) < 720)) {
			// With three industries on a screen narrower than 720 px, the size is width/35 by
			// integer division, so 700 px gives 20.
			industryfocused.setTextSize(ScreenUtils.getScreenWidth(this)/35);
		}
		
		industryfocused.setText(industryfocusedshow);
			
	}
   //将关注行业改为中文
    public String industryfocusedtextback(String s) {
		// Codes "1" to "8" map to names; any other code yields an empty string.
		String back= "";
     if(s.equals("1")){
			back = "农副产品";
		}else if(s.equals("2")){
			back = "食品工业";
		}else if(s.equals("3")){
			back = "家居办公";
		}else if(s.equals("4")){
			back = "服装服饰";
		}else if(s.equals("5")){
			back = "建材装饰";
		}else if(s.equals("6")){
			back = "机电设备";
		}else if(s.equals("7")){
			back = "汽摩配件";
		}else if(s.equals("8")){
			back = "金属矿产";
		}
		return back;
		
	}	

     @Override 
   	protected void onStop() {
    	// Closes any progress dialog left open by a request still running when the screen stops.
    	closeProgressDialog();
   		super.onStop();
   	}

   	@Override
   	public void onResume() {
   		super.onResume();
   		// Page tracking starts here and is ended under the same page name in onPause, so the two
   		// calls must stay paired.
   		MobclickAgent.onPageStart("个人资料");
   		MobclickAgent.onResume(this);
   	}

   	@Override
   	public void onPause() {
   		super.onPause();
   		MobclickAgent.onPageEnd("个人资料");
   		MobclickAgent.onPause(this);
   	}
}
