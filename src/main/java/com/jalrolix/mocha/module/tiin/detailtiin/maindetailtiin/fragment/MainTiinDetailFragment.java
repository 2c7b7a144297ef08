/*
 * Hosts one Tiin article: a header with a back button and a category label above a container, into
 * which the first onCreateView puts a ChildTiinDetailFragment built from this fragment's own
 * arguments. The child page and this host talk through the public methods. refreshContent reloads
 * the child, onChildLoaded hides the loading view and setCategoryName fills the header label. The
 * label and loading view exist only after onCreateView, so calls made before it do nothing.
 */
package com.jalrolix.mocha.module.tiin.detailtiin.maindetailtiin.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.tiin.detailtiin.childdetailtiin.fragment.ChildTiinDetailFragment;

/**
 * A Tiin article screen in TiinDetailActivity: a header with the back button and the article's
 * category over the article page (ChildTiinDetailFragment). Its arguments carry the article
 * ("module") and whether it came from the Tiin tab ("fromTiin").
 */
public class MainTiinDetailFragment extends BaseFragment {
    /**
     * Kept for the fragment's whole life, so a recreated view does not add a second child page;
     * the child fragment manager keeps the first one.
     */
    private ChildTiinDetailFragment childFragment;
    private TextView tvCategory;
    private View loadingView;

    public static MainTiinDetailFragment newInstance(Bundle args) {
        MainTiinDetailFragment fragment = new MainTiinDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tiin_detail, container, false);
        tvCategory = view.findViewById(R.id.tv_category_new);
        loadingView = view.findViewById(R.id.loadingView);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> {
            // getBaseActivity is null once the fragment is detached, so a late tap is ignored.
            if (getBaseActivity() != null) getBaseActivity().onBackPressed();
        });
        // The child is built only once, and only when arguments were given; without arguments the
        // container stays empty.
        if (childFragment == null && getArguments() != null) {
            Bundle childArgs = new Bundle();
            // The article moves from the "module" key to the "item" key the child page expects,
            // and "fromTiin" defaults to false when absent.
            childArgs.putSerializable("item", getArguments().getSerializable("module"));
            childArgs.putBoolean("fromTiin", getArguments().getBoolean("fromTiin", false));
            childFragment = ChildTiinDetailFragment.newInstance(childArgs, true);
            // replace clears whatever already sits in child_container before adding the page.
            getChildFragmentManager().beginTransaction().replace(R.id.child_container, childFragment).commit();
        }
        return view;
    }

    /**
     * The connection came back: the article loads again.
     */
    public void refreshContent() {
        // Does nothing while the child is not attached, so a reconnect before the page is added
        // triggers no load.
        if (childFragment != null && childFragment.isAdded()) childFragment.loadData();
    }

    /**
     * The article's content arrived.
     */
    public void onChildLoaded() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    public void setCategoryName(String categoryName) {
        if (tvCategory == null) return;
        // INVISIBLE rather than GONE keeps the label's room in the header, so an empty or null
        // name does not shift the layout.
        tvCategory.setVisibility(TextUtils.isEmpty(categoryName) ? View.INVISIBLE : View.VISIBLE);
        tvCategory.setText(categoryName);
    }
}
