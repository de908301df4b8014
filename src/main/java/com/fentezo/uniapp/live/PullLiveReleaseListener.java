/*
 * Dialog button handler for leaving the live room: it dismisses the dialog, releases the
 * activity's player and websocket, then calls the LiveModule back callback if one is set.
 */
package com.fentezo.uniapp.live;

import android.content.DialogInterface;

class PullLiveReleaseListener implements DialogInterface.OnClickListener {

    final PullLiveActivity activity;

    PullLiveReleaseListener(PullLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onRelease();
        if (LiveModule.getInstance().backCallback != null) {
            LiveModule.getInstance().backCallback.invoke("");
        }
    }
}
