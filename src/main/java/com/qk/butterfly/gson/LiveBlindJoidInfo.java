/*
 * Data holder extending BaseResult with an order number, a status flag and a list of JoinListClass
 * entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 男女可报名列表
 */
public class LiveBlindJoidInfo extends BaseResult {

	public int join_order;
	public boolean status;
	public List<JoinListClass> join_list;

	public class JoinListClass {
		public long uid;
		public String nick_name;
		public String head;
		public int gender;
		public long wealth_level;
		public long charm_level;
		public String birthday;

		/**
		 * This is the only camel-case field in the entry; it starts false and nothing in this
		 * class changes it.
		 */
		public boolean isCheck;

	}
}
