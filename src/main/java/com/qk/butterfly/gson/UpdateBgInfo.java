/*
 * Data holder extending BaseResult with one list of UpdateBgClass entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/*
 背景信息
 */

public class UpdateBgInfo extends BaseResult {

	public List<UpdateBgClass> background_list;

	public class UpdateBgClass {

		public long id;
		public String name;
		public String desc;
		public int wealth_limit;
		public int charm_limit;
		public String back_url;
		/**
		 * Starts false, and is the only field of the entry not written in snake case.
		 */
		public boolean isCheck;

	}

}
