/*
 * Checks that DanmuMsg splits a "type.text" string at its first dot into a number and the rest,
 * that toString rebuilds the same string, and that the type falls back to -1 when the prefix is
 * missing or not a number; also checks that Hash.md5 returns lowercase hex.
 */
package com.fentezo.uniapp.model;

import static org.junit.Assert.assertEquals;

import com.fentezo.uniapp.common.utils.Hash;

import org.junit.Test;

public class DanmuMsgTest {
    @Test
    public void parsesTypeAndText() {
        DanmuMsg msg = new DanmuMsg("3.hello");
        assertEquals(3, msg.getMsgType());
        assertEquals("hello", msg.getMsg());
        assertEquals("3.hello", msg.toString());
    }

    @Test
    public void keepsDotsInsideTheText() {
        // Only the first dot separates the type, so later dots stay in the text and the round trip
        // is exact.
        DanmuMsg msg = new DanmuMsg("4.price 1.5.ok");
        assertEquals(4, msg.getMsgType());
        assertEquals("price 1.5.ok", msg.getMsg());
        assertEquals("4.price 1.5.ok", new DanmuMsg(msg.toString()).toString());
    }

    @Test
    public void withoutDotOrNumberTheTypeIsUnknown() {
        // Without any dot the text is empty as well, while "x.hello" still keeps the text after
        // its dot.
        DanmuMsg noDot = new DanmuMsg("hello");
        assertEquals(-1, noDot.getMsgType());
        assertEquals("", noDot.getMsg());
        DanmuMsg word = new DanmuMsg("x.hello");
        assertEquals(-1, word.getMsgType());
        assertEquals("hello", word.getMsg());
    }

    @Test
    public void md5OfKnownString() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.md5("abc"));
    }
}
