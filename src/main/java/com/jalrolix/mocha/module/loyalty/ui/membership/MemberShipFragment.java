/*
 * Shows a loyalty member's screen: name, point balance, customer id, a rank-styled card, avatar, a
 * progress bar toward the next rank, and recent redemption history. initViews sets up the loading
 * frame and the history adapter. It then asks the presenter for personal information, rank data
 * and history. The presenter answers through showPersonalInformation, showRankMember and
 * showHistory, and each of these does nothing on null data. Taps on the info icon, the points
 * label and the history row or text open other loyalty screens through the hosting activity when
 * its reference was captured, and through addFragment otherwise.
 */
package com.jalrolix.mocha.module.loyalty.ui.membership;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gift.HistoryRedeemItem;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.models.PersonalInformation;
import com.jalrolix.mocha.module.loyalty.models.RankMember;
import com.jalrolix.mocha.module.loyalty.ui.about.AboutFragment;
import com.jalrolix.mocha.module.loyalty.ui.history.HistoryKoreFragment;
import com.jalrolix.mocha.module.loyalty.ui.points.PointsFragment;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.util.List;

/**
 * onClick switches on R.id values, which this lint check flags because resource ids are not always
 * compile-time constants.
 */
@SuppressLint("NonConstantResourceId")
public class MemberShipFragment extends BaseMvpFragment<MemberShipView, MemberShipPresenter> implements MemberShipView {

    @BindView(R.id.img_information_mem)
    ImageView imgInformation;
    @BindView(R.id.tv_name_member)
    TextView tvNameMember;
    @BindView(R.id.tv_num_point)
    TextView tvNumPoint;
    @BindView(R.id.img_avatar_membership)
    CircleImageView imgAvatarMembership;
    @BindView(R.id.tv_id_member)
    TextView tvIdMember;
    @BindView(R.id.tv_next_to_list_point)
    TextView tvNextToListPoint;
    @BindView(R.id.rl_next_to_history)
    RelativeLayout rlNextToHistory;
    @BindView(R.id.img_back_home)
    ImageView imgBackHome;
    @BindView(R.id.rcv_history_memberShip)
    RecyclerView rcvHistoryMemberShip;
    @BindView(R.id.seek_bar_information)
    SeekBar sbInformation;
    @BindView(R.id.tv_points_and_rank)
    TextView tvPointAndRank;
    @BindView(R.id.tvCardRankName)
    TextView tvCardRankName;
    @BindView(R.id.lnPersonal)
    LinearLayout lnPersonal;
    @BindView(R.id.imgGift)
    ImageView imgGift;
    @BindView(R.id.imgNameApp)
    ImageView imgNameApp;
    @BindView(R.id.txt_redeemable)
    TextView txtRedeemable;
    @BindView(R.id.tvHistory)
    TextView tvHistory;
    /**
     * Set in onAttach; every navigation path checks it for null and falls back to this fragment's
     * own goBack or addFragment.
     */
    protected BaseSlidingFragmentActivity activity;
    /**
     * Created in initViews before any history request is sent, so showHistory always has an
     * adapter to fill.
     */
    private HistoryRedeemItem historyAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remember_ship;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host, so the host must be a BaseSlidingFragmentActivity; the field stays null
        // only if getActivity returns null here.
        activity = (BaseSlidingFragmentActivity) getActivity();
    }

    @Override
    public void initData() {

        // Back prefers the activity's onBackPressed so the host's own back handling runs; goBack
        // is used only without a captured activity.
        imgBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                } else {
                    goBack();
                }
            }
        });
    }

    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
        // The adapter is attached before the three requests below, so results arriving in any
        // order find their views ready.
        historyAdapter = new HistoryRedeemItem();
        rcvHistoryMemberShip.setAdapter(historyAdapter);
        presenter.loadPersonalInformation();
        presenter.loadRankMember();
        // type 4 and top_row 0 go unchanged into the history request.
        presenter.loadHistory(4, 0);
    }

    @Override
    public MemberShipPresenter getPresenter() {
        // Returns a new presenter bound to this view on every call.
        return new MemberShipPresenterImpl(this);
    }

    /**
     * One handler serves four views; the history row and the history text both open the same
     * history screen.
     */
    @OnClick({R.id.img_information_mem, R.id.tv_next_to_list_point, R.id.rl_next_to_history, R.id.tvHistory})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_information_mem:
                if (activity != null) {
                    activity.openLoyalty(activity, new AboutFragment());
                } else {
                    addFragment(new AboutFragment());
                }
                break;
            case R.id.tv_next_to_list_point:
                if (activity != null) {
                    activity.openLoyalty(activity, new PointsFragment());
                } else {
                    addFragment(new PointsFragment());
                }
                break;
            case R.id.rl_next_to_history:
            case R.id.tvHistory:
                if (activity != null) {
                    activity.openLoyalty(activity, new HistoryKoreFragment());
                } else {
                    addFragment(new HistoryKoreFragment());
                }
                break;
        }
    }


    @Override
    public void showPersonalInformation(PersonalInformation information) {
        if (information != null) {
            tvNameMember.setText(information.getAccountName());
            tvNumPoint.setText(String.valueOf(information.getPointValue()));
            // The kore_id_customer format string receives the country code first and the phone
            // number second.
            tvIdMember.setText(String.format(getString(R.string.kore_id_customer), information.getCountryCode(), information.getPhoneNumber()));
            tvCardRankName.setText(information.getRankName());
            // Rank id 1 and any id outside 1 to 4 also recolour the history text and swap images.
            // Ids 2, 3 and 4 change only the card background and leave the other views as they
            // were. For example, id 5 gets the diamond1 background plus the orange gift and name
            // images.
            if (information.getRankId().intValue() == 1) {
                lnPersonal.setBackgroundResource(R.drawable.ic_nob);
                tvHistory.setTextColor(getContext().getResources().getColor(R.color.kore_orange));
                imgNameApp.setImageResource(R.drawable.ic_korekliyan_while_2);
            } else if (information.getRankId().intValue() == 2) {
                lnPersonal.setBackgroundResource(R.drawable.po);
            } else if (information.getRankId().intValue() == 3) {
                lnPersonal.setBackgroundResource(R.drawable.sliver1);
            } else if (information.getRankId().intValue() == 4) {
                lnPersonal.setBackgroundResource(R.drawable.gold1);
            } else {
                lnPersonal.setBackgroundResource(R.drawable.diamond1);
                tvHistory.setTextColor(getContext().getResources().getColor(R.color.kore_orange));
                imgGift.setImageResource(R.drawable.ic_gift_orange);
                imgNameApp.setImageResource(R.drawable.ic_korekliyan_orange);
            }
            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvIdMember.setLetterSpacing(0.12f);
            }
        }
    }

    @Override
    public void showRankMember(RankMember member) {
        if (member != null) {
            // Glide loads the avatar URL asynchronously into the circular image view.
            Glide.with(requireContext()).load(member.getUrlAvatar()).into(imgAvatarMembership);
            tvNextToListPoint.setText(String.format(getContext().getString(R.string.kore_rank_points), String.valueOf(member.getPointValue())));
            // The kore_accumulate format receives the remaining points and the rank name, in that
            // order.
            tvPointAndRank.setText(String.format(getContext().getString(R.string.kore_accumulate), String.valueOf(member.getRemainPoint()), member.getRankName()));
            // Disabled so the bar only displays progress. With max = remainPoint and progress =
            // pointValue, remain 500 and points 200 fill 40%. Because SeekBar clamps progress to
            // max, points above the remaining value show a full bar.
            sbInformation.setEnabled(false);
            sbInformation.setMax(member.getRemainPoint());
            sbInformation.setProgress(member.getPointValue().intValue());
        }
    }

    @Override
    public void showHistory(List<HistoryRedeem> trans_list) {
        // A null or empty list leaves the adapter untouched, so earlier items stay visible.
        if (trans_list != null && trans_list.size() > 0) {
            historyAdapter.setItems(trans_list);
        }
    }
}
