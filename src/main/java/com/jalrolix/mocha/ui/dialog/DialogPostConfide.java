/*
 * Full-screen dialog fragment that shows ten mood suggestions in a two-column grid and reports the
 * chosen one's full text. onCreateView inflates the layout and binds the views. onActivityCreated
 * then sizes the window, builds the suggestion list and adapter, and wires the buttons, in that
 * order, since each step uses what the one before set up. A tap on a grid cell goes through the
 * adapter to selectItem, which keeps one flagged item and records its position in selectedIndex.
 * Done maps that position to a full-text string, passes it to the confirm callback and closes the
 * dialog.
 */
package com.jalrolix.mocha.ui.dialog;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ashokvarma.bottomnavigation.utils.Utils;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.SuggestionAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextFlag;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.ui.GridSpacingDecoration;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import c.g.b.menu.Logger;

import java.util.ArrayList;

public class DialogPostConfide extends DialogFragment implements View.OnClickListener {
    @BindView(R.id.tvCancel)
    AppCompatTextView tvCancel;
    @BindView(R.id.txtTitleToolbar)
    AppCompatTextView tvTitleToolbar;
    @BindView(R.id.btnDone)
    RoundTextView btnDone;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Position of the last tapped suggestion; -1 until the first tap, which getSelectedSuggestion
     * treats like position 0.
     */
    private int selectedIndex = -1;
    private ArrayList<TextFlag> suggestions = new ArrayList<>();
    private SuggestionAdapter adapter;
    private ResultCallback<String> cancelCallback;
    private ResultCallback2<String> confirmCallback;
    private DismissListener dismissListener;

    /**
     * Out-of-range positions skip the selection but still redraw the grid and restyle Done. For
     * example, with item 1 flagged, tapping 3 clears every flag, flags item 3 and sets
     * selectedIndex to 3.
     */
    private void selectItem(int selectNumber) {
        if (suggestions != null && selectNumber >= 0 && selectNumber < suggestions.size()) {
            TextFlag item = suggestions.get(selectNumber);
            selectedIndex = selectNumber;
            // Tapping the already flagged item records the position again and returns before the
            // redraw and the Done restyle.
            if (item.isFlagged()) return;
            for (TextFlag i :
                    suggestions) {
                i.setFlagged(false);
            }
            item.setFlagged(true);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    public static DialogPostConfide newInstance() {
        Bundle arguments = new Bundle();
        DialogPostConfide dialog = new DialogPostConfide();
        dialog.setArguments(arguments);
        return dialog;
    }

    private void initViews() {
        loadSuggestions();
        setupRecycler();
    }

    /**
     * The order of the cases must match the order in which loadSuggestions adds the short labels,
     * or Done sends the text of another mood.
     */
    private String getSelectedSuggestion() {
        switch (selectedIndex) {
            case 0:
                return getString(R.string.stranger_confide_suggest_happy_full);
            case 1:
                return getString(R.string.stranger_confide_suggest_excited_full);
            case 2:
                return getString(R.string.stranger_confide_suggest_wonderful_full);
            case 3:
                return getString(R.string.stranger_confide_suggest_cool_full);
            case 4:
                return getString(R.string.stranger_confide_suggest_crazy_full);
            case 5:
                return getString(R.string.stranger_confide_suggest_sad_full);
            case 6:
                return getString(R.string.stranger_confide_suggest_disappointed_full);
            case 7:
                return getString(R.string.stranger_confide_suggest_angry_full);
            case 8:
                return getString(R.string.stranger_confide_suggest_alone_full);
            case 9:
                return getString(R.string.stranger_confide_suggest_missing_full);
            // selectedIndex is still -1 when Done is pressed before any tap, so the first
            // suggestion's text is sent.
            default:
                return getString(R.string.stranger_confide_suggest_happy_full);
        }
    }

    /**
     * Returns the first flagged suggestion, or null when nothing has been tapped yet.
     */
    private TextFlag getSelectedItem() {
        for (TextFlag item :
                suggestions) {
            if (item.isFlagged()) return item;
        }
        return null;
    }

    /**
     * Builds the ten short labels shown in the grid; their positions are the indexes
     * getSelectedSuggestion and selectItem work with.
     */
    private void loadSuggestions() {
        TextFlag suggest1 = new TextFlag(getString(R.string.stranger_confide_suggest_happy));
        TextFlag suggest2 = new TextFlag(getString(R.string.stranger_confide_suggest_excited));
        TextFlag suggest3 = new TextFlag(getString(R.string.stranger_confide_suggest_wonderful));
        TextFlag suggest4 = new TextFlag(getString(R.string.stranger_confide_suggest_cool));
        TextFlag suggest5 = new TextFlag(getString(R.string.stranger_confide_suggest_crazy));
        TextFlag suggest6 = new TextFlag(getString(R.string.stranger_confide_suggest_sad));
        TextFlag suggest7 = new TextFlag(getString(R.string.stranger_confide_suggest_disappointed));
        TextFlag suggest8 = new TextFlag(getString(R.string.stranger_confide_suggest_angry));
        TextFlag suggest9 = new TextFlag(getString(R.string.stranger_confide_suggest_alone));
        TextFlag suggest10 = new TextFlag(getString(R.string.stranger_confide_suggest_missing));
        // A fresh list replaces the old one, so flags from an earlier build are dropped.
        suggestions = new ArrayList<>();
        suggestions.add(suggest1);
        suggestions.add(suggest2);
        suggestions.add(suggest3);
        suggestions.add(suggest4);
        suggestions.add(suggest5);
        suggestions.add(suggest6);
        suggestions.add(suggest7);
        suggestions.add(suggest8);
        suggestions.add(suggest9);
        suggestions.add(suggest10);

    }

    /**
     * The adapter is built only once; later calls hand it the current list and redraw, since
     * loadSuggestions replaces the list object the adapter was given.
     */
    private void setupRecycler() {
        if (adapter == null) {
            // The host activity must be a BaseSlidingFragmentActivity or this cast throws. The
            // click lambda routes each cell tap back to selectItem with its position.
            adapter = new SuggestionAdapter(((BaseSlidingFragmentActivity) getActivity()), suggestions, position -> selectItem(position));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Two columns with 15 dp gaps between cells, converted to pixels for this screen.
            mRecyclerView.addItemDecoration(new GridSpacingDecoration(2, Utils.dp2px(getContext(), 15.0F), false));
        } else {
            adapter.setItems(suggestions);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after onCreateView has bound the views, because it reads tvCancel and btnDone.
     */
    private void setupButtons() {
        tvCancel.setOnClickListener((v) -> dismiss());
        // The help view is looked up directly and only gets a listener when the layout contains
        // it.
        View help = getView() == null ? null : getView().findViewById(R.id.dialog_button_help);
        if (help != null) help.setOnClickListener(this);

        // Done closes through dismissAllowingStateLoss, which does not pass through the dismiss
        // override below, so the dismiss listener is not called on this path.
        btnDone.setOnClickListener((v) -> {
            if (confirmCallback != null) {
                confirmCallback.onResult(getSelectedSuggestion());
                dismissAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Gives Done the enabled text color and the main-color background after a tap.
     */
    private void updateDoneButton() {
        btnDone.setEnabled(true);
        btnDone.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_text_7));
        btnDone.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color), ContextCompat.getColor(getContext(), R.color.v5_main_color));
        btnDone.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color), ContextCompat.getColor(getContext(), R.color.v5_main_color_press));
    }

    public DialogPostConfide setConfirmCallback(ResultCallback2<String> callback) {
        this.confirmCallback = callback;
        return this;
    }

    /**
     * Closes the dialog first, then tells the dismiss listener, if one is set.
     */
    @Override
    public void dismiss() {
        Logger.log("DialogEditText", "dismiss");
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * getDialog() must already exist here, since its window is changed without a null check.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogV5Animation;
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The light status bar flag makes status icons draw dark against the white status bar set
        // next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getDialog().getWindow().setStatusBarColor((ContextCompat.getColor(getContext(), R.color.white)));
        }
        // Both calls need the views bound in onCreateView, which runs before this method.
        initViews();
        setupButtons();
    }

    @Override
    public void onClick(View v) {
        // Each button case ends by closing the dialog, except a positive press with a confirm
        // callback but no flagged item, which leaves it open.
        switch (v.getId()) {
            case R.id.dialog_button_negative:
                if (cancelCallback != null) {
                    cancelCallback.onResult(null);
                }
                dismiss();
                break;
            case R.id.dialog_button_positive:
                if (confirmCallback != null) {
                    // Unlike Done, this path sends the flagged item's short label, not its full
                    // text.
                    TextFlag selected = getSelectedItem();
                    if (selected == null) {
                        // nothing selected yet
                        break;
                    }
                    confirmCallback.onResult(selected.getText());
                    dismiss();
                } else {
                    dismiss();
                }
                break;
            // Opens the help page in a web view hosted by the current activity, then closes the
            // dialog.
            case R.id.dialog_button_help:
                DomainConfig.getInstance(getContext()).openWebViewWithFlag(((ApplicationController) getActivity().getApplicationContext()), (BaseSlidingFragmentActivity) getActivity(), getString(R.string.stranger_confide_help_url));
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the title bar and applies the full-screen theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullscreenV5);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_post_confide_v5, container, false);
        // Binding must come before the text setup below, since it fills tvTitleToolbar and
        // tvCancel.
        ButterKnife.bind(this, rootView);
        tvTitleToolbar.setText(R.string.create_invite_confide);
        // Adds the underline flag while keeping the paint flags the view already has.
        tvCancel.setPaintFlags(tvCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCancel.setText(R.string.btn_cancel);
        return rootView;
    }
}
