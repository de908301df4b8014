/*
 * Plain shop profile holding name, address, business, introduction, picture, contact details and
 * founding time as strings, and credibility, transaction count and shop id as ints. Values are
 * neither checked nor derived; absent ints read 0 and absent strings null. Only liveRoomName is
 * public, and every other field goes through its getter and setter.
 */
package com.fentezo.uniapp.model;

public class LYShopInfo {

    private String mainBusinessName;  //主要业务名称，用于形象清晰直观的描述经营方向，如：商品
    private String shopAddress; //商家地址
    /**
     * Nothing here ties this to mainBusinessName; setting one leaves the other as it was.
     */
    private String mainBusiness;  //主要业务：传商品的键
    private String shopIntroduction; //商家介绍
    private String shopPictureUrl; //商家图片路径
    private int credibility;
    private int transactionCount;
    private String shopType;
    private int shopId;
    private String shopWechat;
    private String shopPhone;
    private String shopName;
    private String establishedTime;//成立时间

    public String getMainBusinessName() {
        return mainBusinessName;
    }

    public void setMainBusinessName(String mainBusinessName) {
        this.mainBusinessName = mainBusinessName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public String getShopIntroduction() {
        return shopIntroduction;
    }

    public void setShopIntroduction(String shopIntroduction) {
        this.shopIntroduction = shopIntroduction;
    }

    public String getShopPictureUrl() {
        return shopPictureUrl;
    }

    public void setShopPictureUrl(String shopPictureUrl) {
        this.shopPictureUrl = shopPictureUrl;
    }

    public int getCredibility() {
        return credibility;
    }

    public void setCredibility(int credibility) {
        this.credibility = credibility;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(int transactionCount) {
        this.transactionCount = transactionCount;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopWechat() {
        return shopWechat;
    }

    public void setShopWechat(String shopWechat) {
        this.shopWechat = shopWechat;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getEstablishedTime() {
        return establishedTime;
    }

    public void setEstablishedTime(String establishedTime) {
        this.establishedTime = establishedTime;
    }

    /**
     * The only public field, with no accessors, unlike the rest of the class.
     */
    public String liveRoomName;
}
