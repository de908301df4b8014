/*
 * Goods item in a live room, filled by Gson, holding title, type, state, location, flash-sale
 * times, prices and the viewer's own bid. The JSON key id lands in ID, which is separate from
 * goodsId, so each item carries two ids. The only derived value comes from visibleSellingViewCard,
 * which reports whether goodState equals GoodsState.GOODS_STATE_NORMAL.
 */
package com.fentezo.uniapp.model;

import com.google.gson.annotations.SerializedName;

public class LYGoods {

    public String getGoodLocation() {
        return goodLocation;
    }

    public void setGoodLocation(String goodLocation) {
        this.goodLocation = goodLocation;
    }

    /**
     * Has a setter but no getter, so readers use the public field directly.
     */
    public String  goodsPictureUrl;   //商品主图
    public String compressGoodsPicUrl;   //商品主图压缩版

    private String goodsTitle;  //商品描述
    private String goodsType;
    /**
     * Public even though accessors exist, so callers may bypass them; goodLocation below is the
     * same.
     */
    public String goodState;
    public String goodLocation;
    private String beginSeckillTime;//开始时间：
    private String finishSeckillTime;//结束时间：
    private int goodsId;
    /**
     * Boxed, so null means no bid is recorded, unlike the long fields, which read 0 when absent.
     */
    public Long myBid; //我当前的竞价

    public void setGoodsPictureUrl(String goodsPictureUrl) {
        this.goodsPictureUrl = goodsPictureUrl;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodState() {
        return goodState;
    }

    public void setGoodState(String goodState) {
        this.goodState = goodState;
    }

    public String getBeginSeckillTime() {
        return beginSeckillTime;
    }

    public void setBeginSeckillTime(String beginSeckillTime) {
        this.beginSeckillTime = beginSeckillTime;
    }

    public String getFinishSeckillTime() {
        return finishSeckillTime;
    }

    public void setFinishSeckillTime(String finishSeckillTime) {
        this.finishSeckillTime = finishSeckillTime;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * Gson fills this from the JSON key id; goodsId is a separate value.
     */
    @SerializedName("id")
    private long ID;
    private long auctionPrice;//初始价格
    private long auctionOfferPrice;//起拍的价格
    private long liveRoomId;
    private long seckillPrice;
    private long goodsOriginalPrice; //原价
    private int goodSort;

    public long getID() {
        return ID;
    }

    /**
     * Takes an int and widens it, so values above Integer.MAX_VALUE cannot be set here, though
     * Gson can still store them in the long field.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public long getAuctionPrice() {
        return auctionPrice;
    }

    public void setAuctionPrice(long auctionPrice) {
        this.auctionPrice = auctionPrice;
    }

    public long getAuctionOfferPrice() {
        return auctionOfferPrice;
    }

    public void setAuctionOfferPrice(long auctionOfferPrice) {
        this.auctionOfferPrice = auctionOfferPrice;
    }

    public long getLiveRoomId() {
        return liveRoomId;
    }

    /**
     * Same int parameter as setID, so it accepts only int-range room ids.
     */
    public void setLiveRoomId(int liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public long getSeckillPrice() {
        return seckillPrice;
    }

    public void setSeckillPrice(long seckillPrice) {
        this.seckillPrice = seckillPrice;
    }

    public int getGoodSort() {
        return goodSort;
    }

    public void setGoodSort(int goodSort) {
        this.goodSort = goodSort;
    }

    public long getGoodsOriginalPrice() {
        return goodsOriginalPrice;
    }

    public void setGoodsOriginalPrice(long goodsOriginalPrice) {
        this.goodsOriginalPrice = goodsOriginalPrice;
    }



    /**
     * Compares from the constant side, so a null goodState gives false instead of throwing;
     * "NORMAL" gives true, while "NOSTART" or "SECKILLCOMMODITY" gives false.
     */
    public boolean visibleSellingViewCard() {
        if (GoodsState.GOODS_STATE_NORMAL.equals(this.goodState)) {
            return true;
        }
        return false;
    }

    /**
     * No accessor reads or writes it, and it stays 0 when the JSON omits it.
     */
    public long newestBidUserId;


    /**
     * Prints every field, including both ids; myBid shows "null" when no bid is set.
     */
    @Override
    public String toString() {
        return "LYGoods{" +
                "goodsPictureUrl='" + goodsPictureUrl + '\'' +
                ", compressGoodsPicUrl='" + compressGoodsPicUrl + '\'' +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", goodState='" + goodState + '\'' +
                ", goodLocation='" + goodLocation + '\'' +
                ", beginSeckillTime='" + beginSeckillTime + '\'' +
                ", finishSeckillTime='" + finishSeckillTime + '\'' +
                ", goodsId=" + goodsId +
                ", myBid=" + myBid +
                ", ID=" + ID +
                ", auctionPrice=" + auctionPrice +
                ", auctionOfferPrice=" + auctionOfferPrice +
                ", liveRoomId=" + liveRoomId +
                ", seckillPrice=" + seckillPrice +
                ", goodsOriginalPrice=" + goodsOriginalPrice +
                ", goodSort=" + goodSort +
                ", newestBidUserId=" + newestBidUserId +
                '}';
    }
}
