/*
 * Shows profile images in a three-column grid and opens the tapped image in an album. The list,
 * title and jid come from saved state first, then from the launching intent, using the same three
 * keys that start and onSaveInstanceState write. If no non-empty list arrives, the list from
 * ImageProfileBusiness is used. When both title and jid are empty, the screen runs in own-profile
 * mode: it shows the "my image" title, flags the adapter, and builds album taps from the current
 * account. The adapter is refreshed on every resume.
 */
package com.jalrolix.mocha.v5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.AccountManager2;
import app.call.ImageProfileBusiness;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.GridSpacingDecoration;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.v5.adapter.ImageProfileAdapter;

import java.util.ArrayList;

public class ListImageProfileActivity extends BaseSlidingFragmentActivity {
    @BindView(R.id.icBackToolbar)
    AppCompatImageView icBack;
    @BindView(R.id.txtTitleToolbar)
    AppCompatTextView tvTitle;
    @BindView(R.id.recyclerViewListImage)
    RecyclerView recyclerView;
    private ImageProfileAdapter adapter;

    String title="";
    String jid="";
    private ArrayList<ImageProfile> imageList;
    private Unbinder unbinder;
    private ImageProfileBusiness imageManager;
    private BaseHelper helper;
    private AccountManager2 account;

    /**
     * The list, title and jid travel as intent extras under the keys that onCreate reads back.
     */
    public static void start(BaseSlidingFragmentActivity activity, ArrayList<ImageProfile> arrayList, String title, String jid) {
        Intent intent = new Intent(activity,ListImageProfileActivity.class);
        intent.putExtra("list_image_profile_key",arrayList);
        intent.putExtra("title_key",title);
        intent.putExtra("jid_key",jid);
        activity.startActivity(intent);
    }
    /**
     * With no extras, onCreate falls back to the ImageProfileBusiness list and the own-profile
     * mode described above.
     */
    public static void startWithoutData(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity,ListImageProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageManager = ApplicationController.getInstance().getImageProfileBusiness();
        account = ApplicationController.getInstance().getAccountManager();
        setContentView(R.layout.fragment_list_image);
        unbinder = ButterKnife.bind(this);
        // Saved state takes priority, so after recreation the list and labels come from the state
        // saved in onSaveInstanceState, not from the intent.
        if (savedInstanceState != null) {
            imageList = (ArrayList<ImageProfile>) savedInstanceState.getSerializable("list_image_profile_key");
            title = savedInstanceState.getString("title_key");
            jid = savedInstanceState.getString("jid_key");
        } else if (getIntent() != null) {
            imageList = (ArrayList<ImageProfile>) getIntent().getSerializableExtra("list_image_profile_key");
            title = getIntent().getStringExtra("title_key");
            jid = getIntent().getStringExtra("jid_key");
        }
        // This fallback also applies when a caller passes an empty list together with a title or
        // jid.
        if (imageList == null || imageList.isEmpty()) {
            imageList = imageManager.getImageProfiles();
        }
        // The title shown is the title when set, else the jid, else the my_image string.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(jid)) {
                // myinfo
                tvTitle.setText(R.string.my_image);
            } else {
                tvTitle.setText(jid);
            }
        } else {
            tvTitle.setText(title);
        }

        icBack.setOnClickListener(view -> {
            onBackPressed();
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Uses the same span count, 3, as the grid layout manager above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 10, false));
        // The last argument is true only when both title and jid are empty, marking the
        // own-profile mode.
        adapter = new ImageProfileAdapter(imageList, this,imageManager,TextUtils.isEmpty(title)&&TextUtils.isEmpty(jid));
        adapter.setOnItemClickListener(position -> {
            // The helper is created on the first tap and reused for later taps.
            if (helper == null) {
                helper = new BaseHelper(this);
            }
            // With a title or jid, the tapped index opens within this list. Without either, the
            // current account's name and jid are used and no list is passed.
            if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(jid)){
                // The album name is the title, or the jid when no title is set: title "" and jid
                // "abc" give the name "abc".
                helper.openAlbum(TextUtils.isEmpty(title) ? jid : title, jid, imageList, position, "profile_album", -1);
            }else{
                // Own-profile mode passes no list, only the position together with the current
                // account's name and jid.
                helper.openAlbum(account.getCurrentAccount().getName(), account.getJidNumber(), null, position, "profile_album", -1);

            }
        });
        recyclerView.setAdapter(adapter);



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that onCreate reads, so the chosen list and labels survive
        // recreation.
        outState.putSerializable("list_image_profile_key", imageList);
        outState.putString("title_key", title);
        outState.putString("jid_key", jid);
    }

    @Override
    protected void onDestroy() {
        // Clears the bound view fields; unbinding a second time would throw, so the reference is
        // dropped.
        unbinder.unbind();
        unbinder = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Runs on the first resume too, right after onCreate has built the adapter.
            adapter.refreshData();
        }
    }
}
