/*
 * Data holder extending BaseResult; its three room lists all use HomeBaseInfo, alongside a
 * BannerGsonInfo list, a string list and a list of rank entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 首页直播间的 列表
 */
public class HomeLiveInfo extends BaseResult {

	public List<String> uids;
	public List<BannerGsonInfo> banner_list;
	public List<HomeRankListClass> rank_list;
	public List<HomeBaseInfo> live_list;
	public List<HomeBaseInfo> hot_list;
	public List<HomeBaseInfo> recommend_list;


	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing HomeLiveInfo
	 * instance.
	 */
	public class HomeRankListClass {
		public long uid;
		public String name;
		public String head;
		public int point;
		public int level;
	}


}
