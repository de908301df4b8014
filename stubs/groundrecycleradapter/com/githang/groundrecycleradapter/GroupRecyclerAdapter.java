// Stand-in for groundrecycleradapter's GroupRecyclerAdapter: each group shows one header row followed
// by its child rows.
package com.githang.groundrecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<G> groups;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups;
    }

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    protected abstract int getChildCount(G group);

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : groups) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] p = locate(position);
        if (p[1] < 0) {
            onBindGroupViewHolder((GVH) holder, p[0]);
        } else {
            onBindChildViewHolder((CVH) holder, p[0], p[1]);
        }
    }

    /** {group, child} of a row; child is -1 on a header row. */
    private int[] locate(int position) {
        for (int g = 0; g < groups.size(); g++) {
            int children = getChildCount(groups.get(g));
            if (position <= children) {
                return new int[]{g, position - 1};
            }
            position -= children + 1;
        }
        throw new IndexOutOfBoundsException();
    }
}
