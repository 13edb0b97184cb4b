/*
 * Data holder extending BaseResult with an identity code and a list of UserInfo entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 房间在线用户列表
 */
public class LiveOnlineUserInfo extends BaseResult {

	public int identity;
	public List<UserInfo> list;

	/**
	 * This is a non-static inner class, so each UserInfo is bound to an enclosing
	 * LiveOnlineUserInfo instance.
	 */
	public class UserInfo {
		public long uid;
		public String name;
		public String head;
		public int gender;
		public int wealth_level;
		public int charm_level;
		public int seat_order;
		public int flag;
		public String birthday;
		public int status;
	}
}
