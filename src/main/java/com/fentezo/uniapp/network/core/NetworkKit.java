/*
 * Creates Retrofit clients for ILYApi. The static create is shared with ApiManager: it takes a
 * header interceptor, adds LyEventListener and the LangYu converters, and roots the base URL at
 * the host stored under ENV_URL. An instance instead takes its headers from one AppHeader, and
 * each getApi call builds a new client and API with them.
 */
package com.fentezo.uniapp.network.core;

import com.fentezo.uniapp.common.utils.CorePersistenceUtil;
import com.fentezo.uniapp.network.AppHeader;
import com.fentezo.uniapp.network.ILYApi;
import com.fentezo.uniapp.network.LyEventListener;
import com.fentezo.uniapp.network.core.converters.LangYuConverterFactory;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Builds the backend API for the stored host (ENV_URL) with the given headers.
 */
public class NetworkKit {
    /**
     * The interceptor reads this object's fields at request time, so later changes to them show up
     * in later requests.
     */
    private final AppHeader header;

    public NetworkKit(AppHeader header) {
        this.header = header;
    }

    public ILYApi getApi() {
        return create(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                header(builder, "uuid", header.uuid);
                header(builder, "osType", header.osType);
                header(builder, "md5-sign", header.md5_sign);
                header(builder, "DF-SHOP-APP-INFO", header.DF_SHOP_APP_INFO);
                header(builder, "DF-SHOP-APP-SIGN", header.DF_SHOP_APP_SIGN);
                header(builder, "DF-SHOP-REQUEST-TIME", header.DF_SHOP_REQUEST_TIME);
                return chain.proceed(builder.build());
            }
        });
    }

    /**
     * The stored host, "" before one is set.
     */
    public static String getIndexUrl() {
        return CorePersistenceUtil.getParam("ENV_URL");
    }

    /**
     * Every API path is absolute, so the base is the host's root.
     */
    static ILYApi create(Interceptor headers) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headers)
                .eventListener(new LyEventListener())
                .build();
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(getIndexUrl()).resolve("/"))
                .client(client)
                .addConverterFactory(LangYuConverterFactory.create())
                .build()
                .create(ILYApi.class);
    }

    /** A value not set is left out. */
    static void header(Request.Builder builder, String name, String value) {
        if (value != null) {
            // header replaces any value with the same name already on the request instead of
            // adding a second one.
            builder.header(name, value);
        }
    }
}
