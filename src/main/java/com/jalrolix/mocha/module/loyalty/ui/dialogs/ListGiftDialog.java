/*
 * Lists gift categories in a popup and reports the one the user taps. initViews feeds the list
 * given at construction into an adapter. A tap marks that category as checked, dismisses the popup
 * and passes the category to the listener.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.gift.CategoryItem;
import com.jalrolix.mocha.module.gift.listener.ResultCallback;
import com.jalrolix.mocha.module.loyalty.base.ItemAdapter;
import com.jalrolix.mocha.module.loyalty.base.BaseDialog;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ListGiftDialog extends BaseDialog {
    @BindView(R.id.rcv_list_type_gift)
    RecyclerView recyclerView;
    private final OnGiftSelectedListener listener;
    /**
     * Held by reference, so the checked flags set by markSelected stay visible in the caller's
     * list after the dialog closes.
     */
    private List<CategoryGift> giftList;
    public interface OnGiftSelectedListener {
        void onGiftSelected(CategoryGift gift);
    }

    public ListGiftDialog(Context context, OnGiftSelectedListener listener, List<CategoryGift> list) {
        super(context, true);
        this.listener = listener;
        giftList = list;
    }

    @Override
    protected void initViews() {
        ItemAdapter adapter = new CategoryItem();
        recyclerView.setAdapter(adapter);
        adapter.setItems(giftList);
        adapter.setOnItemClickListener((ResultCallback<CategoryGift>) gift -> {
            markSelected(gift);
            dismiss();
            listener.onGiftSelected(gift);
        });
    }

    /**
     * Checks each category whose id equals the tapped one and unchecks the rest. With ids A, B and
     * C and B tapped, only B ends up checked; duplicate ids would all be checked.
     */
    private void markSelected(CategoryGift categoryGift) {
        for (CategoryGift category: giftList){
            if (category.getId().equals(categoryGift.getId())) {
                category.setChecked(true);
            }else category.setChecked(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_list_gift_type;
    }
}
