/*
 * Keeps a fixed array of items and one holder per index, made lazily by createHolderInstance and
 * filled by bindHolder. setViewGroup clears the container and adds every holder's view in item
 * order. The notify methods rebind existing holders in place. setViewGroup must come first,
 * because new holders are inflated against the stored container.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.ViewGroup;

import java.util.HashMap;

/**
 * IconButtons基础Adapter，管理item的inflate、binder，还有信息变更后的Item更新
 */
public abstract class BaseIconButtonsAdapter<Holder extends BaseIconButtonHolder, Item> implements IIconButtonsAdapter<Item> {
    private ViewGroup viewGroup;
    private final Item[] items;
    /**
     * Holders are cached by index and reused across containers; access is locked on the map.
     */
    private final HashMap<Integer, Holder> holderMap = new HashMap<>();

    public BaseIconButtonsAdapter(Item[] items) {
        this.items = items;
    }

    @Override
    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        addToContainer();
    }

    /**
     * 根据itemStatus信息变更后，刷新item状态
     *
     * @param itemStatus item信息
     */
    @Override
    public void notifyOneChange(Item itemStatus) {
        for (int i = 0; i < items.length; i++) {
            // Matches by reference, not equals, and stops at the first match.
            if (itemStatus == items[i]) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void notifyAllChange() {
        for (int i = 0; i < items.length; i++) {
            notifyItemChanged(i);
        }
    }

    private void addToContainer() {
        viewGroup.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            Holder holder = getViewHolder(i);
            // Cached holders may still sit in an earlier container, and a view can only have one
            // parent, so it is detached first.
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            viewGroup.addView(holder.itemView);
        }
    }

    private void notifyItemChanged(int index) {
        Holder holder = getViewHolder(index);
        bindHolder(holder, index);
    }

    private Holder getViewHolder(int index) {
        synchronized (holderMap) {
            if (holderMap.containsKey(index)) {
                return holderMap.get(index);
            } else {
                Holder holder = createHolderInstance(viewGroup);
                // A fresh holder is bound here once, so notifyItemChanged on an index that had no
                // holder yet binds it twice.
                bindHolder(holder, index);
                holderMap.put(index, holder);
                return holder;
            }
        }
    }

    protected abstract Holder createHolderInstance(ViewGroup parent);

    protected abstract void bindHolder(Holder holder, int index);
}
