/*
 * Lets the user drag goods in a grid to a new place, reordering the shared DataHelper
 * liveGoodsList in step with the adapter. ItemTouchHelper calls getMovementFlags to allow drags in
 * any direction, onMove on each step over another item, onSelectedChanged when a drag starts or
 * ends, and clearView on drop. Positions index both the list and the adapter, so both must hold
 * the same goods in the same order. check only logs the list, once at construction and again after
 * each drop.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.fentezo.uniapp.model.LYGoods;

import java.util.Collections;
import java.util.List;

/**
 * Drag-only callback that reorders DataHelper's liveGoodsList to follow the grid.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * It is dereferenced without a null check in onSelectedChanged, so it must not be null.
     */
    private Vibrator mVibrator;
    /**
     * May be null; clearView then skips the callback.
     */
    ItemTouchCall mCall;

    public ItemTouchHelperCallback(Vibrator vibrator, ItemTouchCall call) {
        mVibrator = vibrator;
        mCall = call;
        check("itemTouchHelper");
    }

    /**
     * Writes one debug log line per live good with its position, id and goodSort. It has no other
     * effect.
     */
    public static void check(String tag){
        List<LYGoods> goodsList = DataHelper.getInstance().liveGoodsList;
        StringBuilder builder = new StringBuilder();
        // count is the list index, so each log line can be matched with an adapter position.
        int count = 0;
        for (LYGoods goods : goodsList) {
            builder.append("\n");
            builder.append("tag = ").append(tag).append(" count = ").append(count).append(" title = ").append(goods.getGoodsTitle()).append("  id  = ").append(goods.getID()).append(" goodSort = ").append(goods.getGoodSort()).append("\n");
            count++;
        }
        Log.d("itemTouchHelper", builder.toString());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        recyclerView.getChildAdapterPosition(viewHolder.itemView);
        // All four directions because the grid has columns. Swipe flags are 0, so onSwiped never
        // runs.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHd, RecyclerView.ViewHolder targetHd) {
        // Adapter positions are used directly as indexes into liveGoodsList. The grid must list
        // those goods in the same order.
        int fromPosition = srcHd.getAdapterPosition();
        int toPosition = targetHd.getAdapterPosition();
        // This is the shared list itself, so the reorder is visible at once to every other reader
        // of DataHelper.
        List<LYGoods> data = DataHelper.getInstance().liveGoodsList;
        // Adjacent swaps move one item and shift the ones between it and the target by one, e.g.
        // [A,B,C] from 0 to 2 becomes [B,C,A].
        if (fromPosition < toPosition) {
            // Forward drag: from 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i+ 1);
            }
        } else {
            // Backward drag: from 2 to 0 in [A,B,C] swaps (2,1) and then (1,0), giving [C,A,B].
            // When the positions are equal, neither loop runs.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Must match the list change above so the adapter and data stay in step.
        recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the dragged
        // holder at its new position.
        return true;
    }

    //侧滑监听
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
    //总布局监听选中拖拽状态，获取移动ViewHolder
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {  //手指按下和滑动时状态不为idle
            // Short buzz when a drag starts. Needs the VIBRATE permission.
            mVibrator.vibrate(60);  //震动
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the dragged item is released. The callback then submits the sort order.
        check("clearView");
        if (mCall != null) mCall.clearView();
        // The superclass resets the dropped view's translation and elevation.
        super.clearView(recyclerView, viewHolder);
    }

    /**
     * Package-private, so only code in this package can supply the drop callback.
     */
    interface ItemTouchCall {
        void clearView();
    }


}
