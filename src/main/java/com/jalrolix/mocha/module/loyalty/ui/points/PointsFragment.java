/*
 * Shows the member's point entries in a list, or a no-data message when there are none. The base
 * fragment gets a PointsPresenterImpl through getPresenter. initData attaches a PointsItem adapter
 * and then asks the presenter to load, and the presenter answers through showPointRedeem. The two
 * header icons go through onClick, which uses the host activity captured in onAttach and falls
 * back to the fragment's own navigation when that reference is null.
 */
package com.jalrolix.mocha.module.loyalty.ui.points;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gift.PointsItem;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.PointRedeem;
import com.jalrolix.mocha.module.loyalty.ui.about.AboutFragment;

@SuppressLint("NonConstantResourceId")
public class PointsFragment extends BaseMvpFragment<PointsView, PointsPresenter> implements PointsView {

    @BindView(R.id.rcv_point_member)
    RecyclerView rcvPointMember;

    @BindView(R.id.tvNodata)
    AppCompatTextView tvNoData;

    private PointsItem pointAdapter;
    protected BaseSlidingFragmentActivity activity;

    @Override
    public PointsPresenter getPresenter() {
        return new PointsPresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_points;
    }

    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
    }

    @Override
    public void initData() {
        // The adapter is attached before loadPoints, so showPointRedeem always has an adapter to
        // fill when a reply arrives.
        pointAdapter = new PointsItem();
        rcvPointMember.setAdapter(pointAdapter);
        presenter.loadPoints();

    }

    @OnClick({R.id.img_back_to_memberships, R.id.img_go_to_information})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_to_memberships:
                if (activity != null) {
                    activity.onBackPressed();
                } else {
                    goBack();
                }
                break;
            case R.id.img_go_to_information:
                if (activity != null) {
                    activity.openLoyalty(activity, new AboutFragment());
                } else {
                    addFragment(new AboutFragment());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showPointRedeem(PointRedeem dataResponse) {
        // A null list and an empty list count the same: both hide the RecyclerView and show
        // tvNoData. A non-empty list is handed to the adapter and the visibilities flip. On empty
        // input the adapter keeps any earlier items, hidden.
        boolean isEmpty = dataResponse.getListAccountPoint() == null || dataResponse.getListAccountPoint().size() == 0;

        if (!isEmpty) {
            pointAdapter.setItems(dataResponse.getListAccountPoint());
        }

        rcvPointMember.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        tvNoData.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseSlidingFragmentActivity.
        activity = (BaseSlidingFragmentActivity) getActivity();
    }
}
