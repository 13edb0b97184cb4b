/*
 * Plain data holder extending BaseResult; its list holds ApplyItemClass entries, and any field
 * left unset stays 0, false or null.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class ApplyInfo extends BaseResult {

	public int point;
	public String real_name;
	public String alipay;
	public int status;
	public List<ApplyItemClass> list;
	public String popu_msg;

	public class ApplyItemClass {
		public long id;
		public int point;
		public int money;
		public boolean checked;

	}


}
