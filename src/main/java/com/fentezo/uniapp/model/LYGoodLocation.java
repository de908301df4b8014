/*
 * String codes naming the warehouses goods can be placed in: base, sold-out, live queue and
 * broadcast.
 */
package com.fentezo.uniapp.model;

public class LYGoodLocation {

    public static final String GOOD_LOCATION_BASE = "GOODSWAREHOUSE"; //基础仓库
    public static final String GOOD_LOCATION_SOLD = "SOLDOUT"; //售罄仓库
    public static final String GOOD_LOCATION_LIVE = "PLAYQUEUE";   //直播仓库
    public static final String BROADCASTGOODS = "BROADCASTGOODS"; //广播仓库
}
