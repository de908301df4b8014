/*
 * Weex module that asks the server whether a newer app build exists and passes the answer to
 * AppUpdateUtils for its update check. The request headers are built from the script options, so
 * each call uses the signing values the script supplies.
 */
package com.fentezo.uniapp.live;

import com.alibaba.fastjson.JSONObject;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fentezo.uniapp.network.AppHeader;
import com.fentezo.uniapp.network.HttpData;
import com.fentezo.uniapp.network.NewHttpCallback;
import com.fentezo.uniapp.network.core.NetworkKit;
import com.fentezo.uniapp.update.UpdateModel;

import retrofit2.Call;

public class UpgradeModule extends WXModule {


    @JSMethod(uiThread = true)
    public void showUpgradeDialog(JSONObject options,JSCallback callback){

        // Six option keys are copied into the header; a missing key leaves that field null.
        AppHeader header = new AppHeader();
        header.DF_SHOP_APP_INFO = options.getString("DF-SHOP-APP-INFO");
        header.DF_SHOP_REQUEST_TIME = options.getString("DF-SHOP-REQUEST-TIME");
        header.DF_SHOP_APP_SIGN = options.getString("DF-SHOP-APP-SIGN");
        header.uuid = options.getString("uuid");
        header.md5_sign = options.getString("md5-sign");
        header.osType = options.getString("osType");

        NetworkKit kit = new NetworkKit(header);

        kit.getApi().checkApp().enqueue(new NewHttpCallback<UpdateModel>(){

            @Override
            public void onResponse(HttpData<UpdateModel> response, Call<HttpData<UpdateModel>> call) {
                try {
                    // Earlier update data is cleared first, and any exception from this is ignored
                    // so the check still goes on.
                    AppUpdateUtils.getInstance().clearAllData();
                }catch (Exception ex){}

                // The theme and data-source settings are applied on every response, before osType
                // is tested.
                AppUpdateUtils.getInstance().getUpdateConfig().setUiThemeType(399);
                AppUpdateUtils.getInstance().getUpdateConfig().setDataSourceType(12);
                UpdateModel model = response.getData();
                // Only a response whose osType is android_b, ignoring case, starts the update
                // check; any other value ends here without feedback.
                if("android_b".equalsIgnoreCase(model.osType)){
                    AppUpdateUtils.getInstance().checkUpdate(model);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
            }

            @Override
            public void onFinal() {
                super.onFinal();
            }
        });
    }

    //普通更新
    public String jsonDataUnForce = "{" +
            "\"versionCode\": 125," +
            "\"isForceUpdate\": 1," +
            "\"preBaselineCode\": 24," +
            "\"versionName\": \"v2.3.1\"," +
            "\"downurl\": \"http://files.example/apk/app-release_231_jiagu_sign.apk\"," +
            "\"updateLog\": \"1、优化细节和体验，更加稳定\n" +
            "2、引入大量优质用户\r\n" +
            "3、修复已知bug\n" +
            "4、风格修改\"," +
            "\"size\": \"31338250\"" +
            "}";
}
