/*
 * Data holder extending BaseResult with a long earnings total and a list of PointDetailClass
 * entries, and no logic.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class PointDetailInfo extends BaseResult {

	public long earnings;
	public List<PointDetailClass> list;

	public class PointDetailClass {

		public String title;
		public String gift_img;
		public int num;
		public long tms;
		public long point;
		public long src_uid;
		public long des_uid;
	}
}
