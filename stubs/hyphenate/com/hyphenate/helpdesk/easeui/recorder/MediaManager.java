// Stand-in for the customer-service UI's voice player. The stand-in chat has no voice messages, so
// nothing is ever playing and release has nothing to free.
package com.hyphenate.helpdesk.easeui.recorder;

public class MediaManager {
    public static void release() {
    }
}
