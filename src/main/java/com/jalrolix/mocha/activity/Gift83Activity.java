/*
 * Plays an animated gift screen. Once the scroll container has been laid out, two background
 * images are decoded, scaled to its height and tiled as first, second, first. A looping animator
 * then slides the row left by one first-plus-second width, forever. A heart image pulses above it
 * in an endless grow-then-fade loop, next to a second image that shares its layout. The intro
 * button asks ShareHelper for a share image, and the result comes back to onShare or onShareError,
 * which also close the loading dialog opened by the click.
 */
package com.jalrolix.mocha.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.share.ShareHelper;
import com.jalrolix.mocha.ui.dialog.GiftDialog;

public class Gift83Activity extends BaseSlidingFragmentActivity implements View.OnClickListener, GiftDialog.GiftDialogListener, ShareHelper.ShareListener {
    private LinearLayout scrollContainer;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView backgroundImage;
    private ImageView hearImage;
    private ImageView sonTungImage;
    private ImageView introButton;
    private ImageView backButton;
    private ApplicationController app;
    private TextView clickHintText;

    /**
     * Sum of the scaled widths of the two distinct background images, added to by
     * scaleBitmapToHeight. It is both the scroll distance of one loop and the basis of the loop's
     * duration.
     */
    private int totalBitmapWidth = 0;
    private int viewHeight = 0;
    /**
     * Starts as the container's own width and grows by every bitmap placed by setBitmapToView; the
     * total becomes the container's new width.
     */
    private int contentWidth = 0;
    private LruCache<Integer, Bitmap> bitmapCache;
    private ValueAnimator animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_83);
        app = (ApplicationController) getApplication();
        firstImage = findViewById(R.id.img_00);
        secondImage = findViewById(R.id.img_01);
        thirdImage = findViewById(R.id.img_02);
        backgroundImage = findViewById(R.id.ivBackground);
        scrollContainer = findViewById(R.id.background);
        hearImage = findViewById(R.id.ivHear);
        sonTungImage = findViewById(R.id.ivSonTung);
        introButton = findViewById(R.id.ivIntro);
        backButton = findViewById(R.id.ivBack);
        clickHintText = findViewById(R.id.tvClickOnTheHeartToReceiveGifts);

        sonTungImage.setOnClickListener(this);
        introButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        loadImagesAndLayout();
        ShareHelper.getInstance(app).setListener(this);
    }
    @Override
    protected void onDestroy() {
        // Detaches this activity from ShareHelper, undoing onCreate, and stops the background
        // animator, which would otherwise repeat without end.
        ShareHelper.getInstance(app).setListener(null);
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }
    /**
     * Runs an endless two-stage loop. The heart grows from scale 0 to 1.2 over 2 s at full
     * opacity, then grows to 1.8 while fading to alpha 0 over 1 s. The end of the second stage
     * calls this method again, which resets alpha and scale for the next round.
     */
    private void pulseHeart() {
        hearImage.setAlpha(1f);
        hearImage.setScaleX(0f);
        hearImage.setScaleY(0f);
        hearImage.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.cancel();
                        hearImage.setScaleX(1.2f);
                        hearImage.setScaleY(1.2f);
                        hearImage.animate().scaleX(1.8f).scaleY(1.8f).alpha(.0f)
                                .setDuration(1000).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animation.cancel();
                                pulseHeart();
                            }
                        }).start();
                    }
                }).start();
    }

    /**
     * Keeps the aspect ratio while forcing the height to viewHeight, and adds the new width to
     * totalBitmapWidth as a side effect. Example: viewHeight 580 and a 2000×1000 bitmap give
     * 580·2000/1000 = 1160 px wide, so totalBitmapWidth grows by 1160.
     */
    private Bitmap scaleBitmapToHeight(Bitmap bitmap) {
        int newWidth = (int) ((float) (viewHeight * bitmap.getWidth()) / bitmap.getHeight());
        totalBitmapWidth += newWidth;
        return Bitmap.createScaledBitmap(bitmap, newWidth, viewHeight, false);
    }

    private void setBitmapToView(ImageView imageView, Bitmap bitmap) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        contentWidth += bitmap.getWidth();
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }
    private void loadBackgroundBitmaps() {
        bitmapCache = new LruCache<>(2048);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_83_background_first);
        Bitmap scaled1 = scaleBitmapToHeight(bitmap1);
        bitmapCache.put(R.drawable.img_83_background_first, scaled1);

        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_83_background_second);
        Bitmap scaled2 = scaleBitmapToHeight(bitmap2);
        bitmapCache.put(R.drawable.img_83_background_second, scaled2);
    }

    private void startScrollingBackground() {
        setBitmapToView(firstImage, bitmapCache.get(R.drawable.img_83_background_first));
        setBitmapToView(secondImage, bitmapCache.get(R.drawable.img_83_background_second));
        // The third slot repeats the first image. When the container has moved left by
        // totalBitmapWidth, the third image sits exactly where the first one was at offset 0, so
        // the animator's restart does not show.
        setBitmapToView(thirdImage, bitmapCache.get(R.drawable.img_83_background_first));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollContainer.getLayoutParams();
        // The container is widened to its original width plus all three bitmaps, so every tile has
        // room in the horizontal row.
        params.width = contentWidth;
        scrollContainer.setLayoutParams(params);

        animator = ValueAnimator.ofInt(0, -totalBitmapWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollContainer.getLayoutParams();
                layoutParams.leftMargin = (int) animation.getAnimatedValue();
                scrollContainer.setLayoutParams(layoutParams);
            }
        });
        double travelDistance = totalBitmapWidth;
        // The duration is the distance divided by 0.2 px per ms, which is 200 px per second
        // whatever the image size. For example, a totalBitmapWidth of 3000 px gives 15000 ms per
        // loop.
        animator.setDuration((long) (travelDistance / 0.2));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void layoutHearts() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hearImage.getLayoutParams();
        params.leftMargin = 20;
        params.topMargin = 0;
        // The heart and the second image share one params object, so both get the same margins and
        // size: full screen height and a width of height·900/506. For example, a height of 1012 px
        // gives a width of 1800 px.
        params.width = (screenHeight * 900) / 506;
        params.height = screenHeight;
        hearImage.setLayoutParams(params);
        sonTungImage.setLayoutParams(params);

        hearImage.setVisibility(View.VISIBLE);
        sonTungImage.setVisibility(View.VISIBLE);

        // This uses integer arithmetic. A 1012 px screen gives 4048000/26792 = 151, so after the
        // 50 px adjustment both views move down by 101 px.
        int translationY = (screenHeight * 4000) / 26792;
        hearImage.setTranslationY(translationY - 50);// trừ 50 để dịch lên 1 chút
        sonTungImage.setTranslationY(translationY - 50);

        pulseHeart();
    }

    private void loadImagesAndLayout() {
        Glide.with(this).load(R.drawable.img_83_hear).into(hearImage);
        Glide.with(this).load(R.drawable.img_83_son_tung_new).into(sonTungImage);
        Glide.with(this).load(R.drawable.img_83_background).into(backgroundImage);

        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers these reads until the container has been measured; during
                // onCreate, getHeight and getWidth would still be zero. The steps must keep this
                // order: viewHeight before scaling, and scaling (which fills totalBitmapWidth and
                // the cache) before the scroll animation.
                viewHeight = scrollContainer.getHeight() - 20;
                contentWidth = scrollContainer.getWidth();
                loadBackgroundBitmaps();
                startScrollingBackground();
                layoutHearts();
            }
        });
    }

    @Override
    public void onAccess() {
    }

    @Override
    public void onConfirmError(int code, String message) {
        dismissLoadingDialog();
        GiftDialog.show(this,this,message);

    }

    @Override
    public void onClick(View view) {
        // Only the intro and back buttons are handled here. An intro tap starts a share, whose
        // outcome arrives in onShare or onShareError, and hides the hint text.
        if (view.getId()==R.id.ivIntro){
            showLoadingDialog("", getResources().getString(R.string.loading), true);
            ShareHelper.getInstance(app).share();
            clickHintText.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.ivBack){
            finish();
        }
    }
    @Override
    public void onShareError(int code, String message) {
        dismissLoadingDialog();
        showToast(message);
    }
    @Override
    public void onShare(Bitmap bitmap) {
        dismissLoadingDialog();
        // A null image counts as a failure and gets the generic error text instead of a share.
        if (bitmap == null) {
            showToastRes(R.string.e601_error_but_undefined);
        } else {
            shareToFacebook(bitmap, getResources().getString(R.string.ga_facebook_label_share_sontung83));
        }
    }
}
