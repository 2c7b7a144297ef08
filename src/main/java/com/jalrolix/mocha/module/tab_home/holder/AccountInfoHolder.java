/*
 * Fills an account summary card from an ItemHomeModel and sends two kinds of tap to the home
 * listener. bindData writes five text fields, formatting three numeric values with
 * SelfCareUtils.formatMoneyPlain. It then installs a click on the title row that reports the item
 * and position, and a click on the card that asks for a refresh. The view fields are the ones
 * AccountInfoHolder_ViewBinding looks up.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.model.ItemHomeModel;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;

public class AccountInfoHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @Nullable
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @Nullable
    @BindView(R.id.tv_pack_name)
    TextView tvPackageName;
    @Nullable
    @BindView(R.id.tv_main_acc)
    TextView tvMainAcc;
    @Nullable
    @BindView(R.id.tv_pro_acc)
    TextView tvProAcc;
    @Nullable
    @BindView(R.id.tv_data_volume)
    TextView tvDataVolume;
    @Nullable
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @Nullable
    @BindView(R.id.view_info)
    CardView viewInfo;

    /**
     * Receives item clicks and refresh requests. When it is null, both taps do nothing.
     */
    private HomeEventListener presenter;


    public AccountInfoHolder(View view, HomeEventListener listener) {
        super(view);
        presenter = listener;
    }

    @Override
    public void bindData(Object item, int position) {
        super.bindData(item, position);
        // Items of any other type return before a view is touched, so the previous content stays
        // on screen.
        if (!(item instanceof ItemHomeModel)) return;

        ItemHomeModel infoModels = (ItemHomeModel) item;
        if (infoModels == null) {
            return;
        }
        // The model's fields carry other data here. getImage fills the package-name view and
        // getName fills the phone view. getScore, getCount and getIndex fill tvMainAcc, tvProAcc
        // and tvDataVolume.
        tvPackageName.setText(infoModels.getImage());
        tvPhone.setText(infoModels.getName());
        tvMainAcc.setText(SelfCareUtils.formatMoneyPlain(infoModels.getScore()));
        tvProAcc.setText(SelfCareUtils.formatMoneyPlain(infoModels.getCount()));
        tvDataVolume.setText(SelfCareUtils.formatMoneyPlain(infoModels.getIndex()));
        // Both listeners are replaced on every bind, so each one captures the item and position of
        // the latest bind.
        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onHomeItemClicked((TabHomeModel) item, position);
                }
            }
        });
        // A tap anywhere on the card asks the listener to reload, rather than opening the item.
        viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onRefresh();
                }
            }
        });

    }
}
