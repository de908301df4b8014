/*
 * Order record filled by Gson, with the JSON key id mapped to ID, plus shop, buyer, goods, amount,
 * status and time fields behind getters and setters. Amounts and prices are ints and times are
 * strings; nothing is parsed or derived here. checked is a selection flag for the UI, read and
 * toggled through isChecked and setChecked.
 */
package com.fentezo.uniapp.model;

import com.google.gson.annotations.SerializedName;

public class LYOrder {

    public String getCommissionPlatform() {
        return commissionPlatform;
    }

    public void setCommissionPlatform(String commissionPlatform) {
        this.commissionPlatform = commissionPlatform;
    }

    /**
     * The JSON key id lands here; goodsId is a separate field.
     */
    @SerializedName("id")
    private int ID;
    private String commissionPlatform;  //支付方式
    private int shopId;
    private int goodsId;
    /**
     * An int field, so Gson rejects a fractional amount such as 12.5 with a parse error instead of
     * rounding it.
     */
    private int payAmount;          //支付金额
    private int goodsNum;           //商品数量
    private int buyerId;            //用户id
    private String buyerUserName;   //用户名
    private String shopName;        //店铺名称
    /**
     * The getter and setter hand over the same array reference, so changes made by a caller show
     * up in this object.
     */
    private String[] goodsPicList;  //商品图片
    private String closeTime;
    private String orderNo;   //订单号
    private String goodName;    // 商品名称
    private String orderSource;     //可以用来作为购买方式来处理
    private String lastModifyTime;  //下单时间：
    /**
     * No link to payAmount or goodsNum is computed here; for example, no total is derived from
     * price times quantity.
     */
    private int sellingPrice;
    private String orderStatus;   //待付款，待播出，待发货，已完成，关闭

    /**
     * Starts false; Gson overwrites it only if the JSON carries a checked key.
     */
    private boolean checked = false;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBuyerUserName() {
        return buyerUserName;
    }

    public void setBuyerUserName(String buyerUserName) {
        this.buyerUserName = buyerUserName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String[] getGoodsPicList() {
        return goodsPicList;
    }

    public void setGoodsPicList(String[] goodsPicList) {
        this.goodsPicList = goodsPicList;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }


    public int getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(int sellingPrice) {
        this.sellingPrice = sellingPrice;
    }
}
