/*
 * Renders a customer's orders, one row per OrderEntity, showing the order code, the time and an
 * amount whose label and source field depend on the order status and pay type. A row shows either
 * a single product with its title, quantity and unit price, or up to three product thumbnails plus
 * a product count. Pay and tracking buttons are shown according to status, and their click
 * listeners open the Alipay payment screen or the order tracking screen for that row's order code.
 * The list is supplied through setOrderList after construction.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.activity.order.OrderTrackingActivity;
import com.drarevio.activity.procurement.AlipayActivity;
import com.drarevio.entity.OrderEntity;
import com.drarevio.entity.OrderItemEntity;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderAdapter extends BaseAdapter {

	/**
	 * This list is null until setOrderList is called, and getCount calls size on it, so it must be
	 * set before the adapter is attached to a list.
	 */
	private List<OrderEntity> orderList;
	private LayoutInflater inflater;
	
	private Context ac;

	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	
	public List<OrderEntity> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderEntity> orderList) {
		this.orderList = orderList;
	}
	public OrderAdapter(Context context , SlidingDeleteSlideView.OnSlideListener onSlideListener) {
		this.ac = context;
		inflater = LayoutInflater.from(context);
		this.onSlideListener=onSlideListener;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = inflater.inflate(R.layout.order_item, null);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// These lookups run on every call, for new and reused rows alike, so the holder always
		// points at the current row's views.
		holder.order_number_text = (TextView)convertView.findViewById(R.id.order_number_text);			
		holder.amount_text = (TextView)convertView.findViewById(R.id.amount_text);	
		holder.order_time_text = (TextView)convertView.findViewById(R.id.order_time_text);	
		holder.order_title_text = (TextView)convertView.findViewById(R.id.order_title_text);	
		holder.count_text = (TextView)convertView.findViewById(R.id.count_text);
		holder.unit_price_text = (TextView)convertView.findViewById(R.id.unit_price_text);
		holder.order_state_text = (TextView)convertView.findViewById(R.id.order_state_text);
		holder.percentage_text = (TextView)convertView.findViewById(R.id.percentage_text);
		holder.order_tracking_btn = (Button)convertView.findViewById(R.id.order_tracking_btn);
		holder.pay_btn = (Button)convertView.findViewById(R.id.pay_btn);
		holder.one_product_layout = (RelativeLayout)convertView.findViewById(R.id.one_product_layout);
		holder.products_layout = (RelativeLayout)convertView.findViewById(R.id.products_layout);
		holder.product_image_layout = (LinearLayout)convertView.findViewById(R.id.product_image_layout);
		holder.order_imageView = (ImageView)convertView.findViewById(R.id.order_imageView);
		holder.product_number_text = (TextView)convertView.findViewById(R.id.product_number_text);
		// textView3 is the label in front of the amount.
		holder.textView3 = (TextView)convertView.findViewById(R.id.textView3);
		// The three thumbnail views of the multi-product layout are looked up directly rather than
		// kept in the holder.
		ImageView order_image = (ImageView)convertView.findViewById(R.id.order_image);
		ImageView order_image1 = (ImageView)convertView.findViewById(R.id.order_image1);
		ImageView order_image2 = (ImageView)convertView.findViewById(R.id.order_image2);
		
		OrderEntity orderEntity = orderList.get(position);
		
		holder.order_number_text.setText(orderEntity.getOrderCode());
		holder.amount_text.setText(orderEntity.getOrderPrice());
		holder.order_time_text.setText(orderEntity.getOrderTime());
		
		// Fewer than two products selects the single-product layout; the loop runs at most once
		// and binds the image, title, quantity and unit price of the only item.
		if (orderEntity.getBrandDetail().size()<2) {
			holder.one_product_layout.setVisibility(View.VISIBLE);
			holder.products_layout.setVisibility(View.GONE);
			for (int i = 0; i < orderEntity.getBrandDetail().size(); i++) {
				OrderItemEntity orderItemEntity = orderEntity.getBrandDetail().get(i);
				FinalBitmap fb = FinalBitmap.create(this.ac);
				fb.display(holder.order_imageView,orderItemEntity.getBrandUrl());
				
				holder.order_title_text.setText(orderItemEntity.getBrandTitle());
				holder.count_text.setText("订单数量*"+orderItemEntity.getBrandNum());
				holder.unit_price_text.setText("￥"+orderItemEntity.getBrandPrice());
			}
			
		}else {
			holder.one_product_layout.setVisibility(View.GONE);
			holder.products_layout.setVisibility(View.VISIBLE);
			
			// The count includes every product even though at most three thumbnails are drawn, so
			// 5 products show a count of 5 and the first three images.
			holder.product_number_text.setText("共"+orderEntity.getBrandDetail().size()+"种商品");
			// Exactly two products fill the first two thumbnails and hide the third; three or more
			// show the first three.
			if (orderEntity.getBrandDetail().size()<3) {
				
				OrderItemEntity orderItemEntity = orderEntity.getBrandDetail().get(0);
				OrderItemEntity orderItemEntity2 = orderEntity.getBrandDetail().get(1);
				
				order_image2.setVisibility(View.GONE);
				
				FinalBitmap fb = FinalBitmap.create(this.ac);
				fb.display(order_image,orderItemEntity.getBrandUrl());
				fb.display(order_image1,orderItemEntity2.getBrandUrl());
			}else {
				
				OrderItemEntity orderItemEntity = orderEntity.getBrandDetail().get(0);
				OrderItemEntity orderItemEntity1 = orderEntity.getBrandDetail().get(1);
				OrderItemEntity orderItemEntity2 = orderEntity.getBrandDetail().get(2);
				// Made visible again because a recycled row may have hidden it for a two-product
				// order.
				order_image2.setVisibility(View.VISIBLE);

				
				FinalBitmap fb = FinalBitmap.create(this.ac);
				fb.display(order_image,orderItemEntity.getBrandUrl());
				fb.display(order_image1,orderItemEntity1.getBrandUrl());
				fb.display(order_image2,orderItemEntity2.getBrandUrl());
			}
			
		}
		
		// The amount label and the percentage tag are reset before the status branches, because
		// only some branches change them and a recycled row could still carry another order's
		// label.
		holder.textView3.setText("订单金额：");
		holder.percentage_text.setVisibility(View.GONE);
		// Status 1 hides both buttons. Pay type 1 keeps the full order price, while pay type 2
		// switches to the deposit price, relabels the amount and shows the deposit tag; any other
		// pay type leaves the order price set above.
		if (orderEntity.getOrderStatus().equals("1")) {
			holder.order_tracking_btn.setVisibility(View.GONE);
			holder.pay_btn.setVisibility(View.GONE);
			holder.order_state_text.setText("待付款");
			
			if (orderEntity.getPayType().equals("1")) {
				holder.amount_text.setText(orderEntity.getOrderPrice());
				holder.percentage_text.setVisibility(View.GONE);
			}else if (orderEntity.getPayType().equals("2")) {
				// For pay type 2 this overrides the state text set just above.
				holder.order_state_text.setText("订金支付");
				holder.amount_text.setText(orderEntity.getDepositPrice());
				holder.percentage_text.setVisibility(View.VISIBLE);
				holder.textView3.setText("订金金额：");
				holder.percentage_text.setText("订金");
			}
		}else if (orderEntity.getOrderStatus().equals("2")) {
			holder.percentage_text.setVisibility(View.VISIBLE);

			holder.order_tracking_btn.setVisibility(View.GONE);
			holder.pay_btn.setVisibility(View.VISIBLE);
			holder.textView3.setText("支付订金：");
			holder.amount_text.setText(orderEntity.getPayPrice());
			holder.percentage_text.setText("订金");
			holder.order_state_text.setText("订金支付");
			
		}else if (orderEntity.getOrderStatus().equals("3")) {
			holder.percentage_text.setVisibility(View.GONE);
			holder.order_tracking_btn.setVisibility(View.VISIBLE);
			holder.pay_btn.setVisibility(View.GONE);
			if (orderEntity.getPayType().equals("1")) {
				holder.textView3.setText("已付金额：");
				holder.order_state_text.setText("全额支付");
				holder.amount_text.setText(orderEntity.getPayPrice());
			}else if (orderEntity.getPayType().equals("2")) {
				holder.textView3.setText("订单金额：");
				holder.order_state_text.setText("定金支付");
				holder.amount_text.setText(orderEntity.getDepositPrice());
			}else if (orderEntity.getPayType().equals("3")) {
				holder.textView3.setText("订单金额：");
				holder.order_state_text.setText("货到付款");
				holder.order_tracking_btn.setVisibility(View.GONE);
				holder.amount_text.setText(orderEntity.getOrderPrice());
			}
		}else if (orderEntity.getOrderStatus().equals("4")) {
			holder.textView3.setText("已付金额：");
			holder.order_state_text.setText("未发货");
			holder.amount_text.setText(orderEntity.getPayPrice());
			holder.order_tracking_btn.setVisibility(View.VISIBLE);
			holder.pay_btn.setVisibility(View.GONE);
		}else if (orderEntity.getOrderStatus().equals("5")) {
			holder.textView3.setText("已付金额：");
			holder.order_state_text.setText("已发货");
			holder.amount_text.setText(orderEntity.getPayPrice());
			holder.order_tracking_btn.setVisibility(View.VISIBLE);
			holder.pay_btn.setVisibility(View.GONE);
		}else {
			holder.textView3.setText("已付金额：");
			holder.order_state_text.setText("已收货");
			holder.amount_text.setText(orderEntity.getPayPrice());
			holder.order_tracking_btn.setVisibility(View.VISIBLE);
			holder.pay_btn.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind so that a recycled row's buttons act on the order
		// now shown, not the one bound before.
		holder.pay_btn.setOnClickListener(new payClick(position, orderEntity));
		holder.order_tracking_btn.setOnClickListener(new orderTrackingClick(position, orderEntity));
	return convertView;
	}
	
	private static class ViewHolder{	
		private TextView order_number_text;
		private TextView amount_text;
		private TextView order_time_text;
		private TextView order_title_text;
		private TextView count_text;
		private TextView unit_price_text;
		
		private TextView order_state_text;
		private TextView percentage_text;
		
		private Button order_tracking_btn;
		private Button pay_btn;
		
		private RelativeLayout one_product_layout;
		private RelativeLayout products_layout;
		
		private LinearLayout product_image_layout;
		
		private ImageView order_imageView;
		private TextView product_number_text;
		private TextView textView3;
	}
	
	class payClick implements View.OnClickListener {
		private int position;
		private OrderEntity orderEntity;
		public payClick(int position, OrderEntity orderEntity) {
			this.position = position;
			this.orderEntity = orderEntity;
		}
		@Override
		public void onClick(View v) {
			// Sends the order code, pay type and status as extras to AlipayActivity, started from
			// the adapter's context.
			Intent intent = new Intent(ac,  AlipayActivity.class);
			intent.putExtra("orderCode", orderEntity.getOrderCode());
			intent.putExtra("payType", orderEntity.getPayType());
			intent.putExtra("orderStatus", orderEntity.getOrderStatus());
			ac.startActivity(intent);
		}
	}
	
	class orderTrackingClick implements View.OnClickListener {
		private int position;
		private OrderEntity orderEntity;
		public orderTrackingClick(int position, OrderEntity orderEntity) {
			this.position = position;
			this.orderEntity = orderEntity;
		}
		@Override
		public void onClick(View v) {
			// Only the order code is passed to the tracking screen.
			Intent intent = new Intent(ac, OrderTrackingActivity.class);
			intent.putExtra("orderCode", orderEntity.getOrderCode());
			ac.startActivity(intent);
		}
	}
}
