/*
 * Full-width dialog for choosing how many units of one commodity to order. The constructor stores
 * the context, first image URL and commodity details and creates the FinalBitmap loader. onCreate
 * then binds the views and calls initDot to fill up to three price tiers. It also shows the title
 * and image and wires the buttons. The down and up buttons step countint, which never drops below
 * 1. The confirm button calls the callback passed to setClicklistener, and callers read the chosen
 * count through getEditText.
 */
package com.drarevio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.CommodityDetails;

import net.tsz.afinal.FinalBitmap;

public class AddOrderDialog extends Dialog implements android.view.View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById here or in initDot, or they return null.
		this.setContentView(R.layout.addorder_dialog_new);
		bglayout = (RelativeLayout) findViewById(R.id.bglayout);
		img = (ImageView) findViewById(R.id.bigimg);
	    title =(TextView) findViewById(R.id.thetitle);
		positiveButton = (Button) findViewById(R.id.positiveButton);
		down = (Button) findViewById(R.id.downbtn);
		up = (Button) findViewById(R.id.upbtn);
		// initDot needs mCommodityDetails, which the constructor has already stored.
		initDot();
		
		// Confirm uses its own inner listener, while down and up are handled by this dialog's
		// onClick.
		positiveButton.setOnClickListener(new clickListener());
		down.setOnClickListener(this);
		up.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.ordercount);
		// Shows the starting count, 1 unless countint was changed before onCreate.
		editText.setText(countint+"");
		
		title.setText(mCommodityDetails.getBrandTitle());
		// The placeholder is set before display so it appears while the image loads.
		fb.configLoadingImage(R.drawable.mrt_280_192);
		fb.display(img, firstpicurl);
		
		//设置对话框宽度为屏幕宽度
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Multiplying by 1 keeps the full screen width in pixels, so the dialog spans the screen.
		lp.width = d.widthPixels * 1;
		dialogWindow.setAttributes(lp);
	}


	
	private Context context;
	private String firstpicurl;
	private FinalBitmap fb;
	private RelativeLayout bglayout,topPriceLay;
	private ImageView img;
	private TextView title,topprice1,topprice2,topprice3,topcount1,topcount2,topcount3;
	private LinearLayout topdot1,topdot2,topdot3;
	
    private Button positiveButton;
    private Button down,up;
    private EditText editText;
    private ClickListenerInterface clickListenerInterface;
    private CommodityDetails mCommodityDetails;
    /**
     * Current quantity. Only the down and up buttons change it; text typed into editText is not
     * read back into this field.
     */
    private int countint = 1;
    
    public interface ClickListenerInterface {
        public void doOk();
    }
    
    public AddOrderDialog(Context context,  int theme,String firstpicurl
			,CommodityDetails mCommodityDetails) {
		super(context, theme);
		this.context = context;
		this.firstpicurl = firstpicurl;
		this.mCommodityDetails = mCommodityDetails;
		// 初始化FInalBitmap模块
		fb = FinalBitmap.create(context);
	}



	/**
	 * Returned as a plain View, so callers cast it to read the count; it is null until onCreate
	 * has run.
	 */
	public View getEditText(){
    	return editText;
    }
    public View getTitleTextView(){
    	return title;
    }
    public View getImageView(){
    	return img;
    }

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
	private class clickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.positiveButton:
				// doOk is called without a null check, so setClicklistener must be called before
				// the button can be tapped.
				clickListenerInterface.doOk();
				break;
				
			default:
				break;
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downbtn:
			// Lower bound of 1: at 2 a tap gives 1, and at 1 the tap does nothing.
			if(countint==1)return;
			
			countint--;
			editText.setText(countint+"");
			break;
		case R.id.upbtn:
			// No upper bound is enforced, for example against stock.
			countint++;
			editText.setText(countint+"");
			break;

		default:
			break;
		}
	}
	
	public void initDot(){
		topPriceLay = (RelativeLayout) findViewById(R.id.topPriceLay);
		topdot1 = (LinearLayout) findViewById(R.id.topdot1);
		topdot2 = (LinearLayout) findViewById(R.id.topdot2);
		topdot3 = (LinearLayout) findViewById(R.id.topdot3);
		topprice1 = (TextView) findViewById(R.id.topprice1);
		topprice2 = (TextView) findViewById(R.id.topprice2);
		topprice3 = (TextView) findViewById(R.id.topprice3);
		topcount1 = (TextView) findViewById(R.id.topcount1);
		topcount2 = (TextView) findViewById(R.id.topcount2);
		topcount3 = (TextView) findViewById(R.id.topcount3);
		// Fewer than two tiers: only the first slot is filled. getPriceSection must hold at least
		// one entry, or get(0) throws.
		if(mCommodityDetails.getPriceSection().size()<2){
			topprice1.setText("￥"+mCommodityDetails.getPriceSection().get(0).getPrice());
			// Only the first tier's count gets the unit and the minimum-order suffix; the other
			// slots show the bare number.
			topcount1.setText(mCommodityDetails.getPriceSection().get(0).getNumber()+mCommodityDetails.getUnit()+"起邮");
		}else if(mCommodityDetails.getPriceSection().size()<3){
			topdot2.setVisibility(View.GONE);
			topprice1.setText("￥"+mCommodityDetails.getPriceSection().get(0).getPrice());
			topprice3.setText("￥"+mCommodityDetails.getPriceSection().get(1).getPrice());
			topcount1.setText(mCommodityDetails.getPriceSection().get(0).getNumber()+mCommodityDetails.getUnit()+"起邮");
			topcount3.setText(mCommodityDetails.getPriceSection().get(1).getNumber());
		}else{
			topprice1.setText("￥"+mCommodityDetails.getPriceSection().get(0).getPrice());
			topprice2.setText("￥"+mCommodityDetails.getPriceSection().get(1).getPrice());
			topprice3.setText("￥"+mCommodityDetails.getPriceSection().get(2).getPrice());
			topcount1.setText(mCommodityDetails.getPriceSection().get(0).getNumber()+mCommodityDetails.getUnit()+"起邮");
			topcount2.setText(mCommodityDetails.getPriceSection().get(1).getNumber());
			topcount3.setText(mCommodityDetails.getPriceSection().get(2).getNumber());
		}
		
	}
    
}
