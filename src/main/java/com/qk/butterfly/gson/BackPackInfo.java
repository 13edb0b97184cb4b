/*
 * Plain data holder extending BaseResult with three lists that all use PackClass as their element
 * type.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/*
	我的背包
 */

public class BackPackInfo extends BaseResult {

	public List<PackClass> effect_list;
	public List<PackClass> ornaments_list;
	public List<PackClass> suid_list;

	/**
	 * This is a non-static inner class, so each PackClass instance is bound to an enclosing
	 * BackPackInfo instance.
	 */
	public class PackClass {

		public long id;
		public long suid;
		public long ornaments_id;
		public String name;
		public String active_time;
		public int is_new;

		public String background;
		public int status;

	}

}
