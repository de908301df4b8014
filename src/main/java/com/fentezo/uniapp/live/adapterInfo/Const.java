/*
 * Integer codes for the four goods groups; ImageBinder compares GroupGoods.index against them to
 * pick each cell's controls.
 */
package com.fentezo.uniapp.live.adapterInfo;

public class Const {
    // 待上架队列
    public static final int COMMODITY_GQUEUEING = 0;
    // 已上架队列
    public static final int COMMODITY_SHOWN_GQUEUE = 1;
    // 商品库
    public static final int COMMODITY_LIBRARY = 2;
    // 已售商品队列
    public static final int COMMODITY_SOLD_GQUEUE = 3;
}
