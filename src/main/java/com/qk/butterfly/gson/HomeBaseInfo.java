/*
 * Plain field holder with no logic; it neither extends nor implements anything.
 */
package com.qk.butterfly.gson;

public class HomeBaseInfo {

	public int user_count;
	public long uid;
	public String title;
	public String cover;
	public int room_id;
	public String tag;
	public boolean is_pwd;
	public String tag_color;
	public String medal_url;
	public long suid;
	public long seat_num;

	/**
	 * This is the only camel-case field, and nothing in this class sets it, so it reads 0 until
	 * assigned.
	 */
	public int mTypes;
}
