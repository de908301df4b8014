/*
 * Serializable holder for an item's title, picture URL and prices, with the prices kept as
 * strings.
 */
package com.fentezo.uniapp.model;

import java.io.Serializable;

public class ChatPriceInfo implements Serializable {
    public static final String TAG = "CHATPRICEINFO";

    public long id;
    public String firstTitle; //标题
    public String picUrl;  //图片url
    /**
     * Starts as an empty string rather than null, unlike the VIP price.
     */
    public String sellingPrice = ""; //售价
    public String sellingVipPrice; //vip售价
}
