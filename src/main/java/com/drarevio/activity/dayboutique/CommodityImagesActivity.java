/*
 * Shows a full-screen, swipeable gallery of product images whose URLs arrive as a JSON list in the
 * "json" intent extra. onCreate parses that list before building the pager adapter, because the
 * adapter's getCount and instantiateItem read it directly. Each page is an ImageView filled
 * through FinalBitmap and registered with the pager under its position. Tapping any image closes
 * the screen, and analytics page start and end calls bracket the visible period in onResume and
 * onPause.
 */
package com.drarevio.activity.dayboutique;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.drarevio.activity.BaseActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.entity.CommodityDetailsImages;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品详情大图浏览界面
 */
public class CommodityImagesActivity extends BaseActivity {
	private FinalBitmap fb;
	private List<CommodityDetailsImages> list; // 图片地址
	private MyViewPagerImages mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_images);
		fb = FinalBitmap.create(this);
		// Order matters: the adapter created in initView reads list, so the JSON has to be parsed
		// first.
		initData();
		initView();
	}

	@Override
	public void initView() {
		/**
		 * 实现滑动图片
		 */
		mViewPager = (MyViewPagerImages) findViewById(R.id.vp_images);
		list.size();
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, so identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Undoes the addView done in instantiateItem when the pager drops a page.
				container.removeView((View) object);
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				/**
				 * 生成imageView 再添加到 container 中
				 */
				ImageView imageView = new ImageView(CommodityImagesActivity.this);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(imageView);
				// The view is already in the container when FinalBitmap loads the URL for this
				// position into it.
				fb.display(imageView, list.get(position).getUrl());

				/**
				 * 把View对象 添加到ViewPagerImages中的集合中
				 */
				mViewPager.setObjectForPosition(imageView, position);
				return imageView;
			}

			@Override
			public int getCount() {
				return list.size();
			}
		});
	}

	@Override
	public void initData() {
		String json = getIntent().getStringExtra("json");
		list = JsonUtil.json2List(json, new TypeToken<List<CommodityDetailsImages>>() {
		});
	}

	@Override
	protected void onStop() {
		closeProgressDialog();
		super.onStop();
	}

	/**
	 * umeng onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情大图浏览");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情大图浏览");
		MobclickAgent.onPause(this);
	}
}
