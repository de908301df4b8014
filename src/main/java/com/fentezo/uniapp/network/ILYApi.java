/*
 * Declares the Retrofit endpoints for live rooms, room goods, seckill and auction offers, orders,
 * likes, messages, the app update check, image upload and cart count. Every method returns an
 * unexecuted Call of HttpData, which callers enqueue with one of the HttpCallback classes to
 * receive the decoded reply. @Path arguments are substituted into the URL, and @Body arguments are
 * sent exactly as the caller built them, so the JSON shape is the caller's job. Because every path
 * starts with a slash, Retrofit resolves it against the host of the base URL and drops any path
 * the base URL carries. shutdownLive is overloaded: one form puts room id and state in a
 * /api/seller path, the other sends a body to a /api/front path.
 */
package com.fentezo.uniapp.network;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.model.CreatePlayUrlInfo;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.model.LYOrder;
import com.fentezo.uniapp.model.LYPager;
import com.fentezo.uniapp.model.LYShopInfo;
import com.fentezo.uniapp.model.QueryCurrentInfo;
import com.fentezo.uniapp.update.UpdateModel;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ILYApi {

    /**
     * Sends both ids in the path with no body.
     */
    @PUT("/api/front/liveroomgoods/updateLiveRoomGoodsState/{liveRoomGoodsId}/{liveRoomId}")
    Call<HttpData<JSONObject>> failedAuction(@Path("liveRoomGoodsId") long liveRoomGoodsId, @Path("liveRoomId") String liveRoomId);

    @PUT("/api/front/liveroomgoods/cancelGoodSeckill/{liveRoomGoodsId}/{liveRoomId}")
    Call<HttpData<JSONObject>> cancelGoodSeckill(@Path("liveRoomGoodsId") long liveRoomGoodsId, @Path("liveRoomId") String liveRoomId);

    /**
     * Returns the room's goods as a list inside HttpData.
     */
    @GET("/api/front/liveroomgoods/queryByLiveRoomIdList/{liveRoomId}")
    Call<HttpData<List<LYGoods>>> queryGoodsByRoomId(@Path("liveRoomId") String liveRoomId);

    @PUT("/api/front/liveroomgoods/update")
    Call<HttpData<JSONObject>> updateSort(@Body RequestBody body);

    @GET("/api/front/liveroomgoods/queryByShopId/{shopId}/{userId}")
    Call<HttpData<LYShopInfo>> getShopInfo(@Path("shopId") String shopId, @Path("userId") String userId);

    /**
     * POST with no body; user and room ids ride in the path.
     */
    @POST("/api/front/liveroomgoods/livaRoomLike/{userId}/{roomId}")
    Call<HttpData<JSONObject>> like(@Path("userId") String userId, @Path("roomId") String roomId);

    /*创建观看者历史商品订单*/
    @POST("/api/front/liveroomgoods/creatorLiveRoomGoodsOrder")
    Call<HttpData<JSONObject>> creatorLiveRoomGoodsOrder(@Body RequestBody body);


    @GET("/api/front/liveroomgoods/queryById/{goodsId}")
    Call<HttpData<LYGoods>> getGoodsData(@Path("goodsId") long goodsId);

    @DELETE("/api/front/liveroomgoods/delete/{goodsId}")
    Call<HttpData<JSONObject>> goodsDelete(@Path("goodsId") int goodsId);

    /**
     * 获取看播人数的接口
     *
     * @param roomId 直播间ID
     */
    @POST("/api/front/webSocket/peopleNum/{liveRoomId}")
    Call<HttpData<String>> getRoomNum(@Path("liveRoomId") String roomId);

    /**
     * Returns one page of orders wrapped in LYPager; paging parameters go in the caller's body.
     */
    @POST("/api/front/order/liveRoomOrderqueryByPage")
    Call<HttpData<LYPager<LYOrder>>> queryOrder(@Body RequestBody requestBody);

    /**
     * PUT with only a body, so the goods and position to update must be inside it.
     */
    @PUT("/api/front/liveroomgoods/updateGoodLocation")
    Call<HttpData<JSONObject>> updateGoodLocation(@Body RequestBody requestBody);

    /**
     * The finish time comes back as a String, left for the caller to parse.
     */
    @GET("/api/front/live/queryLiveFinishTime/{liveRoomId}")
    Call<HttpData<String>> getCountdownTime(@Path("liveRoomId") String roomId);


    /**
     * GET carrying both room and user ids in the path; the reply is left as a raw JSONObject.
     */
    @GET("/api/front/live/entryLiveRoom/{liveRoomId}/{userId}")
    Call<HttpData<JSONObject>> entryLiveRoom(@Path("liveRoomId") String liveRoomId,@Path("userId") String userId);

    @GET("/api/front/liveroomauctiongoodsoffer/queryByCurrentUserId/{liveRoomGoodsId}")
    Call<HttpData<QueryCurrentInfo>> queryCurrentBuyer(@Path("liveRoomGoodsId") long liveRoomGoodsId);

    @GET("/api/front/live/createPlayUrl/{liveRoomId}")
    Call<HttpData<CreatePlayUrlInfo>> createPlayUrl(@Path("liveRoomId") String liveRoomId);

    // 秒杀 竞拍

    /**
     * 开始秒杀
     */
    @POST("/api/front/liveroomauctiongoodsoffer/create/SECKILLCOMMODITY/{liveRoomId}")
    Call<HttpData<JSONObject>> createSeckill(@Body RequestBody requestBody, @Path("liveRoomId") String liveRoomId);

    /**
     * 开始竞拍
     */
    @POST("/api/front/liveroomauctiongoodsoffer/create/AUCTIONCOMMODITY/{liveRoomId}")
    Call<HttpData<JSONObject>> createAuction(@Body RequestBody requestBody, @Path("liveRoomId") String liveRoomId);


    /**
     * Unlike quickAdd, which returns a JSONObject, create returns the stored goods decoded as
     * LYGoods.
     */
    @POST("/api/front/liveroomgoods/create")
    Call<HttpData<LYGoods>> goodsCreate(@Body RequestBody body);

    @POST("/api/front/liveroomgoods/quickAdd")
    Call<HttpData<JSONObject>> quickAdd(@Body RequestBody body);

    /**
     * Room id in the path and offer details in the body, sent as PUT.
     */
    @PUT("/api/front/liveroomgoods/liveRoomGoodsAuction/{roomId}")
    Call<HttpData<JSONObject>> jingpai(@Path("roomId") String roomId, @Body RequestBody body);


    /**
     * Asks for the goods currently in seckill or bidding in a room, decoded as one LYGoods.
     */
    @GET("/api/front/livegoodslibrary/queryCurrentInSeckillOrBidding/{liveRoomId}")
    Call<HttpData<LYGoods>> getSellingGoods(@Path("liveRoomId") String liveRoomId);

    /**
     * 保存直播间秒杀商品
     */
    @POST("/api/front/liveroomauctiongoodsoffer/saveLiveRoomSeckillGoods")
    Call<HttpData<String>> saveLiveRoomSeckillGoods(@Body RequestBody body);


    // 直播相关

    @PUT("/api/seller/live/shutLiveState/{roomId}/{equipmentState}")
    Call<HttpData<JSONObject>> shutdownLive(@Path("roomId") String roomId, @Path("equipmentState") String state);

    /**
     * 关闭直播
     */
    @PUT("/api/front/live/shutLiveState")
    Call<HttpData<JSONObject>> shutdownLive(@Body RequestBody requestBody);

    /**
     * 前端调用方法关闭直播间
     */
    @POST("/api/front/live/closeLiveRoom")
    Call<HttpData<Integer>> exitLiveRoom(@Body RequestBody requestBody);

    /**
     * 获取直播间点赞数
     *
     * @param liveRoomId 直播间ID
     */
    @GET("/api/front/liveroomgoods/getlivaRoomLikeNum/{roomId}")
    Call<HttpData<JSONObject>> getLikeNum(@Path("roomId") String liveRoomId);


    //弹窗消息
    @POST("/api/front/webSocket/message")
    Call<HttpData<JSONObject>> sendMessage(@Body RequestBody body);

    //更新信息
    @GET("/api/front/appversioncontent/queryForceUpdateAppVersionInfo")
    Call<HttpData<UpdateModel>> checkApp();


    /**
     * 上传图片
     */
    @POST("/api/user/upoad/image")
    Call<HttpData<JSONObject>> uploadImage(@Body RequestBody requestBody);

    /**
     * 查询购物车的数量
     *
     * @param buyerId 买家ID
     */
    @GET("/api/front/liveroom/queryShoppingcartNum/{buyerId}")
    Call<HttpData<Integer>> queryShoppingcartNum(@Path("buyerId") String buyerId);
}
