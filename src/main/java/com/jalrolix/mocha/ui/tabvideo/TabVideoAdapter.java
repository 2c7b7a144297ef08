/*
 * Serves as a base adapter for the video tab whose rows wrap payloads in `ItemObject`. Each has an
 * id, a cloneable info and a type that picks the view type. `updateItems` diffs incoming items
 * against stored ones and stores clones. Row identity, content equality and change payloads are
 * routed through overridable hooks: by default identity compares ids and content compares
 * `toString` output. Subclasses supply holder creation and binding.
 */
package com.jalrolix.mocha.ui.tabvideo;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.List;

public abstract class TabVideoAdapter extends RecyclerView.Adapter<TabVideoAdapter.ItemViewHolder> {

    protected final BaseSlidingFragmentActivity activity;
    protected final LayoutInflater inflater;
    protected final ArrayList<ItemObject> items;
    protected ItemListener listener;

    public TabVideoAdapter(BaseSlidingFragmentActivity activity) {
        Boolean.valueOf(false);
        this.activity = activity;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        ApplicationController application = (ApplicationController) activity.getApplication();
        application.getAppComponent();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        Boolean.valueOf(true);
    }

    public void hideLoading() {
        Boolean.valueOf(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // `LOAD_MORE` rows map to view type -1, and every other type maps to -2, so subclasses see
        // only two view types.
        ItemType type = items.get(position).getType();
        if (type == ItemType.LOAD_MORE) {
            return -1;
        } else {
            return -2;
        }
    }

    /**
     * Null or empty input is ignored, so this cannot clear the list. Clones are stored, so later
     * changes to the caller's objects do not reach the adapter. The diff runs before the list is
     * cleared because it reads the current contents.
     */
    public final void updateItems(ArrayList<ItemObject> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ListDiffCallback(newItems, items));
            items.clear();
            for (ItemObject item : newItems) {
                items.add(item.clone());
            }
            diff.dispatchUpdatesTo(this);
        }
    }

    /**
     * Rows match by id. A null old id throws, and the diff callback turns that into "not the same
     * item".
     */
    protected boolean isItemSame(ItemObject oldItem, ItemObject newItem) {
        if (oldItem.getId().equals(newItem.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Compares `toString` output, which includes the id, the type and the info's own `toString`.
     * Content counts as equal only when the info's string form is equal too.
     */
    protected boolean isContentSame(ItemObject oldItem, ItemObject newItem) {
        if (oldItem.toString().equals(newItem.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Null by default, which makes changed rows rebind without a payload. Subclasses can return a
     * payload for partial binds.
     */
    protected Object getItemChangePayload(ItemObject oldItem, ItemObject newItem) {
        return null;
    }

    /**
     * Wraps each hook in a try block so a failing comparison counts as "different" and a failing
     * payload lookup as no payload.
     */
    private class ListDiffCallback extends DiffUtil.Callback {

        private final List<ItemObject> oldList;
        private final List<ItemObject> newList;

        ListDiffCallback(List<ItemObject> newList, List<ItemObject> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            try {
                ItemObject objOld = oldList.get(oldItemPosition);
                ItemObject objNew = newList.get(newItemPosition);
                return isContentSame(objOld, objNew);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            try {
                ItemObject objOld = oldList.get(oldItemPosition);
                ItemObject objNew = newList.get(newItemPosition);
                return isItemSame(objOld, objNew);
            } catch (Exception e) {
                return false;
            }
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            try {
                ItemObject objOld = oldList.get(oldItemPosition);
                ItemObject objNew = newList.get(newItemPosition);
                return getItemChangePayload(objOld, objNew);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }

    public interface ItemListener {
    }

    public enum ItemType {
        NORMAL, BANNER, LOAD_MORE, EMPTY, END;
    }

    /**
     * Makes the whole row clickable with the holder as its listener. Subclasses override `onClick`
     * to react.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public static class ItemObject implements Copyable {
        private String id;
        private Copyable info;
        private ItemType type = ItemType.NORMAL;

        public String getId() {
            return id;
        }

        public Copyable getInfo() {
            return info;
        }

        public ItemType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ItemObject{" +
                    "id='" + id + '\'' +
                    ", info=" + info +
                    ", type=" + type +
                    '}';
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInfo(Copyable info) {
            this.info = info;
        }

        /**
         * A null info is first replaced on this object with an `EmptyItem`, whose `clone` returns
         * null, so the copy ends up with null info. If cloning throws, the method returns this
         * same object instead of a copy.
         */
        @Override
        public ItemObject clone() {
            try {
                ItemObject copy = new ItemObject();
                if (info == null) {
                    info = new EmptyItem();
                }
                copy.info = info.clone();
                copy.id = id;
                copy.type = type;
                return copy;

            } catch (Exception ex) {
            }
            return this;
        }

        public void setType(ItemType type) {
            this.type = type;
        }
    }

    /**
     * Marks an item with no info. Its clone is null, so copies carry null info.
     */
    public static class EmptyItem implements Copyable {

        @Override
        public Copyable clone() {
            return null;
        }
    }

    /**
     * Declares `clone` publicly so `ItemObject` can copy its info through this type.
     */
    public interface Copyable {
        Copyable clone();
    }
}
