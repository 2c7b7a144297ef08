/*
 * A bottom-sheet-style picker that pages through emo items in a ViewPager, with a TabPageIndicator
 * strip whose tabs come from each item's file URL. The host must implement ModelSelectListener,
 * which onAttach checks. The pager adapter reports a chosen sticker back through onEmoSelected,
 * which forwards it to the host and closes the dialog. The item list arrives through newInstance
 * as a plain field. The views are wired in onViewCreated, after onAttach has stored the context
 * that setupPager and toIndicatorItems need.
 */
package com.jalrolix.mocha.ui.guestbook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.listener.ModelSelectListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.guestbook.EmoItemAdapter;
import com.jalrolix.mocha.adapter.guestbook.EmoPagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.EmoItem;
import com.jalrolix.mocha.database.model.guestbook.EmoSticker;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.ui.viewpagerindicator.EmoTabItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class EmoStickerDialog extends DialogFragment implements EmoItemAdapter.OnEmoSelectedListener {

    /**
     * Stored in onAttach and read by toIndicatorItems and setupPager, so those may only run once
     * the fragment is attached.
     */
    private Context context;
    private ModelSelectListener listener;
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private EmoPagerAdapter pagerAdapter;
    /**
     * Set by newInstance and handed unchanged to both the pager adapter and the tab builder.
     */
    protected ArrayList<EmoItem> emoItems;

    /**
     * Builds one tab per item, in list order, using the URL DomainConfig builds from the item's
     * path for both EmoTabItem arguments. For example, three items give three tabs. An empty list
     * gives an empty tab list, and a null list throws on isEmpty.
     */
    private ArrayList<EmoTabItem> toIndicatorItems(ArrayList<EmoItem> respModelItems) {
        ArrayList<EmoTabItem> tabs = new ArrayList<>();
        if(!respModelItems.isEmpty()){
            for (EmoItem object : respModelItems) {
                String url = DomainConfig.getInstance(context).buildFileUrl(object.getPath());
                EmoTabItem item = new EmoTabItem(url, url);
                tabs.add(item);
            }
        }
        return tabs;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. It sets an empty arguments
     * Bundle.
     */
    public static EmoStickerDialog newInstance(ArrayList<EmoItem> emoItems) {
        EmoStickerDialog f = new EmoStickerDialog();
        f.emoItems = emoItems;
        f.setArguments(new Bundle());
        return f;
    }

    private void initViews() {
        setupPager();
        setupListeners();
    }

    private void setupListeners() {

    }

    /**
     * The pager gets its adapter before the indicator is bound to it and refreshed, and both are
     * then moved to page 0. An offscreen limit of 1 keeps one page on each side of the current one
     * alive.
     */
    private void setupPager() {
        pagerAdapter = new EmoPagerAdapter(context, emoItems, toIndicatorItems(emoItems), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.notifyDataSetChanged();
        pageIndicator.setCurrentItem(0);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onEmoSelected(EmoSticker sticker) {
        listener.onModelChosen(sticker);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ModelSelectListener)) {
            throw new IllegalStateException(context.getClass().getName() + " must implement " +
                    ModelSelectListener.class.getName());
        }
        this.listener = (ModelSelectListener) context;
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_emo_sticker, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Width fills the screen and height is two-thirds of the screen's long side, using
                // integer division; a long side of 1920 gives 1280.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ((ApplicationController) getContext().getApplicationContext()).getScreenLongSide() * 2 / 3);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views must be looked up before initViews, because setupPager dereferences them
        // immediately.
        restoreState(savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.dialog_emo_pager);
        pageIndicator = (TabPageIndicator) view.findViewById(R.id.dialog_emo_indicator);
        initViews();
    }

    private void restoreState(Bundle savedInstanceState){

    }
}
