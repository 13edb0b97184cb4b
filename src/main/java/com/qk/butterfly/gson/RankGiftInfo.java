/*
 * Data holder extending BaseResult with three int fields and a list of RankGiftClass entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class RankGiftInfo extends BaseResult{

    public int level;
    public int my_count;
    public int my_rank;
    public List<RankGiftClass> rank_list;

    /**
     * This is a non-static inner class that carries both name and nick_name, and its own level
     * field separate from the outer class's level.
     */
    public class RankGiftClass{

        public long uid;
        public String head;
        public String nick_name;
        public int charm_level;
        public int level;
        public int gift_id;
        public String gift_icon;
        public String gift_name;
        public String name;
        public String decoration_url;
        public long in_room_id;

        public int gift_count;

    }

}
