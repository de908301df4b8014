/*
 * Binds each DanmuMsg in a list to one TextView row, whose text is getMsg() and whose background
 * depends on the message type. The adapter keeps the list it was given, so callers who change that
 * list must call the notify methods themselves. A clipboard manager is fetched once in the
 * constructor, and every row's long-press listener uses it.
 */
package com.fentezo.uniapp.live.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.model.DanmuMsg;

import java.util.List;

/**
 * 弹幕适配器
 */
public class DanmuAdapter extends RecyclerView.Adapter<DanmuAdapter.ViewHolder> {
    /**
     * Shows chat messages as text rows. A long press copies the message's textContent to the
     * clipboard.
     */
    private Context context;
    private List<DanmuMsg> list;
    /**
     * Fetched once in the constructor and shared by the long-press listeners of every row.
     */
    ClipboardManager cm;
    public DanmuAdapter(Context context, List<DanmuMsg> list) {
        this.context = context;
        this.list = list;
        cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the row's root are not applied, so the
        // RecyclerView's layout manager gives the row its default layout params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.comment_text, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // i is the adapter position, so list.get(i) stays in range only while changes to the list
        // are matched by notify calls.
        DanmuMsg msg = list.get(i);
        // Types 10, 1 and 4 have their own background; 3 and any other type take the layout's
        // half-black one.
        switch (msg.getMsgType()) {
            case DanmuMsg.MSG_TYPE_JINGPAI_JOIN:
                viewHolder.textView.setBackground(
                        context.getResources().getDrawable(R.drawable.comment_bg_gold));

                break;
            case DanmuMsg.MSG_TYPE_ENTRY:
                viewHolder.textView.setBackground(
                        context.getResources().getDrawable(R.drawable.comment_bg_black));
                break;
            case DanmuMsg.MSG_TYPE_NORMAL_MSG:
            default:
                viewHolder.textView.setBackground(
                        context.getResources().getDrawable(R.drawable.comment_bg_half_black));
                break;
            case DanmuMsg.MSG_TYPE_ZHUBO_MSG:
                viewHolder.textView.setBackground(
                        context.getResources().getDrawable(R.drawable.comment_bg_half_gold));
                break;
        }

        // A new listener is set on every bind, replacing the one from the row this view showed
        // before. It copies msg.textContent, not the getMsg() text shown below.
        viewHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The toast is shown before the clip is set, so it appears even if setPrimaryClip
                // then fails.
                Toast.makeText(v.getContext(), "复制成功", Toast.LENGTH_LONG).show();
                // msg is the message from the bind that set this listener, so a recycled row
                // copies the text of its current message.
                ClipData clipData = ClipData.newPlainText("Label", msg.textContent);
                cm.setPrimaryClip(clipData);
                return true;
            }
        });

        viewHolder.textView.setText(msg.getMsg());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of comment_text to be a TextView; any other root throws
            // ClassCastException here.
            textView = (TextView) itemView;
        }
    }
}
