/*
 * Event pushed to a live room and filled by Gson, with the JSON key webSocketTypeEnum landing in
 * type. The String constants are the event kind names to compare type against: auction, flash
 * sale, room lifecycle, notice, quality config, like and people counts. The remaining fields carry
 * whichever payload a given kind sends, and any key that is absent keeps Java's default value.
 */
package com.fentezo.uniapp.model;

import com.google.gson.annotations.SerializedName;
import com.fentezo.uniapp.common.weight.MarqueeBean;

import java.util.ArrayList;

public class GoodsEvent {

    ///////////////////////////////////////竞拍事件///////////////////////////////////////

    public static final String BEGIN_AUCTION = "GOOD_BEGIN_AUCTION";  //开始竞拍
    /**
     * The constant name and the wire value differ, and only the value is matched.
     */
    public static final String AUCTION_ABORT = "GOOD_ABORTIVE_AUCTION";    //流拍
    public static final String AUCTION_BID = "AUCTION_BID"; //卖家接受竞拍

    ///////////////////////////////////////秒杀事件///////////////////////////////////////////


    public static final String BEGIN_SECKILL = "GOOD_BEGIN_SECKILL"; //开始秒杀
    /**
     * The name says SOLD but the string sent is AUCTION_BARGAIN; the same pattern holds for
     * SECKILL_SOLD.
     */
    public static final String AUCTION_SOLD = "AUCTION_BARGAIN"; //竞拍成功
    public static final String SECKILL_SOLD = "SECKILL_BARGAIN";   //秒杀成功
    public static final String CANCEL_GOODS_SECKILL = "CANCEL_GOODS_SECKILL"; //退出秒杀

    ///////////////////////////////////////直播间事件///////////////////////////////////////

    public static final String LIVE_START = "LIVE_START"; //直播开始
    public static final String LIVE_CLOSE = "LIVE_CLOSE";  //直播结束
    public static final String LIVE_FINISH = "LIVE_FINISH";  //下播
    public static final String LIVE_SUSPEND = "LIVE_SUSPEND"; //暂停直播
    public static final String LIVE_EXPLAIN = "LIVE_EXPLAIN"; //开始讲解

    public static final String LIVE_NOTICE = "LIVE_NOTICE"; //直播间滚动公告
    public static final String REPEAT_LOGIN = "REPEAT_LOGIN";  //重复登录

    public static final String LIVE_QUALITY_CONFIG = "LIVE_QUALITY_CONFIG";  //直播清晰度

    public static final String LIVE_ABOUT_FINISH = "LIVE_ABOUT_FINISH";//礼盒结束提醒


    ////////////////////////////////////直播间点赞数////////////////////////////////////////////
    public static final String LIVEROOM_LIKE = "LIVEROOM_LIKE"; //点赞数
    public static final String LIVEROOM_PEOPLENUM = "LIVEROOM_PEOPLENUM"; //人数

    /**
     * Gson matches on the annotation value, not the field name, so renaming the field does not
     * affect parsing, but changing the value does.
     */
    @SerializedName("webSocketTypeEnum")
    private String type;
    private String  nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * These ints stay 0 when the JSON omits them, so 0 cannot be told apart from an absent id.
     */
    private int userId;
    private int goodsId;
    public String scene;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGoodsBidPrice() {
        return goodsBidPrice;
    }

    public void setGoodsBidPrice(int goodsBidPrice) {
        this.goodsBidPrice = goodsBidPrice;
    }

    private int goodsBidPrice;
    public String goodsTitle;
    public String goodsType;
    public String finishSeckillTime;
    public String goodsPictureUrl;
    public long seckillPrice;


    //直播间竞拍消息
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String message;       // 直播间滚动消息

    //直播间点赞
    public long likeNum;

    //直播间当前人数
    public long peopleNum;


    /**
     * All quality settings are strings, including ones that look numeric or boolean, so callers
     * must parse them.
     */
    public String adjustResolution;  //画面分辨率
    public String enableStatus;//是否打开
    public String adjustBitrate;//码率
    public String quality;  //标清，高清，超清
    public String codeRatio;//编码
    public String resolutionRatio;//分辨率

    /**
     * Stays null, not empty, when the event carries no notice list.
     */
    public ArrayList<MarqueeBean> liveNoticeList;

    /**
     * Package-private with no accessor, so only Gson and code in the same package reach it, and
     * toString leaves it out.
     */
    Long id; //礼盒id


    /**
     * Leaves out scene, id, liveNoticeList and all the quality settings, so log lines show none of
     * them.
     */
    @Override
    public String toString() {
        return "GoodsEvent{" +
                "userId=" + userId +
                ", goodsId=" + goodsId +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", finishSeckillTime='" + finishSeckillTime + '\'' +
                ", goodsPictureUrl='" + goodsPictureUrl + '\'' +
                ", seckillPrice=" + seckillPrice +
                ", type='" + type + '\'' +
                ", goodsBidPrice=" + goodsBidPrice +
                ", nickname='" + nickname + '\'' +
                ", likeNum=" + likeNum +
                ", peopleNum=" + peopleNum +
                ", message=" + message +
                '}';
    }
}
