/*
 * Data holder extending BaseResult that reuses the OrnamentsClass and EffectClass types for its
 * two lists.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

/**
 * 我的商城
 */
public class MyMallInfo extends BaseResult {

    public String ornaments;
    public List<OrnamentsClass> ornaments_list;
    public List<EffectClass> effect_list;
}
