package com.fentezo.uniapp.network.core.converters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.fentezo.uniapp.network.HttpData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * ResponseBody ->> HttpData
 * 自定义 GsonResponseBodyConverter
 */

public class LangYuGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    LangYuGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
       try {
            String response = value.string();

            JSONObject resultJson;
            try {
                resultJson = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                resultJson = null;
            }

            int status = resultJson != null ? resultJson.optInt("status", -1) : -1;


            MediaType mediaType = value.contentType();
            Charset charset = mediaType != null ? mediaType.charset(Util.UTF_8) : Util.UTF_8;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes(charset));
            Reader reader = new InputStreamReader(inputStream, charset);
            JsonReader jsonReader = gson.newJsonReader(reader);
            try {
                return adapter.read(jsonReader);
            } catch (JsonSyntaxException e){
                //没有 status 字段时，解析错误直接抛出
                if (status == -1) {
                    throw e;
                }
                //格式不匹配时，用 status、message、code 构造一个不带数据的 HttpData
                HttpData data = new HttpData<>();
                data.setData(null);
                data.setStatus(status);
                data.setMessage(resultJson.optString("message"));
                data.setCode(resultJson.optInt("code"));
                return (T) data;
            }
        } finally {
            value.close();
        }
    }
}
