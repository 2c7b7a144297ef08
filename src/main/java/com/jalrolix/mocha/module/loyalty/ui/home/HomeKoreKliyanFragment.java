/*
 * Loyalty home screen showing the member's points, name and avatar, the gift categories and a
 * lucky-code button. initViews triggers loadHomeData, and the reply lands in showHomeData. That
 * method fills categoryList and customerInfo, which later gift and show-all taps pass on to other
 * screens. Navigation goes through the host BaseSlidingFragmentActivity when one is attached, and
 * otherwise through this fragment's addFragment and goBack.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.gift.HomeGiftGroupItem;
import com.jalrolix.mocha.module.gift.listener.GiftActionListener;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;
import com.jalrolix.mocha.module.loyalty.models.CustomerInfo;
import com.jalrolix.mocha.module.loyalty.models.HomeData;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.about.AboutFragment;
import com.jalrolix.mocha.module.loyalty.ui.detail.DetailItemFragment;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.LuckyCodeDialog;
import com.jalrolix.mocha.module.loyalty.ui.listGifts.ListGiftFragment;
import com.jalrolix.mocha.module.loyalty.ui.membership.MemberShipFragment;

import java.util.ArrayList;

@SuppressLint("NonConstantResourceId")
public class HomeKoreKliyanFragment extends BaseMvpFragment<HomeKoreView, HomeKorePresenter> implements HomeKoreView,
        GiftActionListener {
    @BindView(R.id.txt_point)
    TextView txtPoints;
    @BindView(R.id.tv_name_of_member)
    TextView tvNameOfMember;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.ln_lucky_code)
    LinearLayout lnLuckyCode;
    @BindView(R.id.img_avatar_home)
    ImageView imgAvatarHome;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    @BindView(R.id.img_back)
    ImageView buttonBack;
    HomeGiftGroupItem adapter;
    /**
     * Filled by showHomeData and handed, with the tapped category id and customerInfo, to the gift
     * list screen; final, so the same list is cleared and refilled.
     */
    private final ArrayList<CategoryGift> categoryList = new ArrayList<>();

    /**
     * Null until a reply that includes a customer arrives; onShowAll passes whatever it holds at
     * the moment of the tap.
     */
    private CustomerInfo customerInfo;
    protected BaseSlidingFragmentActivity activity13;

    public static HomeKoreKliyanFragment newInstance(Bundle args) {
        return new HomeKoreKliyanFragment();
    }

    /**
     * Hides the pull-to-refresh spinner right away and requests the home data again; the reply
     * repaints the header and list through showHomeData.
     */
    private void reloadData() {
        refresh.setRefreshing(false);
        presenter.loadHomeData();
    }

    @Override
    public void onShowAll(int categoryId) {
        if (activity13 != null) {
            activity13.openLoyalty(activity13, new ListGiftFragment(), categoryList, categoryId, customerInfo);
        } else addFragment(ListGiftFragment.newInstance(categoryList, categoryId, customerInfo));
    }

    @Override
    public void showLuckyCode(String code) {
        // Called by the presenter only when the lucky-code reply has code 200.
        LuckyCodeDialog dialog = new LuckyCodeDialog(requireContext(), code);
        dialog.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other host type fails this cast; with no activity the field stays null, and the
        // handlers below fall back to addFragment and goBack.
        activity13 = (BaseSlidingFragmentActivity) getActivity();
    }

    @OnClick({R.id.ln_lucky_code, R.id.img_information, R.id.img_back, R.id.rl_member})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                if (activity13 != null) {
                    activity13.onBackPressed();
                } else goBack();
                break;
            case R.id.ln_lucky_code:
                // No navigation here: the presenter fetches a code and answers with showLuckyCode
                // or showError.
                presenter.loadLuckyCode();
                break;
            case R.id.img_information:
                if (activity13 != null) {
                    activity13.openLoyalty(activity13, new AboutFragment());
                } else addFragment(new AboutFragment());
                break;
            case R.id.rl_member:
                if (activity13 != null) {
                    activity13.openLoyalty(activity13, new MemberShipFragment());
                } else addFragment(new MemberShipFragment());
        }
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
        adapter = new HomeGiftGroupItem(this);
        recyclerView.setAdapter(adapter);
        reloadData();
        refresh.setColorSchemeColors(getResources().getColor(R.color.kore_blue));
        refresh.setOnRefreshListener(this::reloadData);

        // Back is hidden only when the host is HomeActivity; any other host, including none, shows
        // it, and a ModuleActivity host also gets the transparent status bar.
        if (activity13 instanceof HomeActivity) {
            buttonBack.setVisibility(View.GONE);
        } else {
            buttonBack.setVisibility(View.VISIBLE);
            if (activity13 instanceof ModuleActivity) {
                setTransparentStatusCurrent(activity13);
            }
        }
    }

    @Override
    public void onGiftClick(HomeGift gift) {
        if (activity13 != null) {
            activity13.openLoyalty(activity13, new DetailItemFragment(), gift);
        } else addFragment(DetailItemFragment.newInstance(gift));
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_kore_kliyan;
    }

    @Override
    public HomeKorePresenterImpl getPresenter() {
        return new HomeKorePresenterImpl(this);
    }

    @Override
    public void showHomeData(HomeData homeData) {
        // Categories and customer fields change only when the reply holds at least one customer,
        // and the first customer's info is used; the gift list below is updated on its own
        // whenever getListGifts is non-null.
        if (homeData != null && homeData.getCustomer() != null && homeData.getCustomer().size() > 0) {
            categoryList.clear();
            categoryList.addAll(homeData.getGifts());
            if (homeData.getCustomer() != null && homeData.getCustomer().size() > 0) {
                customerInfo = homeData.getCustomer().get(0).getCustomerInfo();
                if (customerInfo != null) {
                    // kore_points is a format string whose placeholder gets the point value as
                    // text, so 150 is inserted as "150".
                    txtPoints.setText(String.format(getString(R.string.kore_points),
                            String.valueOf(customerInfo.getPointValue())));
                    tvNameOfMember.setText(customerInfo.getAccountName());
                    Glide.with(requireContext()).load(customerInfo.getAvatar()).into(imgAvatarHome);
                    Bundle args = new Bundle();
                    args.putString("INTENT_KEY", customerInfo.getAccountName());

                }
            } else {
                showMessage("Customer is not exist");
                getBaseActivity().finish();
            }
        }
        if (homeData != null && homeData.getListGifts() != null) {
            adapter.setItems(homeData.getListGifts());
        }
    }

    // Transparent status bar over the about background
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusCurrent(Activity activity) {
        // Below Lollipop the window is left as it is. The system-bar flag is needed for
        // setStatusBarColor to take effect, and with a transparent bar the bg_about window
        // background shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_about);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
}
