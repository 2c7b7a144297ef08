/*
 * Binds one song row of a typing-suggestion list with a thumbnail, a name and a singer. bind reads
 * either SearchQuery or MediaModel fields, then makes the row report the bound item to the
 * ItemListener when tapped. The views are looked up once in the constructor and reused on every
 * bind.
 */
package com.jalrolix.mocha.holder.chat.typing;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.message.TypingItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.SearchQuery;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.holder.BaseHolder;

public class TypingSongHolder extends BaseHolder {

    private ApplicationController application;
    private TypingItemAdapter.ItemListener listener;
    private ImageView thumbImage;
    private TextView nameText;
    private TextView singerText;


    public TypingSongHolder(ApplicationController context, View itemView, TypingItemAdapter.ItemListener listener) {
        super(itemView);
        this.application = context;
        this.listener = listener;
        thumbImage = (ImageView) itemView.findViewById(R.id.holder_typing_song_thumb);
        nameText = (TextView) itemView.findViewById(R.id.holder_typing_song_name);
        singerText = (TextView) itemView.findViewById(R.id.holder_typing_song_singer);
    }

    @Override
    public void bind(final Object item) {
        // Anything that is not a SearchQuery is cast to MediaModel, so the adapter must pass only
        // these two types; any other type throws ClassCastException.
        if (item instanceof SearchQuery) {
            bindSearchQuery((SearchQuery) item);
        } else {
            bindMedia((MediaModel) item);
        }
        // The listener is replaced on every bind and captures this call's item, so a recycled row
        // reports what it shows now.
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(item);
            }
        });
    }

    private void bindMedia(MediaModel media) {
        nameText.setText(media.getName());
        // The singer is set to an empty string rather than left alone, so a recycled row does not
        // keep the previous song's singer.
        if (media.getSinger() != null) {
            String singer = media.getSinger();
            singerText.setText(singer);
        } else {
            singerText.setText("");
        }
        // MediaModel's image is loaded as given, without the domain prefix that bindSearchQuery
        // adds.
        String imagePath = media.getImage();

        //set image
        Glide.with(application).load(imagePath).into(thumbImage);

    }

    private void bindSearchQuery(SearchQuery media) {
        nameText.setText(media.getFullName());
        if (media.getFullSinger() != null) {
            String singer = media.getFullSinger();
            singerText.setText(singer);
        } else {
            singerText.setText("");
        }

        String domainImage = DomainConfig.getInstance(application).getKeengImageDomain();
        String imagePath = null;
        // The URL is built only when both parts are non-empty: domain "D/" with image "a.jpg"
        // gives "D/a.jpg". If either part is empty, imagePath stays null and Glide is asked to
        // load null.
        if (!TextUtils.isEmpty(media.getImage()) && !TextUtils.isEmpty(domainImage)) {
            imagePath = domainImage + media.getImage();
        }
        //set image
        Glide.with(application).load(imagePath).into(thumbImage);

    }


}
