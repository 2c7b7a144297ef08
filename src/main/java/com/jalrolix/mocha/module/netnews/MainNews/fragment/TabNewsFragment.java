/*
 * Declares the tab news screen's switch, header, category strip, list, two text tabs and a stub
 * view. TabNewsFragment_ViewBinding fills these fields and sends clicks on the back, config and
 * search icons to the three handlers.
 */
package com.jalrolix.mocha.module.netnews.MainNews.fragment;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newsmvp.mainnews.view.TabNewsView;
import com.jalrolix.mocha.module.news.listener.TabNewsListener;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;

public class TabNewsFragment extends BaseFragment implements TabNewsView, TabNewsListener {

    /**
     * Bound fields must not be private, because the binding class in this package assigns them
     * directly; they are null before binding and again after unbind.
     */
    @BindView(R.id.btnSwitch)
    Switch btnSwitch;
    @BindView(R.id.iv_search)
    ImageView btnSearch;
    @BindView(R.id.btnConfig)
    ImageView btnConfig;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.headerController)
    LinearLayout headerController;
    @BindView(R.id.ll_recycler_category)
    LinearLayout llRecyclerCategory;
    @BindView(R.id.ic_menu_category)
    ImageView ivMenuCategory;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_new_home)
    TextView tvNewHome;
    @BindView(R.id.tv_new_hot)
    TextView tvNewHot;
    @BindView(R.id.vStub)
    ViewStub vStub;
    /**
     * Called by the binding's debouncing listener on ivBack; this class registers no listener
     * itself.
     */
    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        throw null;
    }

    @OnClick(R.id.btnConfig)
    public void onConfigClick() {
        throw null;
    }

    @OnClick(R.id.iv_search)
    public void onSearchClick() {
        throw null;
    }
}
