/*
 * Tests the converter that reads a JSON response body into HttpData<LYGoods>. A body that fits is
 * read whole. When "data" has the wrong shape, the converter still returns status, code and
 * message, with data left null. When "status" is also missing, the parse error reaches the caller.
 */
package com.fentezo.uniapp.network.core.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentezo.uniapp.model.LYGoods;
import com.fentezo.uniapp.network.HttpData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

public class LangYuGsonResponseBodyConverterTest {
    /**
     * One Gson instance serves as both the converter's Gson and the source of its type adapter.
     */
    private final Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the full generic type HttpData<LYGoods>, so the
     * adapter knows the element type of "data" despite erasure.
     */
    private final LangYuGsonResponseBodyConverter<HttpData<LYGoods>> converter =
            new LangYuGsonResponseBodyConverter<>(gson, gson.getAdapter(new TypeToken<HttpData<LYGoods>>() { }));

    private static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.parse("application/json"), json);
    }

    @Test
    public void readsAFittingBody() throws Exception {
        HttpData<LYGoods> data = converter.convert(body("{\"status\":1,\"code\":0,\"data\":{\"goodState\":\"NORMAL\"}}"));
        assertEquals(1, data.getStatus());
        assertEquals("NORMAL", data.getData().goodState);
    }

    @Test
    public void dataThatDoesNotFitGivesStatusMessageAndCode() throws Exception {
        // "data" is a string where an LYGoods object is expected, so the plain read fails. The
        // assertions require the fallback to keep status 1, code 25 and the message, and to leave
        // data null.
        HttpData<LYGoods> data = converter.convert(body("{\"status\":1,\"code\":25,\"message\":\"no deposit\",\"data\":\"text\"}"));
        assertEquals(1, data.getStatus());
        assertEquals(25, data.getCode());
        assertEquals("no deposit", data.getMessage());
        assertNull(data.getData());
    }

    @Test(expected = JsonSyntaxException.class)
    public void withoutStatusTheErrorIsRethrown() throws Exception {
        // Same mismatched "data" as above, but with no "status", so the fallback is not taken and
        // the JsonSyntaxException from the adapter is expected.
        converter.convert(body("{\"code\":25,\"data\":\"text\"}"));
    }
}
