/*
 * Draws a call row. A constructor picks the layout, and inflateView caches the icon, text and
 * duration views. bind fills those views and wires a tap on the whole row to the listener's
 * call-back handler. The received layout is the default; the protected constructor lets a subclass
 * use another layout that carries the same view ids.
 */
package com.jalrolix.mocha.holder.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.TimeHelper;
import com.natcom.superapp.R;

/**
 * A call in the thread (received side): what happened and how long it lasted. A tap calls back.
 */
public class CallHolder extends MessageHolder {
    /**
     * Fixed per holder. Any layout passed in must contain the three ids looked up in inflateView,
     * or bind will hit null views.
     */
    private final int layoutId;
    private ImageView iconView;
    private TextView contentView;
    private TextView durationView;
    private ChatMessage message;

    public CallHolder(ApplicationController app) {
        this(app, R.layout.holder_call_received);
    }

    /** The form used outside the thread: see MessageHolder.isSent. */
    public CallHolder(ApplicationController app, boolean isSent) {
        this(app);
        // Set after this(app), so the received layout stays in place and only the flag changes.
        this.isSent = isSent;
    }

    protected CallHolder(ApplicationController app, int layoutId) {
        setContext(app);
        this.layoutId = layoutId;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(layoutId, parent, false);
        initBaseView(view);
        iconView = (ImageView) view.findViewById(R.id.img_call_type);
        contentView = (TextView) view.findViewById(R.id.message_text_content);
        durationView = (TextView) view.findViewById(R.id.tvw_call_duration);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        contentView.setText(message.getContent());
        // A positive duration marks a completed call, shown with the done icon and its length.
        // Zero or a negative value hides the length and shows the missed icon.
        if (message.getDuration() > 0) {
            durationView.setVisibility(View.VISIBLE);
            // The duration is held in seconds. Multiplying by 1000L turns it into milliseconds in
            // long arithmetic, so a large value cannot overflow an int. For example, 90 s becomes
            // 90000 ms before formatting.
            durationView.setText(TimeHelper.formatDuration(message.getDuration() * 1000L));
            iconView.setImageResource(R.drawable.ic_call_done);
        } else {
            durationView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.ic_call_missed);
        }
        // A fresh listener is set on every bind. It replaces the one left from the message this
        // recycled view showed before, so a tap always refers to the currently bound message.
        getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (getListener() != null) {
                    getListener().onCallBackClick(message);
                }
            }
        });
    }
}
