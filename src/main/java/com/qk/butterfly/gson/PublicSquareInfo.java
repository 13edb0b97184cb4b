/*
 * Data holder extending BaseResult whose list reuses the SquareInClass type.
 */
package com.qk.butterfly.gson;

import java.util.List;

import unnamed.BaseResult;

public class PublicSquareInfo extends BaseResult{

    public boolean is_super;
    public long time;
    public List<SquareInClass> list;

}
