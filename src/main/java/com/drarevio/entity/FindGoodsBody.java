/*
 * Wraps a status code, a total and a list of FindGoodsItem in get/set pairs that store values as
 * passed; total is a String and is not computed from the list size.
 */
package com.drarevio.entity;

import java.util.List;

public class FindGoodsBody
{

	private String statusCode;
	private String total;
	private List<FindGoodsItem> findGoodsList;

	public String getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

	public List<FindGoodsItem> getFindGoodsList()
	{
		return findGoodsList;
	}

	public void setFindGoodsList(List<FindGoodsItem> findGoodsList)
	{
		this.findGoodsList = findGoodsList;
	}

	public String getTotal()
	{
		return total;
	}

	public void setTotal(String total)
	{
		this.total = total;
	}


}
