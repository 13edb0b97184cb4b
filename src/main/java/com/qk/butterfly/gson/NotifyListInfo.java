/*
 * Data holder extending BaseResult with a long rest_time and a list of NotifyClass entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class NotifyListInfo extends BaseResult {

	public long rest_time;
	public List<NotifyClass> list;

	public class NotifyClass {

		public String name;
		public String time;
		public int identity;
	}
}
