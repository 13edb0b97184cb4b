/*
 * Flat record used as the element type of PublicSquareInfo's list; id and time are held as
 * strings.
 */
package com.qk.butterfly.gson;

public class SquareInClass {

    public long uid;
    public String nick_name;
    public long in_room_id;
    public int gender;
    public int charm_level;
    public String head;
    public String id;
    public String time;
    public int wealth_level;
    public String content;

}
