/*
 * Shows one gift's name, image, point cost and HTML description, and drives its redemption. The
 * gift arrives serialized in the arguments from newInstance. initViews stores it in the gift
 * field, which initData and onRedeemConfirmed read later. Pressing redeem opens
 * ConfirmRedeemDialog with this fragment as listener. Confirming calls the presenter, which
 * answers through showCongratulation or showError.
 */
package com.jalrolix.mocha.module.loyalty.ui.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.ConfirmRedeemDialog;
import com.jalrolix.mocha.module.loyalty.ui.dialogs.CongratulationDialog;

@SuppressLint("NonConstantResourceId")
public class DetailItemFragment extends BaseMvpFragment<DetailView, DetailPresenter>
    implements DetailView,
        ConfirmRedeemDialog.OnRedeemConfirmedListener {

  @BindView(R.id.tvDescription)
  TextView tvDescription;

  @BindView(R.id.tvContent)
  TextView tvContent;

  @BindView(R.id.num_point_in_gift)
  TextView tvNumPoint;

  @BindView(R.id.tv_title_name_detail)
  TextView tvTitleNameDetail;

  @BindView(R.id.img_image_in_detail)
  ImageView imgImage;

  @BindView(R.id.btn_redeem_on_detail)
  Button btnRedeemOnDetail;

  /**
   * Set in initViews, then read by the redeem button and the confirm callback.
   */
  HomeGift gift;

  protected BaseSlidingFragmentActivity activity;

  public static DetailItemFragment newInstance(HomeGift homeGift) {
    DetailItemFragment fragment = new DetailItemFragment();

    Bundle bundle = new Bundle();
    // The gift travels as a Serializable under a key that must match the one read in initViews.
    bundle.putSerializable("PARAM_LIST", homeGift);
    fragment.setArguments(bundle);

    return fragment;
  }

  @OnClick(R.id.img_back)
  public void onClick(View view) {
    // Only the back image is routed here, and any other id falls through the switch.
    switch (view.getId()) {
      case R.id.img_back:
        if(activity != null) {
          activity.onBackPressed();
        } else {
          goBack();
        }
        break;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws unless the host is a BaseSlidingFragmentActivity. A null result sends back
    // presses to goBack.
    activity = (BaseSlidingFragmentActivity) getActivity();
  }

  @Override
  public void showCongratulation() {
    new CongratulationDialog(requireContext()).show();
  }

  @Override
  public void initViews() {
    setupLoading(R.id.loadingFrame);
    Context context = getContext();
    // Precondition: the fragment was made through newInstance, otherwise getArguments() returns
    // null here.
    HomeGift homeGift = (HomeGift) getArguments().getSerializable("PARAM_LIST");
    this.gift = homeGift;

    tvTitleNameDetail.setText(homeGift.getName());
    Glide.with(requireContext())
        .load(homeGift.getAvatar())
        .placeholder(R.drawable.ic_default)
        .into(imgImage);
    tvContent.setText(homeGift.getName());
    // For example, a point value of 150 becomes the string "150" and fills the format slot of the
    // kore_points string.
    tvNumPoint.setText(
        String.format(context.getString(R.string.kore_points), String.valueOf(homeGift.getPoint())));
    // fromHtml turns the description's markup into styled text for the TextView.
    tvDescription.setText(Html.fromHtml(homeGift.getContentTranfer()));
  }

  @Override
  public void initData() {
    // The listener reads this.gift at click time, so it uses the gift stored by initViews.
    btnRedeemOnDetail.setOnClickListener(
        view -> new ConfirmRedeemDialog(requireContext(), this, this.gift).show());
  }

  @Override
  public DetailPresenter getPresenter() {
    return new DetailPresenterImpl(this);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_detail_list;
  }

  @Override
  public void onRedeemConfirmed() {
    // Skips the request if no gift was stored before confirmation.
    if(this.gift != null) {
      presenter.redeem(this.gift);
    }
  }
}
