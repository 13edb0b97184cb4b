/*
 * Data holder extending BaseResult with one list of UserInfoList entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 账户查询信息
 */
public class SearchUserInfo extends BaseResult {


	public List<UserInfoList> user_list;

	public class UserInfoList {
		public long uid;
		/**
		 * This field is declared int here, while the uid field and the suid fields in the other
		 * holders are long.
		 */
		public int suid;
		public String head;
		public String name;
		public int gender;
		public int auth_state;
		public int charm_level;
		public int wealth_level;
		public String note;

	}

}
