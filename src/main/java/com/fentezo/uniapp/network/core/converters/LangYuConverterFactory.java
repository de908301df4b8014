package com.fentezo.uniapp.network.core.converters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 *    desc   : 自定义 GsonConverterFactory
 */
public class LangYuConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static LangYuConverterFactory create() {
        return create(new Gson());
    }
    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static LangYuConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson can not be null");
        return new LangYuConverterFactory(gson);
    }

    private final Gson gson;

    public LangYuConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * ResponseBody ->> HttpData
     */
    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LangYuGsonResponseBodyConverter<>(gson, adapter);
    }


    /**
     * 请求参数转换
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LangYuRequestBodyConverter<>(gson, adapter);
    }
}
