/*
 * Data holder extending BaseResult with a gold count and a list of PayListItemClass entries, each
 * a flat record.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 获取支付的钻石金币列表
 */
public class PayChargeListInfo extends BaseResult {

	public int gold;
	public List<PayListItemClass> list;

	public class PayListItemClass {

		public long id;
		public String name;
		public String icon;
		public int price;
		public String note;
		public long tms;
		public int order;
	}
}
