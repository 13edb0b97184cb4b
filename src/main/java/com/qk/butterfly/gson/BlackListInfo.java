/*
 * Data holder extending BaseResult with one list of BlackItemClass entries; unset fields stay null
 * or 0.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 我的黑名单
 */
public class BlackListInfo extends BaseResult {

	public List<BlackItemClass> list;

	public class BlackItemClass {
		public long uid;
		public String head;
		public String name;
		public long tms;
	}
}
