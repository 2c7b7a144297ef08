/*
 * Shows the image messages of one chat thread as a swipeable, zoomable full-screen pager inside
 * PreviewImageActivity, with a fading top bar that holds a title, a page counter and back,
 * download and share buttons. onCreateView binds the views, then loadArguments looks up the thread
 * through MessageBusiness, builds the ordered list of image paths and picks the starting page, and
 * setupViewPager hands that list to an ImagePagerAdapter. The imagePaths and messages lists are
 * shared state: the download, share, forward and delete actions map the current page back to a
 * ChatMessage by comparing its path with each message's file path or link. Tapping an image
 * toggles the bar through showActionBar and hideActionBar, which keep the hidden flag in step with
 * the fade animations.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.call.MessageBusiness;
import app.model.message.MessageConstants;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.adapter.message.ImagePagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.module.home.utils.FileOpener;
import com.jalrolix.mocha.module.share.ShareContentBusiness;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener, OnViewObjectListener {
    private static final String TAG = ImagePreviewFragment.class.getSimpleName();
    /**
     * Thread id from the arguments, used to load the thread and its image messages and passed on
     * when an image is edited.
     */
    private int threadMessageId;
    /**
     * Path of the image to open first, and an optional link used to find that image when its local
     * file does not exist.
     */
    private String currentImage, linkImage;
    /**
     * True while the top bar is hidden or fading out; each image tap reads it to decide whether to
     * show or hide the bar.
     */
    private boolean hidden = false;
    /**
     * Number of pages, kept equal to imagePaths.size() by setupViewPager and loadArguments; the
     * counter text shows it as the total.
     */
    private int imageCount;
    private ApplicationController appController;
    private PreviewImageActivity activity;
    private ThreadModel threadMessage;
    /**
     * Image messages of the thread as returned by MessageBusiness; pages are matched back to these
     * to find the message behind the current page.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * One entry per pager page, either a local file path or the file domain followed by a
     * message's direct link.
     */
    private ArrayList<String> imagePaths;
    private ImagePagerAdapter adapter;
    private View previewLayout;
    private TextView titleView, counterView;
    private ViewPager viewPager;
    private View backButton, downloadButton, shareButton;
    private Animation fadeInAnimation, fadeOutAnimation;
    private MessageBusiness messageBusiness;

    private void updateCounter(int index) {
        // The index is zero-based, so index 2 with 5 images shows "3/5" followed by the localized
        // image label.
        String counterText = (index + 1) + "/" + imageCount + " " + getResources().getString(R.string.message_image);
        counterView.setText(counterText);
    }

    private void setupViewPager(int currentItem) {
        // A null list is treated as empty, so the count below is 0 and the activity closes instead
        // of showing an empty pager.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imageCount = imagePaths.size();
        if (imageCount <= 0) {
            activity.finish();
            return;
        }
        // After the first page is deleted the caller passes -1; clamping sends the pager to page
        // 0.
        if (currentItem < 0) currentItem = 0;
        updateCounter(currentItem);
        // The adapter is created once; later calls, such as after a delete, give it the changed
        // list and refresh it instead of building a new one.
        if (adapter == null) {
            adapter = new ImagePagerAdapter(appController, imagePaths);
            adapter.setZoomEnabled(true);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentItem);
        } else {
            adapter.setImagePaths(imagePaths);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentItem);
        }
        // The listener is set again on every call; each tap flips the top bar between shown and
        // hidden.
        adapter.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                if (hidden)
                    showActionBar();
                else hideActionBar(true);
            }
        });
    }

    /**
     * Stores only the thread id and the start image; with no link stored, loadArguments matches
     * the start page by this path alone.
     */
    public static ImagePreviewFragment newInstance(int threadMessageId, String currentImage) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("thread_message_id", threadMessageId);
        args.putString("current_image", currentImage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the message behind the current page from the page list, the thread's message list
     * and the messages list, reports it through MessageBusiness.onMessageSent, then rebuilds the
     * pager one page back. Does nothing when the current page maps to no message.
     */
    private void deleteCurrentImage() {
        ChatMessage message = getCurrentMessageImage();
        if (message != null) {
            String path = message.getFilePath();
            // Only the first page path equal to the message's file path is removed, and the loop
            // stops right after the removal.
            for (String filePath : imagePaths) {
                if (filePath.equals(path)) {
                    imagePaths.remove(filePath);
                    break;
                }
            }

            // remove the matching image from the thread's sub message list
            if (threadMessage.getMessages() != null) {
                for (ChatMessage msg : threadMessage.getMessages()) {
                    if (msg.getMessageType() == MessageConstants.MessageType.image) {
                        if (msg.getFilePath() != null && msg.getFilePath().equals(path)) {
                            threadMessage.getMessages().remove(msg);
                            break;
                        }
                    }
                }
            }

            // Removes the message object itself from the thread's list, whether or not a sub
            // message with the same path was removed above.
            threadMessage.getMessages().remove(message);
            messages.remove(message);
            Logger.info(TAG, "mListMessageImage.size(): " + messages.size());
            messageBusiness.onMessageSent(threadMessage, message);

            // Moves one page before the deleted one: deleting page 3 shows page 2, and deleting
            // page 0 asks for -1, which setupViewPager clamps to 0; with no pages left it closes
            // the activity.
            setupViewPager(viewPager.getCurrentItem() - 1);
        }
    }

    private void forwardCurrentImage() {
        ChatMessage message = getCurrentMessageImage();
        if (message != null) {
            forwardMessage(message);
        }
    }

    /**
     * Compares the current page path with each message's file path and with the file domain plus
     * its direct link, the two forms loadArguments builds. Returns the first match, or null when
     * the path is empty, messages is empty, or no message produces that path.
     */
    private ChatMessage getCurrentMessageImage() {
        String currentImage = imagePaths.get(viewPager.getCurrentItem());
        Logger.info(TAG, "getCurrentMessageImage: " + currentImage);
        if (!TextUtils.isEmpty(currentImage) && !messages.isEmpty()) {
            for (ChatMessage message : messages) {
                if (message.getFilePath().equals(currentImage))
                    return message;
                else if (!TextUtils.isEmpty(message.getDirectLink()) && (DomainConfig.getInstance(appController).getFileV1Domain() + message.getDirectLink()).equals(currentImage)) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Fade-in makes the bar visible as soon as it starts and fade-out hides it only when it ends,
     * so the bar stays on screen for the whole fade in both directions.
     */
    private void setupAnimationListeners() {
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                previewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shares the path as an image through a content URI from FileUtils; the read-permission flag
     * lets the receiving app open that URI.
     */
    private void shareImage(String currentImage) {
        File file = new File(currentImage);
        Uri uri = FileUtils.getUriForFile(appController, file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Must run after bindViews, since it uses the buttons, the pager and both animations that
     * bindViews sets up.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Keeps the counter on the page the user swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupAnimationListeners();
    }

    /**
     * Starts ChooseContactActivity through the hosting activity with action type 26, the thread
     * type and the message, asking for a result under request code 26.
     */
    private void forwardMessage(ChatMessage message) {
        Intent intent = new Intent(appController, ChooseContactActivity.class);
        intent.putExtra("action_type", 26);
        intent.putExtra("thread_type", threadMessage.getThreadType());
        intent.putExtra("reeng_message", message);
        activity.startIntentForResult(intent, 26, true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideActionBar(boolean animation) {
        Logger.debug(TAG, "hide");
        hidden = true;
        // Clearing first cancels a running fade-in so the fade-out starts at once; without
        // animation the bar is hidden immediately.
        if (animation) {
            previewLayout.clearAnimation();
            previewLayout.startAnimation(fadeOutAnimation);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity, appController and messageBusiness are set only here and only for a
        // BaseSlidingFragmentActivity host; they stay null otherwise.
        if (context instanceof BaseSlidingFragmentActivity) {
            activity = (PreviewImageActivity) context;
            appController = (ApplicationController) activity.getApplication();
            messageBusiness = appController.getMessageBusiness();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is closing.
        if (activity != null && !activity.isFinishing()) {
            switch (v.getId()) {
                case R.id.ab_preview_image_back_btn:
                    activity.onBackPressed();
                    break;
                case R.id.ab_download_btn:
                    // Saves the image of the current page, preferring the local file over the
                    // link; nothing happens when the page maps to no message.
                    ChatMessage message = getCurrentMessageImage();
                    if (message != null) {
                        FileOpener.saveImage(activity, getImageSource(message));
                    }
                    break;
                case R.id.img_ab_share:

                    // Anonymous accounts get the login popup instead of the share popup.
                    if(ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                        activity.showLoginPopup();
                        return;
                    }
                    // Marks the message for sharing and opens the share popup with source 6 and
                    // the localized share title.
                    ChatMessage messageShare = getCurrentMessageImage();
                    if (messageShare != null) {
                        messageShare.setForShare(true);
                        ShareContentBusiness bu = new ShareContentBusiness(activity, messageShare);
                        bu.setSource(6);
                        bu.setTitleText(activity.getString(R.string.share));
                        bu.showShareContentPopup();
                    }
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must come before loadArguments, which writes the title and builds the pager;
        // if loadArguments closes the activity for a missing thread or no images, the view is
        // still returned with listeners set.
        View rootView = inflater.inflate(R.layout.activity_preview_image, container, false);
        activity.setFullScreen(true);
        bindViews(rootView);
        loadArguments(savedInstanceState);
        setupListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears any running fade-out so the fade-in starts at once; the fade-in listener makes the
     * bar visible.
     */
    public void showActionBar() {
        Logger.debug(TAG, "show");
        hidden = false;
        previewLayout.clearAnimation();
        previewLayout.startAnimation(fadeInAnimation);
    }

    /**
     * Also stores the image link, so a start image with no local file can be matched by its link.
     */
    public static ImagePreviewFragment newInstanceWithLink(int threadMessageId, String imagePath, String imageLink) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("thread_message_id", threadMessageId);
        args.putString("current_image", imagePath);
        args.putString("link_image", imageLink);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        previewLayout = rootView.findViewById(R.id.ab_preview_image);
        titleView = (TextView) rootView.findViewById(R.id.ab_preview_image_title);
        counterView = (TextView) rootView.findViewById(R.id.ab_preview_image_counter);
        viewPager = (ViewPager) rootView.findViewById(R.id.preview_image_view_pager);
        backButton = rootView.findViewById(R.id.ab_preview_image_back_btn);
        downloadButton = rootView.findViewById(R.id.ab_download_btn);
        shareButton = rootView.findViewById(R.id.img_ab_share);

        // In preview-only mode the download and share buttons are hidden; the back button always
        // stays.
        if(activity.isPreviewOnly()) {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

        } else {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

        }
        // Loaded here because setupAnimationListeners, run later, attaches listeners to these
        // animations.
        fadeInAnimation = AnimationUtils.loadAnimation(appController, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(appController, R.anim.fade_out);
        View mainLayout = rootView.findViewById(R.id.layout_preview_image);
        mainLayout.setBackgroundColor(ContextCompat.getColor(appController, R.color.black));
    }

    private void loadArguments(Bundle savedInstanceState) {
        // Arguments win over saved state, which is read only when the fragment has no arguments.
        if (getArguments() != null) {
            threadMessageId = getArguments().getInt("thread_message_id");
            currentImage = getArguments().getString("current_image");
            linkImage = getArguments().getString("link_image");
        } else if (savedInstanceState != null) {
            threadMessageId = savedInstanceState.getInt("thread_message_id");
            currentImage = savedInstanceState.getString("current_image");
            linkImage = savedInstanceState.getString("link_image");
        }
        // A thread that cannot be found closes the activity before any pages are built.
        threadMessage = messageBusiness.getThreadById(threadMessageId);
        if (threadMessage == null) {
            activity.finish();
            return;
        }
        messages = messageBusiness.getImageMessagesOfThread(String.valueOf(threadMessageId), true);
        imagePaths = new ArrayList<>();
        // Each message gives one page: its local file if it exists, else the domain plus its
        // direct link; a message with neither is left out.
        for (ChatMessage message : messages) {
            if (new File(message.getFilePath()).exists()) {
                imagePaths.add(message.getFilePath());
            } else if (!TextUtils.isEmpty(message.getDirectLink())) {
                imagePaths.add(DomainConfig.getInstance(appController).getFileV1Domain() + message.getDirectLink());
            }
        }
        // For threads of type 3, image sub messages of the thread whose file path is not already
        // listed are added too, each at the front, using the same file-or-link choice.
        if(threadMessage.getThreadType() == 3
                && threadMessage.getMessages() != null) {
            for (ChatMessage message : threadMessage.getMessages()) {
                if (message.getMessageType() == MessageConstants.MessageType.image && message.getFilePath() != null && !imagePaths.contains(message.getFilePath())) {
                    if (new File(message.getFilePath()).exists()) {
                        imagePaths.add(0, message.getFilePath());
                    } else if (!TextUtils.isEmpty(message.getDirectLink())) {
                        imagePaths.add(0, DomainConfig.getInstance(appController).getFileV1Domain() + message.getDirectLink());
                    }
                }
            }
        }
        // Reversing puts the sub-message images last: messages A, B and sub messages X, Y give [Y,
        // X, A, B] before the reversal and [B, A, X, Y] after it.
        Collections.reverse(imagePaths);
        imageCount = imagePaths.size();
        // Picks the starting page. When the start image has no local file and a link was given,
        // each page is compared with the link and then with the path; the first page matching
        // either wins.
        if (currentImage != null) {
            boolean isLoadOnline = !new File(currentImage).exists();
            // With no pages built, the start image alone becomes the only page, so the pager still
            // opens.
            if(imagePaths.isEmpty()) {
                imagePaths.add(currentImage);
                imageCount = imagePaths.size();
            }
            for (int i = 0; i < imageCount; i++) {
                if (isLoadOnline && linkImage != null) {
                    if (linkImage.equals(imagePaths.get(i))) {
                        titleView.setText(threadMessage.getName());
                        setupViewPager(i);
                        return;
                    }
                }
                if (currentImage.equals(imagePaths.get(i))) {
                    titleView.setText(threadMessage.getName());
                    setupViewPager(i);
                    return;
                }
            }
        }
        // No start image, or no page matching it, opens the first page.
        titleView.setText(threadMessage.getName());
        setupViewPager(0);
    }

    @Override
    public void onViewItemAction(View view, Object entry, int menuId) {
        // The page path is read before the switch and used by the edit and share actions.
        int index = viewPager.getCurrentItem();
        String selectedPhotoFilePath = imagePaths.get(index);
        Logger.info(TAG, "onIconClickListener-> mViewPager.getCurrentItem: "
                + viewPager.getCurrentItem() + " path: " + selectedPhotoFilePath);
        switch (menuId) {
            case 231:
                forwardCurrentImage();
                break;
            case 223:
                deleteCurrentImage();
                break;
            // Menu ids 222 and 221 both open the image editor on the current path with this thread
            // id.
            case 222:
                activity.editImage(selectedPhotoFilePath, threadMessageId);
                break;
            case 220:
                shareImage(selectedPhotoFilePath);
                break;
            case 221:
                activity.editImage(selectedPhotoFilePath, threadMessageId);
                break;
            case 247:
                // Menu id 247 only logs.
                Logger.debug(TAG, "onIconClickListener PostSocial: ");
                break;
            default:
                break;
        }
    }

    /** The image of a message: its local file when there is one, else its link on the file domain. */
    private String getImageSource(ChatMessage message) {
        if (!TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists()) {
            return message.getFilePath();
        }
        return DomainConfig.getInstance(appController).getFileV1Domain() + message.getDirectLink();
    }
}
