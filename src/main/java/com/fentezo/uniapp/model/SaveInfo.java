package com.fentezo.uniapp.model;

public class SaveInfo {
    /**
     * Package-private with no accessors, so only code in this package can set these fields.
     */
    String goodsId; //商品ID
    String beginSeckillTime; //开始秒杀时间
    String finishSeckillTime; //结束秒杀时间
    String userId; //用户ID
    String liveRoomId; //直播间ID
    String localTime;

}
