/*
 * Shows the gifts of one loyalty category and lets the user switch category, open a gift's
 * details, or redeem a gift. initViews reads back the arguments that newInstance wrote, marks the
 * chosen category, asks the presenter for its gifts and fills the member header. The presenter
 * answers through showGifts and showCongratulation. The homeGift field is shared by showGifts, the
 * adapter's redeem callback and onRedeemConfirmed, and holds the gift that a confirmed redeem
 * sends. Clicks reach onClick through the binding class, which also fills the view fields.
 */
package com.jalrolix.mocha.module.loyalty.ui.listGifts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gift.GiftDetailItem;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;
import com.jalrolix.mocha.module.loyalty.models.CustomerInfo;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.about.AboutFragment;
import com.jalrolix.mocha.module.loyalty.ui.detail.DetailItemFragment;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.ConfirmRedeemDialog;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.CongratulationDialog;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.ListGiftDialog;
import com.jalrolix.mocha.module.loyalty.ui.membership.MemberShipFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ListGiftFragment extends BaseMvpFragment<ListGiftView, ListGiftPresenter> implements ListGiftView, ConfirmRedeemDialog.OnRedeemConfirmedListener {
    /**
     * Built in initViews with the detail and redeem callbacks; showGifts replaces its items with
     * each loaded list.
     */
    GiftDetailItem adapter;
    @BindView(R.id.rcv_list_gift)
    RecyclerView rcvListGift;
    @BindView(R.id.tv_title_screen)
    TextView tvTitleScreen;
    @BindView(R.id.tv_choose_gifts)
    TextView tvInputChooseGifts;
    @BindView(R.id.tv_name_member_in_list)
    TextView tvNameMemberInList;
    @BindView(R.id.txt_point)
    TextView txtPoint;
    @BindView(R.id.avatar_image)
    ImageView avatarImage;

    /**
     * Read from the arguments in initViews and handed to ListGiftDialog, so the dialog receives
     * the list with the chosen category checked.
     */
    private List<CategoryGift> categories;
    private CustomerInfo customerInfo;
    /**
     * Gift that a confirmed redeem sends; null when the loaded list is empty and no gift has been
     * clicked since.
     */
    private HomeGift homeGift;

    /**
     * Set in onAttach; when non-null, back and open actions go through this activity instead of
     * the fragment's own goBack and addFragment.
     */
    protected BaseSlidingFragmentActivity activity;
    /**
     * Resets every category so that initViews can then mark only the chosen one as checked.
     */
    private void clearChecked(List<CategoryGift> categories) {
        for (CategoryGift category : categories) {
            category.setChecked(false);
        }
    }

    @Override
    public void showCongratulation() {
        new CongratulationDialog(requireContext()).show();
    }

    @Override
    public void showGifts(List<HomeGift> gifts) {
        adapter.setItems(gifts);
        // Makes the first gift the default redeem target; an empty list yields null, which
        // onRedeemConfirmed then skips. Loading another category therefore replaces any gift
        // chosen earlier.
        homeGift = gifts.isEmpty() ? null : gifts.get(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseSlidingFragmentActivity) getActivity();
    }

    @OnClick({R.id.img_back, R.id.tv_choose_gifts, R.id.rl_member, R.id.img_information})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                if(this.activity != null){
                    this.activity.onBackPressed();
                }else {
                    goBack();
                }

                break;
            case R.id.tv_choose_gifts:
                // The dialog's callback reloads gifts for the picked category and shows its name
                // both in the picker and as the screen title.
                new ListGiftDialog(requireContext(), category -> {
                    presenter.loadGifts(category.getId());
                    tvInputChooseGifts.setText(category.getName());
                    tvTitleScreen.setText(category.getName());
                }, categories).show();
                break;
            case R.id.rl_member:
                if(this.activity != null){
                    this.activity.openLoyalty(activity, new MemberShipFragment());
                }else {
                    addFragment(new MemberShipFragment());
                }
                break;
            case R.id.img_information:
                if(this.activity != null){
                    this.activity.openLoyalty(activity, new AboutFragment());
                }else {
                    addFragment(new AboutFragment());
                }
                break;
        }
    }

    @Override
    public void onRedeemConfirmed() {
        // Nothing is sent when no gift is selected.
        if (homeGift != null) {
            presenter.redeemGift(homeGift);
        }
    }
    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
        Context context = getContext();
        // Keys match those written in newInstance; categoryIndex must be a valid position in
        // categories, or get throws IndexOutOfBoundsException.
        int categoryIndex = getArguments().getInt("PARAM_CATEGORY_KEY");
        categories = getArguments().getParcelableArrayList("PARAM_LIST_CATEGORY_KEY");
        customerInfo = (CustomerInfo) getArguments().getSerializable("PARAM_CUSTOM");

        if(categories != null) {
            clearChecked(categories);
            categories.get(categoryIndex).setChecked(true);
            CategoryGift category = categories.get(categoryIndex);
            tvInputChooseGifts.setText(category.getName());
            tvTitleScreen.setText(category.getName());
            presenter.loadGifts(category.getId());
        }
        if (customerInfo != null) {
            tvNameMemberInList.setText(customerInfo.getAccountName());
            // kore_points is used as a format string with the point value as its argument, so a
            // value of 150 is inserted as "150".
            txtPoint.setText(String.format(context.getString(R.string.kore_points), String.valueOf(customerInfo.getPointValue())));
            Glide.with(requireContext()).load(customerInfo.getAvatar())
                    .into(avatarImage);
        }

        adapter = new GiftDetailItem(new GiftDetailItem.GiftDetailListener() {
            @Override
            public void onGiftClick(HomeGift gift) {
                if(activity != null){
                    // With the sliding activity the gift is passed along to openLoyalty; otherwise
                    // the detail fragment is built with the gift as its argument.
                    activity.openLoyalty(activity, new DetailItemFragment(), gift);
                }else {
                    addFragment(DetailItemFragment.newInstance(gift));
                }
            }

            @Override
            public void onRedeemClick(HomeGift gift) {
                // The confirmed redeem uses the gift that was clicked
                homeGift = gift;
                // The dialog calls back onRedeemConfirmed, which reads the homeGift set just
                // above.
                new ConfirmRedeemDialog(requireContext(), ListGiftFragment.this::onRedeemConfirmed, homeGift).show();
            }
        });
        rcvListGift.setAdapter(adapter);
        initListeners();
    }

    @Override
    public void initData() {

    }

    /**
     * clickCategory is the position, not the id, of the category to open first; a null
     * customerInfo leaves the member header unfilled.
     */
    public static ListGiftFragment newInstance(ArrayList<CategoryGift> categories, int clickCategory, CustomerInfo customerInfo) {
        ListGiftFragment fragment = new ListGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_CATEGORY_KEY", clickCategory);
        bundle.putParcelableArrayList("PARAM_LIST_CATEGORY_KEY", categories);
        bundle.putSerializable("PARAM_CUSTOM", customerInfo);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public ListGiftPresenter getPresenter() {
        // Returns a new presenter bound to this fragment as its view.
        return new ListGiftPresenterImpl(this);
    }

    private void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_gift;
    }
}
