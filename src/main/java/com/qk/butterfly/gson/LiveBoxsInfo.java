/*
 * Data holder extending BaseResult that pairs a gold count with a BoxClassInfo list.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 金币宝箱
 */
public class LiveBoxsInfo extends BaseResult {

	public int gold;
	public List<BoxClassInfo> list;


}
