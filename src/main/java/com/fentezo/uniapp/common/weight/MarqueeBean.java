/*
 * Plain data holder: only delayMillis has a getter, and content is read directly.
 */
package com.fentezo.uniapp.common.weight;

/**
 * One notice of the marquee bar: its text, and the pause before the cycle starts again.
 */
public class MarqueeBean {
    public String content;
    public long delayMillis;

    public long getDelayMillis() {
        return delayMillis;
    }
}
