/*
 * Data holder extending BaseResult with three my_ fields and a list of RankItemClass entries.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class RankListInfo extends BaseResult {

    public int my_rank;
    public long my_point;
    public int my_level;
    public List<RankItemClass> rank_list;


}
