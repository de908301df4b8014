/*
 * Keeps one lazily built ILYApi behind synchronized methods. The interceptor reads LiveModule's
 * token, uuid, sign and app-info fields on every request, so new values take effect on the next
 * call without a rebuild. Only a new host needs resetBaseUrl, which drops the instance so that the
 * next getApi builds one against the stored ENV_URL.
 */
package com.fentezo.uniapp.network.core;

import com.fentezo.uniapp.live.LiveModule;
import com.fentezo.uniapp.network.ILYApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared backend API. Each request carries the header values LiveModule holds at that
 * moment; resetBaseUrl rebuilds the API for a newly stored host.
 */
public class ApiManager {
    private static ILYApi api;

    public static synchronized ILYApi getApi() {
        if (api == null) {
            api = NetworkKit.create(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    LiveModule module = LiveModule.getInstance();
                    Request.Builder builder = chain.request().newBuilder();
                    NetworkKit.header(builder, "DF-SHOP-TOKEN", module.dfShopToken);
                    NetworkKit.header(builder, "uuid", module.uuid);
                    NetworkKit.header(builder, "md5-sign", module.md5Sign);
                    NetworkKit.header(builder, "DF-SHOP-APP-INFO", module.dfShopAppInfo);
                    // NetworkKit.header skips null values, so a field that is not yet set sends no
                    // header at all rather than an empty one.
                    return chain.proceed(builder.build());
                }
            });
        }
        return api;
    }

    public static synchronized void resetBaseUrl() {
        api = null;
    }
}
