/*
 * Flat record used as the element type of RankListInfo's rank_list; giftCount is camel-case,
 * unlike the fields around it.
 */
package com.qk.butterfly.gson;

public class RankItemClass {

    public long uid;
    public String name;
    public String head;
    public String pre_delta;
    public long point;
    public int level;
    public int gift_id;
    public String gift_icon;
    public int giftCount;
    public long in_room_id;
    public long suid;
    public String gift_name;

}
