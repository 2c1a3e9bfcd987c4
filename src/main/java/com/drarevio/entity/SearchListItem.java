/*
 * Public-field record for one search result: ids, title, address, price, image, unit, two sort
 * keys, distance and coordinates. Every value is an unchecked string.
 */
package com.drarevio.entity;

public class SearchListItem {
	/**
	 * brand_id
	 * order:零时订单时间戳-毫秒的，没加密的
	 * brandTitle:标题
	 * imageUrl:图片
	 * brandAdd,brandPrice:地址，价格
	 * unit:单位
	 * sort_order,order_number:排序
	 * **/
    public String brandId;
	public String order;
	public String brandTitle;
	public String brandAdd;
	public String brandPrice;
	
	public String goods_id;
	public String imageUrl;
	public String unit;
	
	public String sort_order;
	public String order_number;
	
	public String distance;
	
	public String lat;
	public String lng;
}
