/*
 * String codes for the two kinds of goods, flash sale and auction.
 */
package com.fentezo.uniapp.model;

public class GoodsType {

    public final static String GOODS_TYPE_SECKILL = "SECKILLCOMMODITY"; //秒杀
    public final static String GOODS_TYPE_AUCTION = "AUCTIONCOMMODITY";//竞拍
}
