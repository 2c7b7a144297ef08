/*
 * Shows sticker collections as list rows. getView reuses an inflated row and its RowHolder, fills
 * in the name, plural count, new mark, icon and button label from one StickerCollection, and sends
 * button clicks to StickerStoreFragment. setListCollection and setCollectionIds replace the two
 * lists but don't notify the list, so a caller that swaps them must call notifyDataSetChanged
 * afterwards.
 */
package app.sticker.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.helper.DomainConfig;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sticker store: icon, name, sticker count and a "new" mark for the ids the store
 * has not shown before. The row button downloads a collection, updates a downloaded one that has
 * a newer version, or (for a downloaded, current one) asks the fragment to delete it.
 */
public class StickerStoreAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final StickerStoreFragment fragment;
    /**
     * Never null once the constructor has run. The caller's list is kept as given, so each redraw
     * reads whatever the list holds at that moment.
     */
    private List<StickerCollection> collections;
    /**
     * Each row's getServerId() is looked up here to decide whether the row shows the new mark.
     */
    private ArrayList<Integer> newCollectionIds;

    public StickerStoreAdapter(Context context, List<StickerCollection> collections,
                               StickerStoreFragment fragment, ArrayList<Integer> newCollectionIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        // Called from the constructor so that null arguments become empty lists before getCount or
        // getView can run.
        setListCollection(collections);
        setCollectionIds(newCollectionIds);
    }

    public void setListCollection(List<StickerCollection> collections) {
        this.collections = collections == null ? new ArrayList<StickerCollection>() : collections;
    }

    public void setCollectionIds(ArrayList<Integer> newCollectionIds) {
        this.newCollectionIds = newCollectionIds == null ? new ArrayList<Integer>() : newCollectionIds;
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public StickerCollection getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server id is the row id, so a row keeps its id when the list order changes.
        return collections.get(position).getServerId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A null convertView means no recycled row is offered. The holder built here is stored in
        // the tag so that later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_store, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final StickerCollection collection = getItem(position);
        holder.name.setText(collection.getCollectionName());
        // The first count selects the plural form and the second fills the format placeholder, so
        // 1 picks the singular text and 12 the plural one.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.sticker_store_count,
                collection.getNumberSticker(), collection.getNumberSticker()));
        // Set on every bind in both directions, because a recycled row would otherwise keep the
        // mark of the collection it showed before.
        holder.newMark.setVisibility(newCollectionIds.contains(collection.getServerId()) ? View.VISIBLE : View.GONE);
        String icon = collection.getCollectionIconPath();
        // A null or empty path uses the built-in drawable. Otherwise the path is appended to the
        // file domain, so "/s/a.png" becomes that domain followed by "/s/a.png".
        if (TextUtils.isEmpty(icon)) {
            holder.icon.setImageResource(R.drawable.ic_sticker_default);
        } else {
            Glide.with(context).load(DomainConfig.getInstance(context).getFileV1Domain() + icon).into(holder.icon);
        }
        final boolean downloaded = collection.isDownloaded();
        // An update needs a download first: a collection that isn't downloaded shows the download
        // label even when it has the update flag.
        final boolean update = downloaded && collection.isUpdateCollection();
        if (update) {
            holder.action.setText(R.string.update);
        } else if (downloaded) {
            holder.action.setText(R.string.delete);
        } else {
            holder.action.setText(R.string.sticker_store_download);
        }
        // Each bind replaces the previous listener with a new one that captures this bind's
        // collection and flags, so a recycled button acts on the row it now shows.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (update) {
                    // true asks for an update of the downloaded collection; the plain download
                    // below passes false.
                    fragment.downloadCollection(collection, true);
                } else if (downloaded) {
                    fragment.confirmDelete(collection);
                } else {
                    fragment.downloadCollection(collection, false);
                }
            }
        });
        return convertView;
    }

    private static class RowHolder {
        final ImageView icon;
        final TextView name;
        final TextView newMark;
        final TextView count;
        final Button action;

        RowHolder(View view) {
            icon = view.findViewById(R.id.sticker_store_icon);
            name = view.findViewById(R.id.sticker_store_name);
            newMark = view.findViewById(R.id.sticker_store_new);
            count = view.findViewById(R.id.sticker_store_count);
            action = view.findViewById(R.id.sticker_store_action);
        }
    }
}
