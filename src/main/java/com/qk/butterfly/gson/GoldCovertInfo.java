/*
 * Data holder extending BaseResult with four public fields and no logic.
 */
package com.qk.butterfly.gson;

import unnamed.BaseResult;

public class GoldCovertInfo extends BaseResult {

	public int point;
	public long room_uid;
	public int gold;
	public String popu_msg;
}
