/*
 * Receives pause and resume notices from a live activity.
 */
package com.fentezo.uniapp.live;

public interface IActivityDelegate {
    void onLiveActivityPause();

    void onLiveActivityResume();
}
