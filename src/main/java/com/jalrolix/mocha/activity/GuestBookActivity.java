/*
 * Hosts the guest book screens in one fragment container and moves between them in answer to
 * callbacks from those fragments. The first screen is chosen from the saved state, or on a fresh
 * start from the intent, using a type, number and name that onSaveInstanceState stores again.
 * Later screens come from the callbacks: book info, the list, the book fragment after an item is
 * saved, the editor for a page, and the preview. A banner type set through setBannerType decides
 * which banner image shows and what a tap on it opens.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.action.GuestBookManager;

import app.guestbook.fragment.GuestBookCallbacks;
import app.guestbook.fragment.GuestBookFragment;
import app.guestbook.fragment.GuestBookListFragment;
import app.guestbook.fragment.GuestBookNumberFragment;
import app.guestbook.fragment.GuestBookSupport;
import app.guestbook.fragment.GuestBookUpdateFragment;
import app.guestbook.fragment.GuestBookVoteListFragment;
import app.guestbook.fragment.GuestBookVotePagerFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.AspectImageView;

public class GuestBookActivity extends BaseSlidingFragmentActivity implements
        GuestBookSupport.SupportCallback, GuestBookListFragment.ItemSavedListener,
        GuestBookCallbacks, GuestBookFragment.GuestBookCallback,
        GuestBookNumberFragment.NumberFragmentCallback,
        GuestBookVoteListFragment.VoteRefreshListener, View.OnClickListener {

    /**
     * The default of 0 means a banner tap does nothing until setBannerType is called.
     */
    private int bannerType = 0;

    private int fragmentType;
    private String fragmentNumber;
    private String fragmentName;
    private AspectImageView bannerImage;
    private ApplicationController app;

    /**
     * Both starting screens pass false for both replaceFragment flags, while screens opened from
     * callbacks pass true for both.
     */
    private void showBookFragment() {
        replaceFragment(GuestBookSupport.newInstance(),
                R.id.fragment_container, false, false);
    }

    private void showMainFragment() {
        replaceFragment(GuestBookVotePagerFragment.newInstance(),
                R.id.fragment_container, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_guest_book);
        setStatusBarTheme(true);
        bannerImage = (AspectImageView) findViewById(R.id.guest_book_main_banner);
        setToolBar(findViewById(R.id.tool_bar));
        readArguments(savedInstanceState);
        bannerImage.setOnClickListener(this);

    }

    /**
     * Saved state takes precedence over the intent. A fresh intent defaults the type to 1, but
     * saved state without the key gives 0. Type 1 opens the number screen when a number is present
     * and the support screen when the number is empty or null; every other type opens the vote
     * pager.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getInt("main_fragment_type");
            fragmentNumber = savedInstanceState.getString("main_fragment_number", null);
            fragmentName = savedInstanceState.getString("main_fragment_name", null);
        } else if (getIntent() != null) {
            fragmentType = getIntent().getIntExtra(
                    "main_fragment_type", 1);
            fragmentNumber = getIntent().getStringExtra("main_fragment_number");
            fragmentName = getIntent().getStringExtra("main_fragment_name");
        }
        if (fragmentType == 1) {
            if (TextUtils.isEmpty(fragmentNumber)) {
                showBookFragment();
            } else {
                showFragmentByNumber(fragmentNumber, fragmentName);
            }
        } else {
            showMainFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones readArguments reads, so a recreated activity picks the same
        // first screen.
        outState.putInt("main_fragment_type", fragmentType);
        outState.putString("main_fragment_number", fragmentNumber);
        outState.putString("main_fragment_name", fragmentName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Types 1 and 2 show the main banner image and type 3 its own. Every other value hides the
     * banner. The value is also kept for onClick.
     */
    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
        if (bannerType == 1 || bannerType == 2) {
            bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageResource(R.drawable.banner_guest_book_main);
        } else if (bannerType == 3) {
            bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageResource(R.drawable.banner_guest_book_main_friend);
        } else {
            bannerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBookInfo() {
        replaceFragment(GuestBookUpdateFragment.newInstance(),
                R.id.fragment_container, true, true);
    }

    @Override
    public void showNextFragment() {
        replaceFragment(GuestBookListFragment.newInstance(),
                R.id.fragment_container, true, true);
    }

    @Override
    public void showPreview() {
        // The preview is refused while the manager's current book is empty; onItemSaved is what
        // sets that current book.
        if (GuestBookManager.getInstance(app).isCurrentBookEmpty()) {
            showToastRes(R.string.request_send_error);
        } else {
            Intent intent = new Intent(this, GuestBookPreviewActivity.class);
            startIntent(intent, true);
        }
    }

    @Override
    public void onItemSaved(GuestBook guestBook, boolean isPendingDelete) {
        GuestBookManager.getInstance(app).setCurrentBook(guestBook);
        replaceFragment(GuestBookFragment.newInstance(),
                R.id.fragment_container, true, true);
    }

    @Override
    public void onPageSelected(GuestBookPage bookPage) {
        GuestBookManager.getInstance(app).openGuestBookEditor(this, bookPage);
    }

    private void showFragmentByNumber(String number, String name) {
        replaceFragment(GuestBookNumberFragment.newInstance(number, name), R.id.fragment_container,
                false, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guest_book_main_banner) {
            // Types 1 and 3 open the vote pager and type 2 opens a web page through DomainConfig.
            // Any other type does nothing, which matches the hidden banner.
            if (bannerType == 1
                    || bannerType == 3) {
                replaceFragment(GuestBookVotePagerFragment.newInstance(), R.id.fragment_container, true, true);
            } else if (bannerType == 2) {
                DomainConfig.getInstance(this);
                DomainConfig.openWebViewWithFlag(app, this, "http://app.example/luubut.html");
            }
        }
    }
}
