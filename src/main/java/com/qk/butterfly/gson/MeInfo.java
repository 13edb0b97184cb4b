/*
 * Flat data holder extending BaseResult with numeric, boolean and string fields and no logic.
 */
package com.qk.butterfly.gson;

import unnamed.BaseResult;

public class MeInfo extends BaseResult {

	public boolean is_pwd;
	public int wealth_level;
	public long suid;
	public int charm_level;
	public int gold;
	public int point;
    /**
     * The field is spelled lobby_ponit, so any code reading it must use that exact name.
     */
    public int lobby_ponit;
    public boolean bag_new;
	public int alipay_status;
    public int my_follow_num;
	public int follow_me_num;
	public int room_type;
	public int auth_state;
	public String alipay;
	public String aliname;
	public String xiaoneng;

}
