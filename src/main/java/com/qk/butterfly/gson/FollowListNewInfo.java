/*
 * Data holder extending BaseResult with two counts and two lists that both use FollowNewInfo as
 * their element type.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/*
 * 关注列表新版
 */
public class FollowListNewInfo extends BaseResult {

    public int follow_num;
    public int follow_me_num;
    public List<FollowNewInfo> online_list;
    public List<FollowNewInfo> list;

}
