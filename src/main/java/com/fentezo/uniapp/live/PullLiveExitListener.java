/*
 * Dialog button handler for the small-window choice; it hands off to PullLiveActivity.exitFunction
 * and does not dismiss the dialog itself.
 */
package com.fentezo.uniapp.live;

import android.content.DialogInterface;
import android.util.Log;

class PullLiveExitListener implements DialogInterface.OnClickListener{

    final PullLiveActivity activity;

    PullLiveExitListener(PullLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        Log.d("exitFunction","  onCloseClick  exitFunction ");
        activity.exitFunction();
    }
}
