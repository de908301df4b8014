/*
 * Turns off a RecyclerView's item animations by zeroing all four durations and disabling change
 * animations. The cast requires a SimpleItemAnimator; any other animator type throws
 * ClassCastException.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

public class ViewTools {
    public static void closeAnimator(RecyclerView recyclerView){
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
