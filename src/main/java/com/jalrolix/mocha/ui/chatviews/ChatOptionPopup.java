/*
 * A full-width popup with chat attachment choices: four fixed icons plus a horizontal list of
 * extra options chosen by mode, group flag, thread lookup and server config. create builds it,
 * setters configure it, and show binds views, builds the options and opens it at the bottom. It
 * sizes the bottom padding to the anchor's height plus extraHeight. Choosing an option, tapping
 * the padding or typing into its edit text dismisses it. Dismissing notifies the DismissListener,
 * and a chosen option is then passed as a ListItem to the ResultCallback2. setMode, setThreadId
 * and setGroup must be called before show, because buildOptions reads them.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.dialog.DismissListener;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.recycler.RecyclerClickListener;

import java.util.ArrayList;

public class ChatOptionPopup extends PopupWindow implements View.OnClickListener,
        TextWatcher, RecyclerClickListener {

    private static final String TAG = ChatOptionPopup.class.getSimpleName();
    /**
     * With the default -1, no branch in buildOptions matches, the list is empty and the recycler
     * stays hidden.
     */
    private int mode = -1;
    /**
     * Looked up in the message business in modes 0 and 3.
     */
    private int threadId = -1;
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private EditText editText;
    /**
     * Layout params of the bottom padding view, set in bindViews. show resizes its height.
     */
    private LinearLayout.LayoutParams layoutParams;
    private boolean isGroup = false;
    private Drawable background;
    private ResultCallback2<ListItem> itemListener = null;
    private DismissListener dismissListener = null;
    private ArrayList<ListItem> options;
    private OptionAdapter adapter;
    private RecyclerView recyclerView;
    private View anchorView;
    private Resources resources;
    private int extraHeight;
    private View topDivider, bottomPadding;
    private ImageView locationIcon, voiceMailIcon, shareContactIcon, shareFileIcon;


    /**
     * Leaves activity, listeners and views unset. Use create and show, which dismiss and the click
     * handlers rely on.
     */
    public ChatOptionPopup(View contentView) {
        super(contentView);
    }


    /**
     * Focusable and outside-touchable with a background drawable, so a touch outside closes the
     * popup. Width matches the parent and height wraps the content.
     */
    public static ChatOptionPopup create(BaseSlidingFragmentActivity activity, View anchorView, ResultCallback2<ListItem> listener, DismissListener dismissListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_chat_option, null);
        ChatOptionPopup popup = new ChatOptionPopup(view);
        popup.activity = activity;
        popup.resources = activity.getResources();
        popup.anchorView = anchorView;
        popup.dismissListener = dismissListener;
        popup.itemListener = listener;
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.background = ContextCompat.getDrawable(activity, R.drawable.transparent);
        popup.setBackgroundDrawable(popup.background);
        return popup;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Needs show to have bound editText and a non-null dismissListener. Focus is cleared before
     * the listener is told.
     */
    @Override
    public void dismiss() {
        Logger.log(TAG, "dismiss");
        editText.clearFocus();
        dismissListener.onDismiss();
        background = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The popup closes before dispatch, so the callback runs with it already gone. Each icon
        // maps to a fixed ListItem code as written below.
        dismiss();
        switch (v.getId()) {
            case R.id.bottom_chat_option_bottom_padding:
                // Already closed above.
                break;
            case R.id.bottom_chat_option_location:
                itemListener.onResult(new ListItem(100));
                break;
            case R.id.bottom_chat_option_share_contact:
                itemListener.onResult(new ListItem(102));
                break;
            case R.id.bottom_chat_option_voice_mail:
                itemListener.onResult(new ListItem(3));
                break;
            case R.id.bottom_chat_option_share_file:
                itemListener.onResult(new ListItem(107));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change in the focused edit text closes the popup, so the first typed character
        // dismisses it.
        dismiss();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Row click from OptionAdapter, which passes the bound ListItem as item.
     */
    @Override
    public void onClick(View view, int pos, Object item) {
        dismiss();
        itemListener.onResult((ListItem) item);
    }

    @Override
    public void onLongClick(View view, int pos, Object item) {

    }

    /**
     * Called after showAtLocation. Focus goes to the edit text so that typed text reaches the
     * watcher registered here.
     */
    private void bindListeners() {
        locationIcon.setOnClickListener(this);
        shareContactIcon.setOnClickListener(this);
        voiceMailIcon.setOnClickListener(this);
        shareFileIcon.setOnClickListener(this);
        bottomPadding.setOnClickListener(this);
        editText.requestFocus();
        editText.addTextChangedListener(this);
    }

    /**
     * Order matters: app must be set before buildOptions reads the server config, bindViews must
     * run before layoutParams is used, and isReeng gates the bPlus option.
     */
    public void show(boolean isReeng) {
        app = (ApplicationController) activity.getApplicationContext();
        setContentView(bindViews());
        options = buildOptions(mode, isReeng);
        refreshOptionList();
        // For example, an anchor 120 px tall and extraHeight 40 give 160 px of padding.
        layoutParams.height = anchorView.getHeight() + extraHeight;
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        bindListeners();
    }

    /**
     * An empty list hides both the recycler and its divider. The adapter is created once and then
     * reused with new items on later shows.
     */
    private void refreshOptionList() {
        if (options == null || options.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            return;
        }
        topDivider.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new OptionAdapter(app, this);
            adapter.setItems(options);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(app.createListScrollListener((RecyclerView.OnScrollListener) null));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        } else {
            adapter.setItems(options);
            adapter.notifyDataSetChanged();
        }
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    private View bindViews() {
        View view = getContentView();
        topDivider = view.findViewById(R.id.bottom_chat_option_top_divider);
        bottomPadding = view.findViewById(R.id.bottom_chat_option_bottom_padding);
        recyclerView = view.findViewById(R.id.bottom_chat_option_recycler_view);

        locationIcon = view.findViewById(R.id.bottom_chat_option_location);
        voiceMailIcon = view.findViewById(R.id.bottom_chat_option_voice_mail);
        shareContactIcon = view.findViewById(R.id.bottom_chat_option_share_contact);
        shareFileIcon = view.findViewById(R.id.bottom_chat_option_share_file);
        editText = view.findViewById(R.id.bottom_chat_option_edt);
        layoutParams = (LinearLayout.LayoutParams) bottomPadding.getLayoutParams();

        voiceMailIcon.setImageResource(R.drawable.ic_chat_voice);

        return view;
    }

    /**
     * Mode 0 gives listener, then video if enabled. For a one-to-one chat with bPlus enabled, it
     * adds bPlus when the thread exists and isReeng is true, and inserts lixi first if lixi is
     * enabled. Mode 1 gives listener, video and lixi first. Mode 3 gives listener only for a
     * thread in state 1. Example: mode 0, not a group, all flags on, thread found, isReeng true
     * gives [lixi, listener, video, bPlus].
     */
    private ArrayList<ListItem> buildOptions(int mode, boolean isReeng) {
        ArrayList<ListItem> list = new ArrayList<>();
        String wolrdTitle = resources.getString(R.string.bottom_chat_listener);
        String videoTitle = resources.getString(R.string.bottom_chat_video);
        String horoscopeTitle = resources.getString(R.string.bottom_chat_zodiac);
        String bPlusTitle = resources.getString(R.string.bottom_chat_plus);
        String lixiTitle = resources.getString(R.string.bottom_chat_gift_lixi);
        // The second argument is the icon resource the adapter reads through getPosition. The last
        // number is the code passed back on selection.
        ListItem listener = new ListItem(wolrdTitle, R.drawable.ic_bottom_chat_listener, "@music ", 103);
        ListItem video = new ListItem(videoTitle, R.drawable.ic_bottom_chat_video, "@video ", 104);
        ListItem horoscope = new ListItem(horoscopeTitle, R.drawable.ic_bottom_chat_zodiac, null, 105);
        ListItem bPlus = new ListItem(bPlusTitle, R.drawable.ic_bottom_chat_bplus, null, 106);
        ListItem lixi = new ListItem(lixiTitle, R.drawable.ic_bottom_chat_lixi, null, 108);

        if (mode == 0) {
            list.add(listener);
            if (app.getServerConfig().isVideoOptionEnabled())// show option video
                list.add(video);

            if (!isGroup) {
                if (app.getServerConfig().isBPlusEnabled()) {// show option bplus
                    if (app.getMessageBusiness().getThreadById(threadId) != null) {
                        if (isReeng) {
                            list.add(bPlus);
                        }
                    }
                    // Nested inside the bPlus check, so in mode 0 lixi appears only when bPlus is
                    // also enabled.
                    if (app.getServerConfig().isLixiEnabled()) {// show option lixi
                        list.add(0, lixi);
                    }
                }
            }

        } else if (mode == 1) {

            list.add(listener);
            if (app.getServerConfig().isVideoOptionEnabled())// show option video
                list.add(video);

            if (app.getServerConfig().isLixiEnabled()) {// show option lixi
                list.add(0, lixi);
            }

        } else if (mode == 3) {

            ThreadModel threadStrangerModel = app.getMessageBusiness().getThreadById(threadId);
            if (threadStrangerModel != null) {
                if (threadStrangerModel.getState() == 1) {
                    list.add(listener);
                }
            }

        }

        return list;
    }


    /** Horizontal row of the options: icon (ListItem position) above its title (ListItem text). */
    private static class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
        private final LayoutInflater inflater;
        private final RecyclerClickListener listener;
        private ArrayList<ListItem> items = new ArrayList<>();

        OptionAdapter(ApplicationController app, RecyclerClickListener listener) {
            this.inflater = LayoutInflater.from(app);
            this.listener = listener;
        }

        void setItems(ArrayList<ListItem> items) {
            // A null list becomes an empty one. A non-null list is stored as passed, with no copy
            // made.
            this.items = items == null ? new ArrayList<ListItem>() : items;
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(inflater.inflate(R.layout.item_chat_option, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, final int position) {
            final ListItem item = items.get(position);
            holder.icon.setImageResource(item.getPosition());
            holder.title.setText(item.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is reported with the item.
                    listener.onClick(view, position, item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onLongClick(view, position, item);
                    // Returning true consumes the long press. The popup's own onLongClick does
                    // nothing with it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class OptionHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;

            OptionHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.chat_option_item_icon);
                title = view.findViewById(R.id.chat_option_item_title);
            }
        }
    }
}
