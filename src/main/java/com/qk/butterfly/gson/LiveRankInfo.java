/*
 * Data holder extending BaseResult with a seat order, a message and a list of LiveRankClass
 * entries, and no logic.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 房间贡献榜
 */
public class LiveRankInfo extends BaseResult {

	public int seat_order;
	public String msg;
	public List<LiveRankClass> list;

	public class LiveRankClass {
		public long uid;
		public String name;
		public String head;
		public int wealth_level;
		public int point;
		public int gold;
		public int level;
	}
}
