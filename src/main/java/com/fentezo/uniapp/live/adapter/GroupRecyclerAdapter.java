package com.fentezo.uniapp.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.githang.groundrecycleradapter.OnChildClickListener;
import com.githang.groundrecycleradapter.OnGroupClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级列表adapter
 *
 * @param <G>   组model
 * @param <HVH> 标题itemViewHolder
 * @param <IVH> 子列表itemViewHolder
 * @param <FVH> 尾部ViewHolder
 */
public abstract class GroupRecyclerAdapter<G, HVH extends RecyclerView.ViewHolder,
        IVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * Marks an unused item or footer slot in Position.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Flat layout: each group takes one header, then its children, then one footer, so a group
     * with n children uses n + 2 positions.
     */
    private List<G> mGroups;
    private int mItemCount;
    private OnGroupClickListener mOnGroupClickListener;
    private OnChildClickListener mOnChildClickListener;

    /**
     * @param groups 列表数据，如果为null，则使用空数据
     */
    public GroupRecyclerAdapter(List<G> groups) {
        // A non-null list is stored as is, not copied, so add() and update() also change the
        // caller's list.
        mGroups = groups == null ? new ArrayList<G>() : groups;
        updateItemCount();
    }

    public OnGroupClickListener getOnGroupClickListener() {
        return mOnGroupClickListener;
    }

    /**
     * 组监听器
     *
     * @param onGroupClickListener 监听器
     */
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        mOnGroupClickListener = onGroupClickListener;
    }

    /**
     * 组的子item监听器
     */
    public OnChildClickListener getOnChildClickListener() {
        return mOnChildClickListener;
    }

    /**
     * 组的子item监听器
     *
     * @param onChildClickListener 监听器
     */
    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_HEADER) {
            final HVH viewHolder = onCreateHeaderViewHolder(viewGroup);
            // The listener is attached only if one is set when the holder is created. Holders
            // created earlier are not changed by a later setOnGroupClickListener.
            if (mOnGroupClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mOnGroupClickListener != null) {
                            int position = viewHolder.getAdapterPosition();
                            Position headerChildPosition = getGroupChildPosition(position);
                            int groupPosition = headerChildPosition.header;
                            mOnGroupClickListener.onGroupItemClick(v, groupPosition);
                        }
                    }
                });
            }
            return viewHolder;
        } else if (type == TYPE_ITEM) {
            final IVH viewHolder = onCreateItemViewHolder(viewGroup);
            if (mOnChildClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mOnChildClickListener != null) {
                            int position = viewHolder.getAdapterPosition();
                            Position headerChildPosition = getGroupChildPosition(position);
                            mOnChildClickListener.onChildClick(v, headerChildPosition.header, headerChildPosition.item);
                        }
                    }
                });
            }
            return viewHolder;
        }
        // Every other type, i.e. TYPE_FOOTER, gets a footer holder.
        return onCreateFooterViewHolder(viewGroup);
    }

    @Override
    public int getItemViewType(int position) {
        ItemType itemType = getItemType(position);
        if (itemType == ItemType.HEADER) {
            return TYPE_HEADER;
        } else if (itemType == ItemType.FOOTER) {
            return TYPE_FOOTER;
        }
        // FIRST_CHILD and NOT_FIRST_CHILD both use the item view type.
        return TYPE_ITEM;
    }

    protected abstract HVH onCreateHeaderViewHolder(ViewGroup parent);

    protected abstract IVH onCreateItemViewHolder(ViewGroup parent);

    protected abstract FVH onCreateFooterViewHolder(ViewGroup parent);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Position headerChildPosition = getGroupChildPosition(position);
        // The footer is checked first, then the child. A header has both item and footer INVALID.
        if (headerChildPosition.footer != INVALID_POSITION) {
            onBindFooterViewHolder((FVH) viewHolder, headerChildPosition.header);
        } else if (headerChildPosition.item != INVALID_POSITION) {
            onBindChildViewHolder((IVH) viewHolder, headerChildPosition.header, headerChildPosition.item);
        } else {
            onBindHeaderViewHolder((HVH) viewHolder, headerChildPosition.header);
        }
    }

    protected abstract void onBindHeaderViewHolder(HVH holder, int position);

    protected abstract void onBindChildViewHolder(IVH holder, int headPosition, int position);

    protected abstract void onBindFooterViewHolder(FVH holder, int position);

    /**
     * Get group and child positions from a given flat position.
     *
     * @param flatPosition the flat position for which to get group and child position.
     * @return the group and child position for the given flat position.
     */
    public Position getGroupChildPosition(int flatPosition) {

        // Example with groups of 2 and 0 children: 0 header g0, 1-2 children, 3 footer g0, 4
        // header g1, 5 footer g1. Position 2 gives header 0, item 1. Position 5 gives header 1
        // with a footer.
        Position position = new Position();

        // Each group takes one header, its children and one footer
        int totalCounter = 0;

        for (G group : mGroups) {

            // If position matches counter, it is the header of this group
            if (flatPosition == totalCounter) {
                position.item = INVALID_POSITION;
                position.footer = INVALID_POSITION;
                return position;
            }

            // Increment the first child position because position found is not a header.
            totalCounter++;

            // Store the groupSize here so we do not have call method again
            int groupSize = getChildCount(group);
            if (groupSize > 0) {

                position.item = flatPosition - totalCounter;

                // If the item has not reached groupSize then the index is a child
                if (position.item < groupSize) {
                    position.footer = INVALID_POSITION;
                    return position;
                }

                // If the item is the same as groupSize then the index must be a footer
                if (position.item == groupSize) {
                    totalCounter--;
                    // footer ends up holding the header's flat position, not a group index.
                    // Callers only test it against INVALID_POSITION.
                    position.footer = totalCounter;
                    position.item = INVALID_POSITION;
                    return position;
                }

            }

            // Headers with no children are directly followed by their footer
            else if (flatPosition == totalCounter) {
                // For an empty group the footer sits right after the header, at totalCounter after
                // the increment above.
                totalCounter--;
                position.footer = totalCounter;
                position.item = INVALID_POSITION;
                return position;
            }

            // skip the children and the footer to the next header
            totalCounter += groupSize + 1;

            // increment the header value
            position.header++;

        }

        // A position past the last footer returns header equal to getGroupCount().
        return position;
    }

    /**
     * Recounts on every call, so changes to child lists are picked up without calling
     * updateItemCount. Each call walks all groups.
     */
    public int getItemCount() {
        updateItemCount();
        return mItemCount;
    }

    public void updateItemCount() {
        int totalItemCount = 0;
        for (G group : mGroups) {
            // The header and the footer take one flat position each.
            totalItemCount += getChildCount(group) + 2;
        }
        mItemCount = totalItemCount;
    }

    protected abstract int getChildCount(G group);

    public int getGroupCount() {
        return mGroups.size();
    }

    /**
     * 添加新的列表数据
     *
     * @param newData 列表数据
     */
    public void add(List<G> newData) {
        // Taken before adding, so it is the old count, and the notified range covers exactly the
        // new groups' positions.
        int positionStart = getItemCount();
        addGroups(newData);
        updateItemCount();
        notifyItemRangeInserted(positionStart, mItemCount - positionStart);
    }

    /**
     * 全量更新列表数据
     *
     * @param groups 列表数据，如果为null，则使用空数据
     */
    public void update(List<G> groups) {
        // This clears the list given to the constructor as well. A null argument leaves the
        // adapter empty.
        mGroups.clear();
        addGroups(groups);
        updateItemCount();
        notifyDataSetChanged();
    }

    private void addGroups(List<G> groups) {
        if (groups != null) {
            mGroups.addAll(groups);
        }
    }

    /**
     * Takes a group index, not a flat position.
     */
    public G getGroup(int position) {
        return mGroups.get(position);
    }


    /**
     * header is the group index, item the child index within that group. Any value other than
     * INVALID_POSITION in footer marks a footer.
     */
    public static class Position {
        public int header;
        public int item = INVALID_POSITION;
        public int footer = INVALID_POSITION;
    }

    public enum ItemType {
        HEADER,
        FIRST_CHILD,
        NOT_FIRST_CHILD,
        FOOTER
    }

    public ItemType getItemType(int position) {
        int totalDeltaCount = 0;

        for (G group : mGroups) {

            if (position == totalDeltaCount) {
                return ItemType.HEADER;
            }

            int groupSize = getChildCount(group);

            // The counter moves past the header before groupSize is tested, so for an empty group
            // the next position is reported as FOOTER.
            if (position == ++totalDeltaCount && groupSize != 0) {
                return ItemType.FIRST_CHILD;
            }

            totalDeltaCount += groupSize;
            if (position < totalDeltaCount) {
                return ItemType.NOT_FIRST_CHILD;
            }
            if (position == totalDeltaCount) {
                return ItemType.FOOTER;
            }

            // skip the footer to the next header
            totalDeltaCount++;

        }
        // Reached only for positions past the last footer or below zero.
        throw new IllegalStateException("Could not find item type for item position " + position);
    }
}
