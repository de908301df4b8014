/*
 * Wraps the goods-management HTTP calls and keeps DataHelper in step with the server. Each write,
 * either a location change or a new live order, is followed on success by requestStoreList. That
 * call clears DataHelper, fetches the room's goods and re-sorts them with assemblyData, and only
 * then reports success to the caller's HttpCall. Failures reported through onOtherStatus call the
 * callback's error. A fetch that answers with a status other than 1 shows an error dialog over the
 * current activity instead.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.common.ActivityManager;
import com.fentezo.uniapp.common.CommonKit;
import com.fentezo.uniapp.common.weight.MessageDialog;
import com.fentezo.uniapp.live.LiveBaseActivity;
import com.fentezo.uniapp.live.LiveModule;
import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpCallback;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.core.ApiManager;
import com.fentezo.uniapp.ui.UIKit;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class GoodHttpHelper {

    private static GoodHttpHelper sInstance;

    /**
     * Lazily creates the one shared helper with the same double-checked pattern as DataHelper.
     */
    public static GoodHttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (GoodHttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new GoodHttpHelper();
                }
            }
        }
        return sInstance;
    }

    public void saveLiveRoomSeckillGoods(RequestBody requestBody) {
    }

    /**
     * 调整商品所在模块
     */
    public void requestUpdateGoodLocation(RequestBody requestBody, LiveBaseActivity.HttpCall callback) {
        // Any onSuccess is answered with a full reload, so the caller's success fires only once
        // DataHelper holds the server's lists after the move.
        ApiManager.getApi().updateGoodLocation(requestBody).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {

                requestStoreList(callback);
            }

            @Override
            public void onOtherStatus(HttpData<JSONObject> data, int status, String message) {
                super.onOtherStatus(data, status, message);
                // callback may be null; callers that pass null get no notice of failure.
                if (callback != null)
                    callback.error();
            }
        });
    }

    /**
     * 提交直播商品排序
     */
    public void requestDataSort(LiveBaseActivity.HttpCall callback) {
        // Sends the live queue in its current local order, so any reordering must already be
        // applied to liveGoodsList.
        List<LYGoods> goodsList =  DataHelper.getInstance().liveGoodsList;
        ItemTouchHelperCallback.check("requestDataSort");
        int index;
        JSONArray array=new JSONArray();
        // Each entry pairs the item's ID with its zero-based index: a list A, B, C sends A:0, B:1,
        // C:2. An empty list sends an empty array.
        for (index = 0; index <goodsList.size(); index++) {
            LYGoods commodity=goodsList.get(index);
            JSONObject object=new JSONObject();
            object.put("liveRoomId",commodity.getID());
            object.put("goodSort",index);
            array.add(object);
        }
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("liveRoomGoodsSortDtos",array);

        RequestBody requestBody = CommonKit.createRequestBody(jsonObject);
        ApiManager.getApi().updateSort( requestBody).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(HttpData<JSONObject> data, Call<HttpData<JSONObject>> call, Response<HttpData<JSONObject>> response) {

                // Only status 1 counts as accepted; other statuses show the server message and
                // leave the callback uncalled.
                if (data.getStatus() == 1) {
                    requestStoreList(callback);
                } else {

                    Activity activity = ActivityManager.getInstance().getCurrentActivity();
                    // With no current activity, the message is dropped.
                    if (null == activity) return;
                    UIKit.showMessage(activity, data.getMessage());
                }

            }

            @Override
            public void onOtherStatus(HttpData<JSONObject> data, int status, String message) {
                super.onOtherStatus(data, status, message);
                if (callback != null)
                    callback.error();
            }
        });
    }



    /**
     * Loads the room's goods by LiveModule's roomId and rebuilds DataHelper. The lists are cleared
     * before the request goes out, so they read as empty until the response arrives.
     */
    public void requestStoreList(LiveBaseActivity.HttpCall callback) {
        JSONObject json = new JSONObject();
        json.put("liveRoomId",LiveModule.getInstance().roomId);
        DataHelper.getInstance().clear();
        ApiManager.getApi().queryGoodsByRoomId(LiveModule.getInstance().roomId).enqueue(new HttpCallback<List<LYGoods>>() {
            @Override
            public void onSuccess(HttpData<List<LYGoods>> data, Call<HttpData<List<LYGoods>>> call, Response<HttpData<List<LYGoods>>> response) {

                // A null body still reports success and leaves the lists empty from the clear
                // above.
                if (null == data) {
                    if (callback != null)
                        callback.success();
                    return;
                }

                if (data.getStatus() == 1) {

                    List<LYGoods> commodityList = data.getData();
                    //处理数据
                    DataHelper.getInstance().clear();
                    DataHelper.getInstance().assemblyData(commodityList);

                    if (callback != null)
                        callback.success();

                } else {
                    // The callback is not called on this path.
                    showErrorDialog(data.getMessage());
                }
            }

            @Override
            public void onOtherStatus(HttpData<List<LYGoods>> data, int status, String message) {
                super.onOtherStatus(data, status, message);
                if (callback != null)
                    callback.error();
            }
        });
    }


    /**
     * Shows a titled MessageDialog with the given message and confirm text and no click listener.
     */
    protected void showErrorDialog(final String message) {
        showDialog("错误", message, "知道了", null);
    }

    /**
     * Takes the current activity from ActivityManager and centres the dialog on its root view;
     * with no current activity, nothing is shown.
     */
    protected void showDialog(String title, String message, String confirm, View.OnClickListener listener) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (null == activity) return;
        MessageDialog messageDialog = new MessageDialog(activity, title, message, confirm, null, listener, null);
        messageDialog.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
    }

}
