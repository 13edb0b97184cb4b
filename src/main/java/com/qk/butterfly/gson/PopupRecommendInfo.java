/*
 * Data holder extending BaseResult that reuses BannerGsonInfo for its activity list.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class PopupRecommendInfo extends BaseResult {

    public long tms;
    public List<BannerGsonInfo> activity;


}
