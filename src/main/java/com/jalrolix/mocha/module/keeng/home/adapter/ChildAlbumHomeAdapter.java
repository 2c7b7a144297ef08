/*
 * Binds album entries of a home row into generic BaseViewHolder cells, each either an album card
 * or a 'view all' cell. A position whose getItem result is non-null shows name, singer and cover,
 * and reports the album on click. A null result, with hasMore on, swaps the cell to the view-all
 * layout, whose click reports a category click carrying the adapter's tag.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import com.natcom.superapp.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;

import java.util.List;

public class ChildAlbumHomeAdapter extends ObjectListAdapter<AllModel> {

    public ChildAlbumHomeAdapter(Context context, List<AllModel> list, ItemClickListener listener) {

        super(context, list, listener);
        // Turns on the view-all branch of onBindViewHolder for positions without an item.
        setHasMore(true);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(com.natcom.superapp.R.layout.holder_child_album_home, null);
        return new BaseViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final AllModel album = getItem(position);
        if (album != null) {


            // Visibility is set on every bind in both branches because holders are recycled: a
            // cell last used as view-all would otherwise keep its image and texts hidden.
            holder.setVisible(R.id.image, true);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, true);
            holder.setVisible(com.natcom.superapp.R.id.tvContent, true);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, false);
            holder.setText(com.natcom.superapp.R.id.tvTitle, album.getName());
            holder.setText(com.natcom.superapp.R.id.tvContent, album.getSinger());
            View itemAlbum = holder.getView(R.id.image);

            if (itemAlbum instanceof ImageView) {
                ImageBusiness.loadAlbumByPosition(album.getImage(), (ImageView) itemAlbum, position);
            }

            // A new listener is attached on each bind so it captures this position's album; the
            // listener field is checked at click time, not bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onAllModelClick(album);
                    }
                }
            });

        } else if (hasMore()) {


            holder.setVisible(R.id.image, false);
            holder.setVisible(com.natcom.superapp.R.id.tvTitle, false);
            holder.setVisible(com.natcom.superapp.R.id.tvContent, false);
            holder.setVisible(com.natcom.superapp.R.id.layout_view_all, true);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onCategoryClick(view, ChildAlbumHomeAdapter.this.getTag());
                    }
                }
            });
        }

    }


}
