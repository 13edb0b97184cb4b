/*
 * Data holder extending BaseResult with a description, four int invite counts and a list of
 * InviteClass entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class MyInviteInfo extends BaseResult {

	public String desc;
	public int invite_user;
	public int invite_user_gold;
	public int invite_pay_user;
	public int invite_user_pay_gold;

	public List<InviteClass> invite_list;

	public class InviteClass {
		public long uid;
		public String head;
		public String name;
		public String time;
	}
}
