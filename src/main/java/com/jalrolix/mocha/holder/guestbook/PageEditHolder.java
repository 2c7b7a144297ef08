/*
 * Renders one editable guest book page card, with its cover or page label, name, picture, assignee
 * and action buttons. bind() stores the page, then sets labels and visibility by page number,
 * loads the image, works out the assignee display and finally attaches click handlers. onClick()
 * sends each tap to the PageEditListener passed in at construction, always with the page bound
 * most recently. Visibility depends on page number: page 0 or below is the cover, and pages 0 and
 * 1 both show the edit button but hide the assignee row.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.call.AccountManager2;

import c.g.b.menu.ListUtils;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

public class PageEditHolder extends BaseHolder implements View.OnClickListener {

    private Context context;
    private Resources resources;

    private ApplicationController app;
    private int screenWidth;

    /**
     * Receives every action from this card; it is supplied once in the constructor and not checked
     * for null.
     */
    private PageEditListener listener;
    private GuestBookPage page;

    private ImageView image;
    private TextView pageNumber;
    private TextView name;
    private View editButton, guideView;
    private View assignedLayout;
    private ImageView assignedAddView;
    private View assignedAvatarLayout;
    private CircleImageView assignedAvatar;
    private TextView assignedAvatarText;
    private TextView assignedContent;
    private View shareView, deleteView;
    private ProgressLoading progressLoading;

    public PageEditHolder(View itemView, Context context, PageEditListener listener) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        resources = this.context.getResources();
        this.listener = listener;

        image = (ImageView) itemView.findViewById(R.id.page_edit_image);
        pageNumber = (TextView) itemView.findViewById(R.id.page_edit_page_number);
        name = (TextView) itemView.findViewById(R.id.page_edit_name);
        editButton = itemView.findViewById(R.id.page_edit_edit);
        guideView = itemView.findViewById(R.id.page_edit_guide);
        shareView = itemView.findViewById(R.id.page_edit_share);
        deleteView = itemView.findViewById(R.id.page_edit_delete);
        assignedLayout = itemView.findViewById(R.id.page_edit_assigned_layout);
        assignedAddView = (ImageView) itemView.findViewById(R.id.page_edit_assigned_add);
        assignedAvatarLayout = itemView.findViewById(R.id.page_edit_assigned_avatar_layout);
        assignedAvatar = (CircleImageView) itemView.findViewById(R.id.page_edit_assigned_avatar);
        assignedAvatarText = (TextView) itemView.findViewById(R.id.page_edit_assigned_avatar_text);
        assignedContent = (TextView) itemView.findViewById(R.id.page_edit_assigned_content);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        // The card height is a fixed fraction of the screen value, truncated: 1080 gives (int)
        // 907.308, so 907 px.
        itemView.getLayoutParams().height = (int) (0.8401f * (float) screenWidth);
    }

    /**
     * Reads the page field, so it must run after bind() has set it.
     */
    private void updateAssigned() {
        int pageNumber = page.getPageNumber();
        // The assignee row is shown only for pages numbered 2 and up, so the cover and page 1
        // never show it.
        if (pageNumber <= 1) {
            assignedLayout.setVisibility(View.GONE);
        } else {
            assignedLayout.setVisibility(View.VISIBLE);
        }

        String assignedNumber = page.getAssigned();
        // An empty or null assigned number counts as unassigned: the avatar is hidden and an add
        // icon with an add prompt is shown in its place.
        if (TextUtils.isEmpty(assignedNumber)) {
            assignedAvatarLayout.setVisibility(View.GONE);
            assignedAddView.setVisibility(View.VISIBLE);
            assignedContent.setText(resources.getString(R.string.guest_book_assigned_add_label));
        } else {
            assignedAvatarLayout.setVisibility(View.VISIBLE);
            assignedAddView.setVisibility(View.GONE);

            AccountManager2 accountManager = app.getAccountManager();
            String myNumber = accountManager.getPhoneNumber();
            // When the assignee is the signed-in user, the user's own avatar and name come from
            // the account manager rather than from a phone book lookup.
            if (assignedNumber.equals(myNumber)) {
                app.getAvatarLoader().setThreadAvatarUrl(assignedAvatar, accountManager.getAvatar());
                assignedAvatarText.setVisibility(View.GONE);
                assignedContent.setText(accountManager.getUserName());
            } else {
                int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
                // Other numbers are looked up in the phone book first; a saved contact supplies
                // both the name and the avatar.
                Contact contact = app.getPhoneBook().getContactFromPhoneNumber(assignedNumber);
                if (contact != null) {
                    assignedContent.setText(contact.getName());
                    app.getAvatarLoader().setThreadMemberAvatar(assignedAvatar, assignedAvatarText, contact, avatarSize);
                } else {
                    // With no saved contact, a placeholder avatar is drawn for the number, and the
                    // label falls back in turn to the scheduler's contact info name, then to
                    // ListUtils' display form of the number when that name is empty, then to the
                    // raw number when there is no info at all.
                    app.getAvatarLoader().setUnknownNumberAvatar(assignedAvatar, assignedAvatarText, assignedNumber, avatarSize);
                    ContactInfo2 contactInfo = app.getSchedulerHelper().getContactInfo(assignedNumber);
                    if (contactInfo != null) {
                        if (TextUtils.isEmpty(contactInfo.getName())) {
                            assignedContent.setText(ListUtils.getDisplayText(assignedNumber));
                        } else {
                            assignedContent.setText(contactInfo.getName());
                        }
                    } else {
                        assignedContent.setText(assignedNumber);
                    }
                }
            }
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this on every bind leaves each
     * view with one handler.
     */
    private void bindClickListeners() {
        guideView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        assignedLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.page_edit_assigned_layout:
                // The choice is made at tap time from the bound page: an unassigned page asks to
                // assign, an assigned one opens its assignee.
                if (TextUtils.isEmpty(page.getAssigned())) {
                    listener.onAssign(page);
                } else {
                    listener.onAssignedClick(page);
                }
                break;
            case R.id.page_edit_delete:
                listener.onDelete(page);
                break;
            case R.id.page_edit_edit:
                listener.onEdit(page);
                break;
            case R.id.page_edit_guide:
                listener.onGuideClick();
                break;
            case R.id.page_edit_share:
                listener.onShare(page);
                break;
        }
    }

    @Override
    public void bind(Object object) {
        this.page = (GuestBookPage) object;

        // For example, page 0 shows the cover label, the guide and the edit button; page 1 shows a
        // numbered label and the edit button; page 3 shows only the numbered label.
        int pageNumber = page.getPageNumber();
        if (pageNumber <= 0) {
            this.pageNumber.setText(resources.getString(R.string.guest_book_page_cover));
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
            // The page number is inserted into a format string taken from resources.
            this.pageNumber.setText(String.format(
                    resources.getString(R.string.guest_book_page_number), pageNumber));
        }
        if (pageNumber <= 1) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        name.setText(page.getName());
        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(page.getImagePath());
        // The spinner is visible during the load and is hidden when the image is ready or the load
        // fails.
        ImageLoader.getInstance(context).displayWithListener(image, url, new ImageLoadTask.LoadListener() {
            @Override
            public void onLoadStarted() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady() {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(GlideException er) {
                progressLoading.setVisibility(View.GONE);
            }
        });

        // These run last, once the page field and the basic views are already set for this item.
        updateAssigned();
        bindClickListeners();
    }

    /**
     * Actions a page card can trigger; every method except onGuideClick() receives the page bound
     * when the tap happened.
     */
    public interface PageEditListener {
        void onAssignedClick(GuestBookPage page);

        void onAssign(GuestBookPage page);

        void onDelete(GuestBookPage page);

        void onEdit(GuestBookPage page);

        void onGuideClick();

        void onShare(GuestBookPage page);
    }
}
