/*
 * Shows purchase cart items as rows with a logo, title, price, selection mark and either a fixed
 * count or an editable count with plus and minus buttons. The edit box carries its row position as
 * a tag, and the click and text handlers act only when that tag matches, so a recycled row does
 * not write into another item. Counts typed by hand are clamped between the minimum order and
 * stock and stored in the activity's mapVal under the row position, while the buttons write into
 * the model and redraw. Selection taps go to the activity through setViewData, and nDataSetChanged
 * switches edit mode.
 */
package com.drarevio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.data.GskApplication;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.PurchaseGls;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 
 * 采购车Adapter
 */
public class ProcurementCartAdapter extends BaseAdapter {
	private ProcurementCartActivity mContext;
	private List<PurchaseGls> mDataList;
	private LayoutInflater mInflater;
	private ShoppingCartDao dao;
	private boolean showEdit;
    private FinalBitmap fb;
    /**
     * The default sits just above the 480-pixel cutoff; the constructor replaces it with the real
     * screen width before any row is built.
     */
    private int width = 481;
    public ProcurementCartAdapter(ProcurementCartActivity context,List<PurchaseGls> dataList){
		mContext=context;
		mDataList=dataList;
		mInflater=LayoutInflater.from(context);
		dao = new ShoppingCartDao(context);
		//实例化图片加载类
		fb = FinalBitmap.create(mContext);
		
		//获取屏幕宽度
		width = ScreenUtils.getScreenWidth(mContext);
	}
	
	public int getCount() {
		return mDataList.size();
	}

	public PurchaseGls getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final PurchaseGls model  = getItem(position);
		final ViewHolder holder;
		// Holds the model's order value, which is what a rejected plus or minus step writes back
		// into the field.
		final String oldNum = model.getOrder();
		// As in the text watcher, an empty stock caps the count at 100 and an empty minimum order
		// floors it at 0.
		final String maxStock = TextUtils.isEmpty(model.getStock()) ? "100" : model.getStock();
		final String minOrder = TextUtils.isEmpty(model.getOrder()) ? "0" : model.getOrder();
		if(view == null){
			 holder = new ViewHolder();
		     //判断屏幕
			 int layoutId = R.layout.procurement_carts_item;
			 // Screens 480 pixels wide or narrower get the compact layout, e.g. a width of 480
			 // picks procurement_carts_item_min while 720 picks the normal one.
			 if(width<=480){
				 layoutId = R.layout.procurement_carts_item_min;
			 }else{
				 layoutId = R.layout.procurement_carts_item;
			 }
		     view = mInflater.inflate(layoutId,null,false);
			 holder.rl_btnSelect = (RelativeLayout) view.findViewById(R.id.rl_btnSelect);
			 holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			 holder.btnSelect = (Button) view.findViewById(R.id.btnSelect);
			 holder.commodityLogo = (ImageView) view.findViewById(R.id.iv_logo);
			 holder.commodityDep =(TextView) view.findViewById(R.id.tv_dep);
			 holder.commodityNumber =(TextView) view.findViewById(R.id.tv_number);
			 holder.commodityPrice= (TextView) view.findViewById(R.id.tv_price);
			 holder.commodityEeditNumber = (LinearLayout) view.findViewById(R.id.ll_edit_number);
			 holder.commodityPriceEdit = (EditText) view.findViewById(R.id.et_price);
			 holder.btn_jian = (Button) view.findViewById(R.id.iv_jian);
			 holder.btn_add = (Button) view.findViewById(R.id.iv_add);
			 view.setTag(holder);
			 // The add, subtract and text-watcher handlers only act when this tag equals the row
			 // position. A freshly inflated row and a recycled one are both tagged with their current
			 // position.
			 holder.commodityPriceEdit.setTag(position);
		}else{
			holder= (ViewHolder) view.getTag();
			holder.commodityPriceEdit.setTag(position);
		}
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode a row tap does nothing. Otherwise any open BoutiqueMainActivity
				// listed in GskApplication.mList is finished first, so the brand page opened with
				// brandId replaces an earlier one instead of stacking on it.
				if (!showEdit) {
					for (Activity acy : GskApplication.mList) {
						if (acy.getClass() == BoutiqueMainActivity.class) {
							acy.finish();
						}
					}
					String brandId = model.getBrandId();
					Intent mIntent = new Intent(mContext,
							BoutiqueMainActivity.class);
					mIntent.putExtra("brandId", brandId);
					mContext.startActivity(mIntent);
				}
			}
		});
		
	    //增加购买数目
		holder.btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText et = holder.commodityPriceEdit;
				String etv = et.getText().toString();
				// An empty field or a value below the minimum order is first replaced by the model
				// count.
				if(TextUtils.isEmpty(etv) || Long.parseLong(etv)<Long.parseLong(minOrder)){
					et.setText(model.getNum());
				}
				
				if(et.getTag().toString().equals(String.valueOf(position))){ //解决因回收重用可能出现重复
					// Example with stock "10": a field reading 10 steps to 11, exceeds stock,
					// shows the toast and leaves the model count unchanged, while a field reading
					// 9 becomes 10 and is saved. Long.parseLong throws if the field, stock or
					// order text is not a whole decimal number.
					long newNumber = Long.parseLong(et.getText().toString());
					newNumber++;
					if(newNumber >Long.parseLong(maxStock)){
						Toast.makeText(mContext, "库存不足", 2000).show();
						newNumber --;
						et.setText(oldNum);
					}else{
						model.setNum(String.valueOf(newNumber));
					}
				}
				// Redrawing makes getView, in edit mode, rewrite the field from model.getNum(), so
				// the box ends up showing the stored count.
				notifyDataSetChanged();
			}
		});
		//减少购买数目
		holder.btn_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et =holder.commodityPriceEdit;
				String etv = et.getText().toString();
				// An empty field or a value above stock is first replaced by the model count.
				if(TextUtils.isEmpty(etv) || Long.parseLong(etv)>Long.parseLong(maxStock)){
					et.setText(model.getNum());
				}
				if(et.getTag().toString().equals(String.valueOf(position))){ //解决因回收重用可能出现重复
					long newNumber = Long.parseLong(et.getText().toString());
					newNumber--;
					// Example with minimum order "5": a field reading 5 drops to 4, falls below
					// the minimum, shows the toast and keeps the model count, while a field
					// reading 6 becomes 5 and is saved.
					if(newNumber < Long.parseLong(minOrder)){
						newNumber++;
						Toast.makeText(mContext, "不能小于起批量", 2000).show();
						et.setText(oldNum);
					}else{
						model.setNum(String.valueOf(newNumber));
					} 
				}
				notifyDataSetChanged();
			}
		});
		// Both the surrounding area and the button itself pass the item to the activity, which
		// owns the selection state shown through isCommoditySelect below.
		holder.rl_btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.setViewData(model);
			}
		});
		holder.btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.setViewData(model);
			}
		});
		holder.commodityPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Clamps the typed text into the range from minimum order to stock and records the
				// result for this row. With stock "50" and order "5": typing 80 stores "50",
				// typing 3 stores "5", an empty field stores "5" and 20 stores "20".
				String numTemp="";
				String strStock = "";
				if(TextUtils.isEmpty(model.getStock())){
					strStock = "100";
				}else{
					strStock =  model.getStock();
				}
				String strOrder = "";
				if(TextUtils.isEmpty(model.getOrder())){
					strOrder = "0";
				}else{
					strOrder =  model.getOrder();
				}
				if(holder.commodityPriceEdit.getTag().toString().equals(String.valueOf(position))){
					if(holder.commodityPriceEdit.getTag().toString().equals(String.valueOf(position))){
						if(s.length()>0){
							if(Long.parseLong(s.toString())>Long.parseLong(strStock)){
								numTemp = model.getStock();   
							}else if(Long.parseLong(s.toString())<Long.parseLong(strOrder)){
								numTemp = strOrder;
							}else{
								numTemp = s.toString();
							}
						}else{
							numTemp = strOrder;
						}
					}
					// Either branch leaves one entry for this position holding the latest clamped
					// value, overwriting what setMap or an earlier keystroke stored there.
					if(!mContext.mapVal.containsKey(position)){
						mContext.mapVal.put(position, numTemp);
					}else{
						mContext.mapVal.remove(Integer.valueOf(position));
						mContext.mapVal.put(position, numTemp);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//加载网络图片
		String imageUrl = model.getBrandUrl();
		// The loader is configured on every bind: one loading thread, a disk cache in the app's
		// files directory limited to 1024 * 1024 * 10 = 10485760 bytes, and a placeholder shown
		// while loading.
		fb.configBitmapLoadThreadSize(1); // 设置最大线程数
		fb.configDiskCachePath(mContext.getFilesDir().toString()); // 缓存路径地址
		fb.configDiskCacheSize(1024 * 1024 * 10); // 设置缓存大小 10M
		fb.configLoadingImage(R.drawable.mrt_120); //设置默认图片
		// A null or empty URL skips loading and sets the default cart image as the background
		// instead.
		if (imageUrl != null && !"".equals(imageUrl)) {
			fb.display(holder.commodityLogo, imageUrl);
		} else {
			holder.commodityLogo.setBackgroundResource(R.drawable.cgc_mr); // 默认图片
		}
		
		holder.commodityDep.setText(model.getBrandTitle());
		holder.commodityPrice.setText("￥"+model.getBrandPrice());
		// Edit mode swaps the plain count for the edit box; only a field whose tag matches this
		// position has its text reset to the model count.
		if (showEdit) {
			holder.commodityNumber.setVisibility(View.GONE);
			holder.commodityEeditNumber.setVisibility(View.VISIBLE);
			EditText et = holder.commodityPriceEdit;
			et.getTag().toString();
			if(et.getTag().toString().equals(String.valueOf(position))){
				et.setText(model.getNum());
			}
			
		} else {
			holder.commodityNumber.setVisibility(View.VISIBLE);
			holder.commodityEeditNumber.setVisibility(View.GONE);
			holder.commodityNumber.setText(model.getNum());
		}
		
		// The selection icon follows the model flag, which the activity changes through
		// setViewData.
		if(model.isCommoditySelect()){
			holder.btnSelect.setBackgroundResource(R.drawable.cgd_xz_icon);
		}else{
			holder.btnSelect.setBackgroundResource(R.drawable.cgd_wxz_icon);
		}
        return view;
	}
	
	/**
	 * Sets edit mode and redraws the visible rows so each switches between the plain count and the
	 * edit box.
	 */
	public void nDataSetChanged(boolean show){
		if (show) {
			showEdit = true;
			notifyDataSetChanged();
		} else {
			showEdit = false;
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder{
		 private RelativeLayout rl_btnSelect;
		 private RelativeLayout rl_item;
		 private Button btnSelect;
		 private ImageView commodityLogo;
		 private TextView commodityDep; 
		 private TextView commodityNumber;
		 private TextView commodityPrice;
		 private LinearLayout commodityEeditNumber;
		 private EditText commodityPriceEdit;
		 private Button btn_jian;
		 private Button btn_add;
	}
    
	/**
	 * Replaces the list without calling notifyDataSetChanged.
	 */
	public void setmDataList(List<PurchaseGls> mDataList) {
		this.mDataList = mDataList;
	}

	public List<PurchaseGls> getmDataList() {
		return mDataList;
	}
	
	/**
	 * Rebuilds the activity's mapVal from the list, keying each item's count by its index, e.g.
	 * three items give keys 0, 1 and 2; typed edits later overwrite single entries by position.
	 */
	public void setMap(){
		mContext.mapVal.clear();
		List<PurchaseGls> list = getmDataList();
		for(int i=0;i<list.size();i++){
			mContext.mapVal.put(i, list.get(i).getNum());
		}
	}
}
