/*
 * Shows one VoteItem as a tile with a preview image, the author's name, a formatted vote count and
 * a vote button. The constructor sizes the image from the application's getScreenShortSide() value
 * and keeps the VoteListener it was given. bind() fills the views, starts the image load and
 * attaches the button handler, and a tap then passes the bound item to the listener. Because the
 * handler reads the vote field, a tap always refers to the item bound most recently.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.VoteItem;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class VoteHolder extends BaseHolder implements View.OnClickListener {

    private Context context;
    private Resources resources;

    private VoteListener listener;

    private ApplicationController app;
    private int screenWidth;

    private VoteItem vote;
    private ImageView image;
    private TextView authorName;
    private TextView totalVotes;
    private Button voteButton;
    private ProgressLoading progressLoading;

    public VoteHolder(View itemView, Context context, VoteListener listener) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        resources = this.context.getResources();
        this.listener = listener;

        image = (ImageView) itemView.findViewById(R.id.vote_image_preview);
        authorName = (TextView) itemView.findViewById(R.id.vote_author);
        totalVotes = (TextView) itemView.findViewById(R.id.vote_total_votes);
        voteButton = (Button) itemView.findViewById(R.id.vote_button);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // The preview is one third of the screen value wide, with the height scaled by the fixed
        // factor and truncated: 1080 gives 360 by 604 px.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    /**
     * Called from bind() so the button works only once a vote is bound; setting the same listener
     * again on rebind just replaces it.
     */
    private void setListeners() {
        voteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the vote button is registered, but the id check keeps other views from triggering a
        // vote if they are ever given this listener.
        if (v.getId() == R.id.vote_button) {
            listener.onVote(vote);
        }
    }

    @Override
    public void bind(Object object) {
        vote = (VoteItem) object;

        authorName.setText(vote.getAuthorName());
        // The total count is inserted into a format string from resources, so the wording around
        // the number comes from the string table.
        totalVotes.setText(String.format(resources.getString(R.string.guest_book_holder_vote),
                vote.getTotalVote()));

        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(vote.getImagePath());
        // The spinner is shown at load start and hidden on success or failure.
        ImageLoader.getInstance(context).displayWithListener(image, url, new ImageLoadTask.LoadListener() {
            @Override
            public void onLoadStarted() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady() {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(GlideException er) {
                progressLoading.setVisibility(View.GONE);
            }
        });

        setListeners();
    }

    /**
     * Receives vote requests from the tile, with the item that was bound when the button was
     * pressed.
     */
    public interface VoteListener {

        void onVote(VoteItem vote);
    }
}
