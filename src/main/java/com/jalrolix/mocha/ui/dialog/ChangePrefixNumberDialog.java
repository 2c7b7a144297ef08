/*
 * Shows a full-screen dialog that lists number changes. Each row is either a contact with its
 * name, old number and new number, or an ExpirableMedia entry showing its server key beside the
 * number resolved from that key. The caller passes the list to the constructor and sets the header
 * and label through chained setters before the dialog is shown, because onCreate reads them only
 * once. In onCreate, initViews sizes the list, setupAdapter builds the adapter and optional
 * header, and then the buttons get their listener. Either button reports to its callback, if one
 * is set, and then closes the dialog.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

import c.g.b.menu.Logger;

public class ChangePrefixNumberDialog extends Dialog implements View.OnClickListener {
    private BaseSlidingFragmentActivity activity;
    private String headerText;
    private String labelText;
    private RecyclerView recyclerView;
    private NumberAdapter adapter;
    private HeaderFooterAdapter wrappedAdapter;
    /**
     * Shared by initViews, which sizes the list from its count, and by the adapter, which reads it
     * on every bind. The constructor stores the caller's list object itself, so later changes to
     * it appear on the next rebind.
     */
    private ArrayList<Object> numbers;
    private Object item;
    private Button negativeButton;
    private Button positiveButton;
    private TextView labelView;
    private DismissListener dismissListener;
    private ResultCallback<Object> negativeListener;
    private ResultCallback2<Object> positiveListener;

    /**
     * Uses the full-screen dialog style. The cancelable flag decides whether the user can cancel
     * the dialog, for example with the back key.
     */
    public ChangePrefixNumberDialog(BaseSlidingFragmentActivity activity, boolean cancelable, ArrayList<Object> numbers) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.numbers = numbers;
        setCancelable(cancelable);
    }

    private void setClickListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        Logger.log("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons pass the same item field to their callback. Whichever one is clicked, the
        // dialog is dismissed afterwards, so callbacks cannot rely on it staying open.
        switch (v.getId()) {
            case R.id.dialog_confirm_button_negative:
                if (negativeListener != null) {
                    negativeListener.onResult(item);
                }
                break;

            case R.id.dialog_confirm_button_positive:
                if (positiveListener != null) {
                    positiveListener.onResult(item);
                }
                break;

            default:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_prefix_number);
        initViews();
        setupAdapter();
        setClickListeners();
    }

    /**
     * Read by initViews and setupAdapter during onCreate, so it must be set before the dialog is
     * first shown to have any effect.
     */
    public ChangePrefixNumberDialog setHeader(String headerText) {
        this.headerText = headerText;
        return this;
    }

    public ChangePrefixNumberDialog setLabel(String label) {
        this.labelText = label;
        return this;
    }

    private void initViews() {
        negativeButton = (Button) findViewById(R.id.dialog_confirm_button_negative);
        positiveButton = (Button) findViewById(R.id.dialog_confirm_button_positive);
        labelView = (TextView) findViewById(R.id.dialog_confirm_label);
        recyclerView = findViewById(R.id.rvNumber);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // More than two rows get a fixed height from a dimension resource. Exactly one row with no
        // header gets a different fixed height. Zero or two rows, or one row with a header, keep
        // the layout's own height. Example: three numbers take the first branch, while one number
        // with header text set skips both branches and keeps the layout height.
        if (numbers.size() > 2) {
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
            recyclerView.setLayoutParams(params);
            recyclerView.requestLayout();
        } else if (numbers.size() == 1 && TextUtils.isEmpty(headerText)) {
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_80);
            recyclerView.setLayoutParams(params);
            recyclerView.requestLayout();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    public ChangePrefixNumberDialog setPositiveListener(ResultCallback2<Object> positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    private void setupAdapter() {
        // The number adapter is wrapped so that a header view can sit above the rows. The header
        // is added only when header text was set.
        adapter = new NumberAdapter();
        wrappedAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(wrappedAdapter);
        if (!TextUtils.isEmpty(headerText)) {
            TextView headerView = new TextView(activity);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerView.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_title));
            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so the dimension is not
            // scaled a second time.
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.mocha_text_size_level_2));
            headerView.setText(headerText);
            wrappedAdapter.addHeaderView(headerView);
        }
        // An empty or null label leaves the label view with whatever text the layout gives it.
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setText(labelText);
        }
    }

    private class NumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list.
            if (numbers != null && !numbers.isEmpty()) {
                return numbers.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NumberViewHolder viewHolder = (NumberViewHolder) holder;
            // The last-item flag must be set before bind, because bind reads it to decide whether
            // the divider under the row is shown.
            viewHolder.setLastItem(position == numbers.size() - 1);
            Object number = numbers.get(position);
            viewHolder.bind(number);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.holder_change_prefix_number, parent, false);
            return new NumberViewHolder(view);
        }
    }

    private class NumberViewHolder extends BaseHolder {
        private TextView nameView;
        private TextView oldNumberView;
        private TextView newNumberView;
        private View dividerView;
        private boolean isLastItem;

        public NumberViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            oldNumberView = view.findViewById(R.id.tvOldNumb);
            newNumberView = view.findViewById(R.id.tvNewNumb);
            dividerView = view.findViewById(R.id.viewDivider);
        }

        @Override
        public void bind(Object item) {
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                nameView.setVisibility(View.VISIBLE);
                oldNumberView.setVisibility(View.VISIBLE);
                newNumberView.setVisibility(View.VISIBLE);
                nameView.setText(contact.getName());
                oldNumberView.setText(contact.getOldNumber());
                newNumberView.setText(contact.getNewNumber());
            } else if (item instanceof ExpirableMedia) {
                ExpirableMedia phoneNumber = (ExpirableMedia) item;
                nameView.setVisibility(View.GONE);
                oldNumberView.setVisibility(View.VISIBLE);
                newNumberView.setVisibility(View.VISIBLE);
                oldNumberView.setText(phoneNumber.getServerKey());
                newNumberView.setText(ContactNameResolver.getInstance((ApplicationController) activity.getApplication())
                        .resolveNumber(phoneNumber.getServerKey()));
            }
            if (isLastItem) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        public void setLastItem(boolean lastItem) {
            isLastItem = lastItem;
        }
    }
}
