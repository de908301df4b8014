/*
 * Current-bid result; buyerId and myBid are boxed, so they can be null.
 */
package com.fentezo.uniapp.model;

public class QueryCurrentInfo {


    public String bidGoodsPrice;
    public Integer buyerId;
    public String goodsOriginalPrice;
    public int offerPrice;
    public Long myBid; //我当前的竞价
}
