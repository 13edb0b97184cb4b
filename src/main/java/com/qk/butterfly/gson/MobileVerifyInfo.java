/*
 * Data holder extending BaseResult that adds a single uid field.
 */
package com.qk.butterfly.gson;

import unnamed.BaseResult;

public class MobileVerifyInfo extends BaseResult {

	public long uid;

}
