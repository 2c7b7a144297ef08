/*
 * Binds an outgoing message. It shows one of four things: a restored-message notice, a
 * downloadable file as an image, plain text with emoticons, or content with tags plus an optional
 * link preview. The preview is read as JSON from the message's file path. bind resets the sizes,
 * preview visibility and text colour each time, so a reused view does not keep the previous
 * message's state. Long press and text click are forwarded to the FeedItemListener, and link, tag
 * and smart-text clicks are passed to the text view.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;
import app.model.message.MessageConstants;
import c.g.b.menu.Logger;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.EmoTextViewListChat;

public class TextSendHolder extends MessageHolder {
    private final String TAG = TextSendHolder.class.getSimpleName();
    private EmoTextViewListChat messageText;
    private ImageView contentImage;
    private AspectImageView previewThumb;
    private TextView previewTitle, previewDesc, previewSite;
    private View previewContainer;
    private ApplicationController app;
    private SmartTextClickListener listener;
    private ChatMessage message;
    /**
     * Preview thumbnail size in pixels, computed once in the constructor and used for every
     * preview image load.
     */
    private int thumbWidth, thumbHeight;

    public TextSendHolder(Context context, SmartTextClickListener listener) {
        this.listener = listener;
        setContext(context);
        // The context must itself be the ApplicationController, because it is cast directly.
        app = (ApplicationController) context;
        thumbWidth = app.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
        // The height is the width divided by 1.77. For example, a width of 300 gives a height of
        // 169 after rounding.
        thumbHeight = Math.round(thumbWidth / 1.77f);
    }

    /**
     * Always inflates a new send layout and tags the view with this holder; convertView and
     * position are ignored.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_text_send, parent, false);
        initBaseView(view);
        messageText = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        contentImage = (ImageView) view.findViewById(R.id.message_detail_file_item_content);

        previewContainer = view.findViewById(R.id.view_preview_url);
        previewTitle = (TextView) view.findViewById(R.id.tvw_title_preview_url);
        previewDesc = (TextView) view.findViewById(R.id.tvw_desc_preview_url);
        previewSite = (TextView) view.findViewById(R.id.tvw_site_preview_url);
        previewThumb = (AspectImageView) view.findViewById(R.id.img_thumb_preview_url);

        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        previewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        previewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 3));
        previewSite.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 3));
        // Hidden first on every bind, so a reused view never shows the previous message's preview.
        // Only the last branch below may show it again.
        previewContainer.setVisibility(View.GONE);
        final FeedItemListener feedListener = getListener();
        // A long press opens the message's menu and returns true, which consumes the event
        // so no click follows it.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (feedListener != null) {
                    feedListener.onMessageLongClick(message);
                }
                return true;
            }
        };
        // Restored messages show a fixed string in the time colour instead of their content, and
        // never get a preview.
        if (message.getMessageType() == MessageConstants.MessageType.restore) {
            messageText.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
            messageText.setNormalText(getContext().getResources().getString(R.string.message_restored), listener, longClickListener);
            messageText.setTextColor(ContextCompat.getColor(mContext, R.color.text_message_time));
        } else {
            // Called before the branches so that the grey colour set by the restore branch on an
            // earlier bind is replaced with the bubble colour.
            updateTextColor();
            // Images are kept out of this branch, so those messages are rendered as text and
            // updateTextColor decides their caption.
            if (message.getType() != MessageConstants.MessageType.image && message.isFileMessage() && isDownloadable()) {
                // A non-image file message that isDownloadable reports true shows its content as
                // an image URI, and the text view is hidden.
                messageText.setVisibility(View.GONE);
                contentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(mContext).displayUriImage(contentImage, message.getContent());
            } else if (message.isTextMessage() && !TextUtils.isEmpty(message.getTextContent())) {
                messageText.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.GONE);
                messageText.setEmoticon(message.getTextContent(), message.getId(), listener, longClickListener, message);
            } else {
                messageText.setVisibility(View.VISIBLE);
                contentImage.setVisibility(View.GONE);
                if (message.getTags() != null && !message.getTags().isEmpty()) {
                    messageText.setEmoticonWithTag(app, message.getContent(), message.getId(), message, message.getTags(), tagClickListener, listener, longClickListener);
                } else {
                    messageText.setEmoticon(message.getContent(), message.getId(), listener, longClickListener, message);
                }
                bindPreviewUrl(feedListener);
            }
        }
        // Set on every bind, so a tap on the text expands the message currently bound.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedListener.onItemExpand(message);
            }
        });

    }

    /**
     * Reads the link preview as JSON from the file path field. An empty path leaves the container
     * hidden. A parse failure is
     * logged and also leaves it hidden.
     */
    private void bindPreviewUrl(FeedItemListener feedListener) {
        if (TextUtils.isEmpty(message.getFilePath())) {
            // No preview was fetched for this link: the preview stays hidden.
            previewContainer.setVisibility(View.GONE);
        } else {
            Logger.info(TAG, "filepath: " + message.getFilePath());
            // Stays null when parsing throws, and then the container remains hidden.
            FeedContent feedContent = null;
            try {
                Gson gson = new Gson();
                feedContent = gson.fromJson(message.getFilePath(), FeedContent.class);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (feedContent != null) {
                // The preview appears only with an image URL. Title, description and site are then
                // each shown or hidden on their own, depending on whether they are empty.
                if (TextUtils.isEmpty(feedContent.getImageUrl())) {
                    previewContainer.setVisibility(View.GONE);
                } else {
                    previewContainer.setVisibility(View.VISIBLE);
                    previewThumb.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(app).displaySizedImage(previewThumb, feedContent.getImageUrl(), thumbWidth, thumbHeight);
                    if (!TextUtils.isEmpty(feedContent.getItemName())) {
                        previewTitle.setVisibility(View.VISIBLE);
                        previewTitle.setText(feedContent.getItemName());
                    } else {
                        previewTitle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(feedContent.getDescription())) {
                        previewDesc.setVisibility(View.VISIBLE);
                        previewDesc.setText(feedContent.getDescription());
                    } else {
                        previewDesc.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(feedContent.getSite())) {
                        previewSite.setVisibility(View.VISIBLE);
                        previewSite.setText(feedContent.getSite());
                    } else {
                        previewSite.setVisibility(View.GONE);
                    }
                    // The URL is captured in a final local, so the click opens the link from this
                    // bind.
                    final String url = feedContent.getUrl();
                    previewContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (feedListener != null) {
                                feedListener.onWebLinkClick(message, url);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Both branches set the same bubble color. Only an image toggles the caption, which is hidden
     * when hasCaption is false or the caption is null or empty.
     */
    private void updateTextColor() {
        if (message.getType() == MessageConstants.MessageType.image) {
            messageText.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_bubble_send));
            String caption = message.getCaption();
            if (hasCaption() && caption != null && caption.length() > 0) {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(message.getCaption());
            } else {
                captionView.setVisibility(View.GONE);
            }
        } else {
            messageText.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_bubble_send));
        }
    }
}
