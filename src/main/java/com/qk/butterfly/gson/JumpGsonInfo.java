/*
 * Groups an int type with four nested holders for channel, user, web and live data, plus a picture
 * string.
 */
package com.qk.butterfly.gson;

/**
 * 首页广告的跳转信息
 */
public class JumpGsonInfo {
	/**
	 * Nothing in this class links type to which nested holder is filled, so any of the four may be
	 * null while the others are set.
	 */
	public int type;
	public ChannelClass channel;
	public UserClass user;
	public WebClass web;
	public LiveClass live;
	public String pic;

	public class ChannelClass {
		public long id;
		public String name;
	}

	public class UserClass {
		public long uid;
		public String name;
	}

	public class WebClass {
		public String url;
		public String title;
		public String share_url;
		public String share_title;
		public String share_des;
		public String share_pic;
		public boolean is_browser;
	}

	public class LiveClass {
		public String name;
		public long uid;
	}
}
