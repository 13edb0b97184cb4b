/*
 * Data holder extending BaseResult that holds two follow counts plus a list of FollowItemClass
 * entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class FollowListInfo extends BaseResult {

	public int follow_num;
	public int follow_me_num;
	public List<FollowItemClass> list;

	/**
	 * This is a non-static inner class, so creating one with new needs an enclosing FollowListInfo
	 * instance.
	 */
	public class FollowItemClass {
		public long uid;
		public String head;
		public String name;
		public int gender;
		public int is_flw;
		public long tms;
		public int wealth_level;
		public int charm_level;
		public int auth_state;
		public String note;

	}
}
