/*
 * Binds a text suggestion row from a CodeLabel. getLevel() is used as a string resource id for the
 * title, which is passed through TextHelper.formatText, and getCount() is used as a drawable
 * resource id for the icon. A tap hands the label to the listener's onTypingItemClick.
 */
package com.jalrolix.mocha.holder.chat.typing;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.message.TypingItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.message.CodeLabel;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.holder.BaseHolder;

public class TypingTextHolder extends BaseHolder {

    private TextView titleText;
    private Resources resources;
    private TypingItemAdapter.ItemListener listener;
    private CodeLabel codeLabel;
    private ImageView iconView;


    public TypingTextHolder(ApplicationController context, View itemView, TypingItemAdapter.ItemListener listener) {
        super(itemView);
        this.listener = listener;
        resources = context.getResources();
        titleText = (TextView) itemView.findViewById(R.id.holder_typing_item_title);
        iconView = (ImageView) itemView.findViewById(R.id.holder_typing_item_icon);
    }

    @Override
    public void bind(Object item) {
        try {
            // The cast and every step after it sit inside the try. A NullPointerException, for
            // example from a null item, ends the bind silently and leaves the previous title, icon
            // and click listener on the row.
            codeLabel = (CodeLabel) item;
            String title = TextHelper.formatText(resources.getString(codeLabel.getLevel()));
            titleText.setText(title);
            iconView.setImageResource(codeLabel.getCount());
            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypingItemClick(codeLabel);
                }
            });
        } catch (NullPointerException e) {

        }
    }
}
