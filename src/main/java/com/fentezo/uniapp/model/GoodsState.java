/*
 * String codes for the state of a goods item; LYGoods.visibleSellingViewCard compares goodState
 * with GOODS_STATE_NORMAL.
 */
package com.fentezo.uniapp.model;

public class GoodsState {


    public static final String GOODS_STATE_NOSTART = "NOSTART"; //未开始
    public static final String GOODS_STATE_NORMAL = "NORMAL"; //正在售卖中
    public static final String GOODS_STATE_SECKILL_SOLD = "SECKILLSOLD"; //秒杀成功
    public static final String GOODS_STATE_ABORT = "ABORTIVEAUCTION";   //流拍
    public static final String GOODS_STATE_AUCTION_SOLD = "AUCTIONSOLD"; //竞拍成功
    /**
     * Has the same value as GoodsType.GOODS_TYPE_SECKILL, so a state string and a type string can
     * be equal.
     */
    public static final String SECKILLCOMMODITY = "SECKILLCOMMODITY";   //秒杀进行中


}
