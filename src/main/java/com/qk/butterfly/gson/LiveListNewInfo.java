/*
 * Flat data holder extending BaseResult with numeric and string fields only, no list or nested
 * type, and no logic.
 */
package com.qk.butterfly.gson;

import unnamed.BaseResult;

public class LiveListNewInfo extends BaseResult {

    public int num;
    public long uid;
    public long id;
    public int mark;
    public int price;
    public String name;
    public String title;
    public String tag;
    public String tag_url;
    public String head;
    public int mode;
    public String cover;
    public String patron;
    public int old_rank;
    public int follow_state;

    public String mark_icon;
}
