/*
 * Loads avatars for threads, group members, contacts, unknown numbers and the current user into
 * Android views through Glide and the ImageLoadTask wrapper. The constructor calls initialize,
 * which renders ten solid-colour placeholder drawables and bitmaps and then builds reusable
 * RequestOptions around them; most load paths then share those arrays and option objects. Avatar
 * addresses come from buildThumbnailUrl, reached directly or through buildDefaultThumbnailUrl,
 * buildThreadAvatarUrl and setAvatarWithText. The last digit of a phone number chooses the
 * placeholder colour through pickPlaceholderIndex. Jids whose fallback load failed are remembered,
 * so later calls for them skip the network.
 */
package app.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.jalrolix.mocha.helper.AppBarStateListener;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.ThreadAvatarSetter;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.StringHashHelper.HashAlgorithm;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.ui.image.ImageLoadTask;
import c.g.b.menu.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * class for load avatar into imageview by glide
 */
public class AvatarLoader {

    private static final String TAG = "AvatarLoader";

    /**
     * Set in initialize from the application's phone book; used to look up contacts and expirable
     * media by number.
     */
    private PhoneBook contactStore;
    /**
     * Set in initialize; read by the home-menu and my-avatar methods for pixel sizes.
     */
    private Resources resources;

    // caching builded RequestOptions for each color type
    private RequestOptions[] colorOptions = new RequestOptions[10];
    /**
     * Ten colour strings; index i here produces placeholderDrawables[i], placeholderBitmaps[i] and
     * colorOptions[i], so all four arrays must keep the same length.
     */
    private String[] avatarColors = {"#93D0AC", "#FFED46", "#FFCC99", "#82D554", "#F38AA5", "#B98215", "#CB95C3", "#007DB6", "#01B199", "#f68d76"};
    /**
     * Filled by createPlaceholderImages before buildRequestOptions runs, because the colour
     * options embed these drawables as placeholder and error images.
     */
    private Drawable[] placeholderDrawables = new Drawable[10];
    /**
     * Bitmaps rendered from the matching drawables; set directly on views when no remote image
     * will be loaded.
     */
    private Bitmap[] placeholderBitmaps = new Bitmap[10];
    /**
     * Uses colour 3 and skips the disk cache; used by setMemberAvatarWithFallback.
     */
    private RequestOptions placeholderOptions;
    private RequestOptions grayThreadOptions;
    // doi voi avatar thread gan cung
    private RequestOptions threadMochaOptions;
    /**
     * Keeps the app's own icon as both placeholder and error image for setKeengAvatar.
     */
    private RequestOptions keengOptions;
    /**
     * Has an error image (colour 3) but no placeholder, so the view keeps its current content
     * while the home-menu avatar loads.
     */
    private RequestOptions userAvatarOptions;
    /**
     * Uses the default avatar resource as both placeholder and error; used for group composite
     * files and thread avatar URLs.
     */
    private RequestOptions defaultAvatarOptions;
    /**
     * Jids whose fallback avatar load failed in setMemberAvatarWithFallback. The shown code only
     * adds to this set, so a failed jid keeps showing its placeholder for the life of this loader.
     */
    private HashSet<String> failedJids = new HashSet<>();
    /**
     * Used by setMusicAvatar, with the music-wait drawable shown while loading and on error.
     */
    private RequestOptions musicWaitOptions;
    private ApplicationController app;
    /**
     * Shows the on-media content background colour while loading and on error.
     */
    private RequestOptions onMediaOptions;

    /**
     * The order inside initialize matters: the phone book and resources are fetched before the
     * placeholders are built.
     */
    public AvatarLoader(ApplicationController app) {
        this.app = app;
        initialize();
    }

    /**
     * Fills the three triple-layout image views from the first three entries of members; missing
     * entries stay null so their slot gets the default avatar.
     */
    private void setTripleAvatars(View view, ArrayList<Object> members) {
        ImageView ivTriple1 = view.findViewById(R.id.ivTriple1);
        ImageView ivTriple2 = view.findViewById(R.id.ivTriple2);
        ImageView ivTriple3 = view.findViewById(R.id.ivTriple3);
        // Slots start null, so for 1 or 2 members the remaining views fall back to the default
        // avatar in setMemberAvatar.
        Object o1 = null, o2 = null, o3 = null;
        if (members == null || members.isEmpty()) {
            o1 = null;
            o2 = null;
            o3 = null;
        } else if (members.size() == 1) {
            o1 = members.get(0);
        } else if (members.size() == 2) {
            o1 = members.get(0);
            o2 = members.get(1);
        } else {
            o1 = members.get(0);
            o2 = members.get(1);
            o3 = members.get(2);
        }
        // Every slot is loaded, even a null one, so a recycled view never keeps a previous
        // thread's member image.
        setMemberAvatar(o1, ivTriple1);
        setMemberAvatar(o2, ivTriple2);
        setMemberAvatar(o3, ivTriple3);
    }

    /**
     * Builds each placeholder as a two-stop gradient with the same colour at both stops, which
     * gives a solid fill, then draws it once into a 50x50 ARGB_8888 bitmap so callers can set it
     * without a drawable.
     */
    private void createPlaceholderImages() {
        for (int i = 0; i < 10; i++) {
            // Color.parseColor throws IllegalArgumentException on a malformed entry, which would
            // abort construction of the loader.
            int color1 = Color.parseColor(avatarColors[i]);

            int[] colors = {color1, color1};
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            int size = 50;
            drawable.setSize(size, size);
            placeholderDrawables[i] = drawable;
            // build placeholder bitmap ngay tại đây
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the canvas size, or draw would paint nothing or only part of the
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            placeholderBitmaps[i] = bitmap;
        }
    }

    /**
     * Placeholders must exist before buildRequestOptions, which reads placeholderDrawables by
     * index.
     */
    private void initPlaceholders() {
        createPlaceholderImages();
        buildRequestOptions();
    }

    /**
     * build san cac request option de su dung lai, ko phai build lai nhieu lan
     */
    private void buildRequestOptions() {
        // request option cho avatar user
        for (int i = 0; i < 10; i++) {
            // Options for index i show colour i while loading and on error; RESOURCE caches the
            // decoded, transformed image on disk, and disallowHardwareConfig keeps the result a
            // software bitmap that can be drawn or copied.
            colorOptions[i] = new RequestOptions()
                    .placeholder(placeholderDrawables[i])
                    .error(placeholderDrawables[i])
                    .centerCrop().dontAnimate()
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        }

        // Same appearance as colorOptions[3], but with DiskCacheStrategy.NONE nothing is written
        // to disk for these loads.
        placeholderOptions = new RequestOptions()
                .placeholder(placeholderDrawables[3])
                .error(placeholderDrawables[3])
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // Grey thread icon as placeholder and error; used by setGrayThreadAvatar.
        grayThreadOptions = new RequestOptions()
                .error(R.drawable.ic_thread_mocha_gray)
                .placeholder(R.drawable.ic_thread_mocha_gray)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        RequestOptions grayCircleOptions = new RequestOptions()
                .error(R.color.gray)
                .placeholder(R.color.gray)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // request option cho avatar thread mocha
        threadMochaOptions = new RequestOptions()
                .error(R.drawable.ic_thread_mocha)
                .placeholder(R.drawable.ic_thread_mocha)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT).skipMemoryCache(false);

        keengOptions = new RequestOptions()
                .error(R.drawable.ic_keeng)
                .placeholder(R.drawable.ic_keeng)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT).skipMemoryCache(false);

        // No placeholder is set here, only an error image, unlike the other option sets.
        userAvatarOptions = new RequestOptions()
                .error(placeholderDrawables[3])
                .centerCrop()
                .dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT).skipMemoryCache(false);

        defaultAvatarOptions = new RequestOptions()
                .error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        RequestOptions defaultOptionsBitmap = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        musicWaitOptions = new RequestOptions()
                .error(R.drawable.ic_stranger_music_wait).placeholder(R.drawable.ic_stranger_music_wait)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT).skipMemoryCache(false);

        onMediaOptions = new RequestOptions()
                .error(R.color.bg_onmedia_content_item).placeholder(R.color.bg_onmedia_content_item)
                .centerCrop().dontAnimate()
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .format(DecodeFormat.DEFAULT).skipMemoryCache(false);
    }

    /**
     * Public so the phone book and resources can be re-read; each call rebuilds all placeholder
     * arrays and option objects from scratch.
     */
    public void initialize() {
        contactStore = app.getPhoneBook();
        resources = app.getResources();
        initPlaceholders();
    }

    /**
     * set avatar cho thread message (group, room, official channel, ...)
     */
    public void setThreadAvatar(ImageView imageView, ThreadModel threadMessage) {
        // An empty avatar means the thread has no server image, so a composite built from member
        // avatars is used; otherwise the server avatar URL is built and loaded.
        if (TextUtils.isEmpty(threadMessage.getAvatar())) {// group
            GroupAvatarGenerator avatarGenerator = GroupAvatarGenerator.getInstance(app);
            int idThread = threadMessage.getId();
            // The composite is cached as a file per thread id; if it already exists it is shown
            // immediately while a fresh one is requested below.
            String filePath = ImageHelper.getAvatarGroupPath(idThread);
            File f = new File(filePath);
            ThreadAvatarSetter setter = new ThreadAvatarSetter(threadMessage);
            if (f.exists()) {
                Glide.with(app).load("file://" + filePath).apply(defaultAvatarOptions).into(imageView);
            } else { //lan dau tao du lieu
                // Clearing first cancels any pending Glide request on this recycled view, so a
                // late result cannot replace the default image set next.
                Glide.with(app).clear(imageView);
                imageView.setImageResource(R.drawable.ic_avatar_default);
                setter.setFirstCreate(true);
            }
            int size = (int) app.getResources().getDimension(R.dimen.item_thread_avatar_height);
            // The view is tagged with the thread id string before the request is queued, giving
            // the asynchronous generator a way to tell whether the view still shows this thread.
            imageView.setTag(String.valueOf(idThread));
            // The count passed on is one more than the number of phone numbers in the thread.
            setter.setMemberCount(threadMessage.getPhoneNumbers().size() + 1);
            setter.setAvatarSize(size);
            setter.setImageView(imageView);
            // The request is issued whether or not the cached file existed, so the composite can
            // be rebuilt when membership changes.
            avatarGenerator.requestAvatar(setter);
        } else {// channel
            setAvatarFromUrl(imageView, threadMessage, threadMessage.getAvatar());
        }
    }


    public void setOnMediaAvatar(ImageView imageView, String url) {
        Glide.with(app).load(url).apply(onMediaOptions).into(imageView);
    }

    public void setKeengAvatar(ImageView imageView, String url) {
        Glide.with(app).load(url).apply(keengOptions).into(imageView);
    }

    /**
     * trả về ArrayList chứa thông tin của (tối đa 3) số đầu tiên của group
     */
    private ArrayList<Object> collectMemberAvatars(ThreadModel threadMessage) {
        ArrayList<Object> list = new ArrayList<>();
        // Iterates a snapshot copy, so changes to the thread's member list during the loop do not
        // affect it.
        CopyOnWriteArrayList<String> allMember = new CopyOnWriteArrayList<>(threadMessage.getMembers(app));

        // vì thằng array này có tối đa 3 số đầu tiên
        for (String memberJid : allMember) {
            // The current user's own jid is handled from the account record rather than the phone
            // book.
            if(memberJid.equals(app.getAccountManager().getJidNumber())){
                UserInfo2 myInfo = app.getAccountManager().getCurrentAccount();
                String localUrl = myInfo.getAvatarPath();
                if (TextUtils.isEmpty(localUrl)) {
                    // No local file path, so a remote thumbnail URL is built with the account's
                    // own avatar key and the generator's avatar size.
                    String AvatarUrl = buildThumbnailUrl(myInfo.getAvatarToken(), myInfo.getJidNumber(), GroupAvatarGenerator.getInstance(app).getAvatarSize(), myInfo.getAvatarKey());
                    list.add(AvatarUrl);
                } else {
                    localUrl = "file://" + localUrl;
                    list.add(localUrl);
                }
            }else{
                Contact contact = app.getPhoneBook().getContact(memberJid);
                // A contact with an empty avatar token adds nothing, so list positions do not line
                // up with member positions.
                if (contact != null) {
                    String avatarToken = contact.getAvatarToken();
                    if (!TextUtils.isEmpty(avatarToken)) {
                        String avatarUrl = buildDefaultThumbnailUrl(contact.getAvatarToken(), contact.getJidNumber(), GroupAvatarGenerator.getInstance(app).getAvatarSize());
                        list.add(avatarUrl);
                    }

                } else {
                    // Numbers not in the phone book fall back to expirable media, using its thumb
                    // key as token and its server key as the user name.
                    ExpirableMedia expirableMedia = app.getPhoneBook().findExpirableMedia(memberJid);
                    if(expirableMedia != null){
                        String avatarToken = expirableMedia.getThumbKey();
                        if(!TextUtils.isEmpty(avatarToken)){
                            String avatarUrl = buildDefaultThumbnailUrl(expirableMedia.getThumbKey(), expirableMedia.getServerKey(), GroupAvatarGenerator.getInstance(app).getAvatarSize());
                            list.add(avatarUrl);
                        }
                    }
                }
            }
            // Stops after three avatars even if more members remain.
            if(list.size()>=3){
                break;
            }
        }
        // Padding keeps three slots for groups of three or more; for example, five members with
        // only one avatar yields [url, null, null]. Smaller groups are returned unpadded.
        while (list.size() < 3 && allMember.size() >=3) {
            Logger.d(TAG,"chua du 3 member");
            list.add(null);
        }

        // Clearing the dirty flag lets getAvatarMembers reuse the cached list on later calls.
        threadMessage.setDirty(false);
        return list;
    }

    /**
     * Chooses the layout by member count: exactly 2 shows the double layout, 3 or more the triple
     * layout, fewer shows the default avatar in the single view. A thread with its own avatar
     * always uses the single view.
     */
    public void setGroupAvatar(ImageView imageView, View viewAvatarSubThread, ThreadModel threadMessage) {
        if (TextUtils.isEmpty(threadMessage.getAvatar())) {
            if (viewAvatarSubThread != null) {
                View llAvatarDouble = viewAvatarSubThread.findViewById(R.id.llAvatarDouble);
                View llAvatarTriple = viewAvatarSubThread.findViewById(R.id.llAvatarTriple);

                // getMembers is called again inside getAvatarMembers when the cache is rebuilt;
                // this count only picks the layout.
                int sizeGroup = threadMessage.getMembers(app).size();
                if (sizeGroup == 2) {
                    viewAvatarSubThread.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    llAvatarDouble.setVisibility(View.VISIBLE);
                    llAvatarTriple.setVisibility(View.GONE);
                    setDoubleAvatars(llAvatarDouble, getAvatarMembers(threadMessage));
                } else if (sizeGroup >= 3) {
                    viewAvatarSubThread.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    llAvatarDouble.setVisibility(View.GONE);
                    llAvatarTriple.setVisibility(View.VISIBLE);
                    setTripleAvatars(llAvatarTriple, getAvatarMembers(threadMessage));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_avatar_default);
                    viewAvatarSubThread.setVisibility(View.GONE);
                }
            } else if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ic_avatar_default);
            }
        } else {
            // This branch expects imageView to be non-null.
            imageView.setVisibility(View.VISIBLE);
            setAvatarFromUrl(imageView, threadMessage, threadMessage.getAvatar());
        }
    }


    /**
     * Caches the member avatar list in the thread's extras; it is rebuilt when the thread is dirty
     * or the cache is missing or empty, so an empty result (a small group with no avatars) is
     * recomputed on every call.
     */
    public ArrayList<Object> getAvatarMembers(ThreadModel threadMessage) {
        ArrayList<Object> list;
        // tim xem danh sách thành viên đoạn trên màn hình chỉ số đầu tiên hiển thị đã thay đổi (lỗi tghời) chưa
        if (threadMessage.isDirty() || threadMessage.getExtras() == null || threadMessage.getExtras().isEmpty()) {
            list = collectMemberAvatars(threadMessage);
            threadMessage.setExtras(list);
        } else {
            list = threadMessage.getExtras();
        }
        return list;
    }

    /**
     * Two-slot version of setTripleAvatars; a third entry, if present, is not shown.
     */
    private void setDoubleAvatars(View viewAvatarSubThread, ArrayList<Object> members) {
        ImageView ivDouble1 = viewAvatarSubThread.findViewById(R.id.ivDouble1);
        ImageView ivDouble2 = viewAvatarSubThread.findViewById(R.id.ivDouble2);
        Object o1, o2;
        if (members == null || members.isEmpty()) {
            o1 = null;
            o2 = null;
        } else if (members.size() == 1) {
            o1 = members.get(0);
            o2 = null;
        } else {
            o1 = members.get(0);
            o2 = members.get(1);
        }
        setMemberAvatar(o1, ivDouble1);
        setMemberAvatar(o2, ivDouble2);
    }

    /**
     * A non-empty URL is loaded into a square of avatar_small2_size pixels; otherwise the static
     * thread icon is shown.
     */
    public void setThreadAvatarUrl(ImageView avatar, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions request = threadMochaOptions.override(avatarSize, avatarSize);
            Glide.with(app).load(avatarUrl).apply(request).into(avatar);
        } else {//k co
            avatar.setImageResource(R.drawable.ic_thread_mocha);
            Glide.with(app).clear(avatar);
        }
    }

    /**
     * Returns "" unless both numbers are non-empty. Otherwise it encodes the current user's jid
     * and the two numbers with SecurityHelper and fills the AVATAR_GROUP_DOWNLOAD template from
     * DomainConfig with the size twice, the key, then the three encoded values.
     */
    private String buildGroupAvatarText(String ownerNumber, String memberNumber, int avatarSize, String avatarKey) {
        if (!TextUtils.isEmpty(ownerNumber) && !TextUtils.isEmpty(memberNumber)) {
            String userNumberEn = SecurityHelper.encode(app.getAccountManager().getJidNumber());
            String memberNumberEn = SecurityHelper.encode(ownerNumber);
            String ownerNumberEn = SecurityHelper.encode(memberNumber);

            String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.AVATAR_GROUP_DOWNLOAD);
            // The argument order has to match the placeholders in the configured template;
            // String.format fails if the template holds more than six placeholders.
            return String.format(url, avatarSize, avatarSize, avatarKey, userNumberEn, ownerNumberEn, memberNumberEn);
        }
        return "";
    }

    /**
     * Loads a String entry as a URL with Glide's defaults and none of this class's option sets;
     * any other object, including null, shows the default avatar resource.
     */
    private void setMemberAvatar(Object obj, ImageView imageView) {
        if (obj != null && obj instanceof String) {
            String avatarUrl = (String) obj;
            Glide.with(app).load(avatarUrl).into(imageView);
        } else {
            Glide.with(app).load(Integer.valueOf(R.drawable.ic_avatar_default)).into(imageView);
        }
    }

    /**
     * Routes the thread's avatar through buildThreadAvatarUrl, so the raw value is never loaded
     * as-is.
     */
    public void setAvatarFromUrl(ImageView avatar, ThreadModel threadMessage, String avatarUrl) {
        String urlBuild = buildThreadAvatarUrl(threadMessage, avatarUrl);
        Glide.with(app).load(urlBuild).apply(defaultAvatarOptions).into(avatar);
    }

    /**
     * Same URL as setAvatarFromUrl, but delivered as a bitmap through the callback with empty
     * request options.
     */
    public void loadAvatarBitmap(ThreadModel threadMessage, String avatarUrl, ImageLoadTask.BitmapCallback callback) {
        String urlBuild = buildThreadAvatarUrl(threadMessage, avatarUrl);
        ImageLoadTask imageLoader = new ImageLoadTask(callback);
        imageLoader.fetchBitmap(urlBuild, new RequestOptions());
    }

    /**
     * Media type 4 shows the system-block avatar. Media type 1 supplies a thumb key that becomes a
     * remote URL; otherwise the placeholder colour for the number is shown with letters derived
     * from the name.
     */
    private void setUnknownNumberOnMedia(ImageView imgAvatar, TextView tvwAvatar, String jidNumber, String name, int avatarSize) {
        Logger.d(TAG, "setUnknownNumberAvatarOnMedia");
        ExpirableMedia expirableMedia = contactStore.findExpirableMedia(jidNumber);
        if (expirableMedia != null && expirableMedia.getMediaType() == 4) {
            setSystemBlockAvatar(imgAvatar, tvwAvatar);
        } else {
            final String avatarWord = PhoneNumberHelper.getInstance().getAvatarLetters(name);
            // Colour index from the number's last digit, shared by the remote load's placeholder
            // and the local fallback bitmap, so both look the same.
            final int colorId = pickPlaceholderIndex(jidNumber);
            String urlString = null;
            if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                urlString = buildDefaultThumbnailUrl(expirableMedia.getThumbKey(), jidNumber, avatarSize);
            }
            if (!TextUtils.isEmpty(urlString)) {
                if (tvwAvatar != null) {
                    // Letters are hidden before the load starts and shown again only if it fails.
                    tvwAvatar.setVisibility(View.GONE);
                }
                RequestOptions request = colorOptions[colorId].override(avatarSize, avatarSize);
                // load anh bang ImageLoader cua minh
                ImageLoadTask imageLoader = new ImageLoadTask(imgAvatar, new ImageLoadTask.LoadListener() {
                    @Override
                    public void onLoadFailed(GlideException exception) {
                        if (tvwAvatar != null) {
                            tvwAvatar.setVisibility(View.VISIBLE);
                            tvwAvatar.setText(avatarWord);
                        }
                    }

                    @Override
                    public void onResourceReady() {
                        if (tvwAvatar != null) {
                            tvwAvatar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadStarted() {
                    }
                });
                imageLoader.display(urlString, request);
            } else {
                if (tvwAvatar != null) {
                    tvwAvatar.setVisibility(View.VISIBLE);
                    tvwAvatar.setText(avatarWord);
                }
                Logger.d(TAG, "set vatar bitmap");
                // Clearing before setting the bitmap cancels any pending request for this recycled
                // view so it cannot overwrite the placeholder.
                Glide.with(app).clear(imgAvatar);
                imgAvatar.setImageBitmap(placeholderBitmaps[colorId]);
            }
        }
    }

    /**
     * Size comes from the thread-item avatar dimension; the key is the thread's encoded form of
     * the current jid concatenated with the owner number.
     */
    public String buildThreadAvatarUrl(ThreadModel threadMessage, String avatarUrl) {
        int avatarSize = (int) app.getResources().getDimension(R.dimen.item_thread_avatar_height);
        String avatarKey = threadMessage.getEncodedKey(app.getAccountManager().getJidNumber() + threadMessage.getOwnerNumber());
        return buildGroupAvatarText(threadMessage.getOwnerNumber(), avatarUrl, avatarSize, avatarKey);
    }

    /**
     * Uses the thread's title field as the last applied avatar URL, seeding it from the
     * generator's saved path the first time. Returns false when the URL is unchanged. Otherwise it
     * deletes the cached composite file, records the new URL in both places and returns true.
     */
    public boolean updateThreadAvatarFile(GroupAvatarGenerator avatarGenerator, String avatarUrl, ThreadModel threadMessage, int avatarSize) {
        String stateAvatar = threadMessage.getTitle();
        int idThread = threadMessage.getId();
        if (stateAvatar == null) {
            stateAvatar = avatarGenerator.getSavedAvatarPath(idThread);
            threadMessage.setTitle(stateAvatar);
        }
        // Example: the title holds "a.jpg" and avatarUrl is "a.jpg", so the method returns false
        // and the file is kept; with "b.jpg" the file is deleted and the title becomes "b.jpg".
        if (stateAvatar != null && stateAvatar.equals(avatarUrl)) {
            return false;
        } else {
            String pathFile = ImageHelper.getAvatarGroupPath(idThread);
            File f = new File(pathFile);
            // Deleting the cached composite makes setThreadAvatar show the default image until a
            // new one is generated.
            if (f.exists()) {
                f.delete();
            }
            avatarGenerator.saveAvatarPath(idThread, avatarUrl);
            // cap nhat state avatar
            threadMessage.setTitle(avatarUrl);
        }

        return true;
    }

    /**
     * Loads the official channel avatar at avatar_small2_size pixels, or shows the static thread
     * icon when the URL is empty.
     */
    public void setOfficialThreadAvatar(ImageView imageView, String avatarUrl, int avatarSize) {
        Logger.info(TAG, "setOfficialThreadAvatar:avatarUrl " + avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            int size = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions request = threadMochaOptions.override(size, size);
            Glide.with(app).load(avatarUrl).apply(request).into(imageView);
        } else {//k co
            imageView.setImageResource(R.drawable.ic_thread_mocha);
            Glide.with(app).clear(imageView);
        }
    }

    /**
     * Maps a number to a placeholder index 0 to 9 using its last character; an empty or null
     * number gives 3.
     */
    private int pickPlaceholderIndex(String msisdn) {
        if (!TextUtils.isEmpty(msisdn) && msisdn.length() >= 1) {
            String less = msisdn.charAt(msisdn.length() - 1) + "";
            // Example: "0912345678" gives "8", parsed and taken mod 10 to 8. The value 3 is passed
            // to TextHelper.parseInt along with the character.
            return TextHelper.parseInt(less, 3) % 10;
        } else {
            return 3;
        }
    }

    /**
     * Returns the live array, so callers share and can change the same drawables used by the
     * option sets.
     */
    public Drawable[] getPlaceholderDrawables() {
        return placeholderDrawables;
    }

    /**
     * The URL comes from the official page when one is given, otherwise from the group manager for
     * the number. With no URL, setAbMochaWhenEmpty chooses between two static icons.
     */
    public void setUserAvatar(ImageView imageView, int size, String userNumber, OfficialPage officialPage, boolean setAbMochaWhenEmpty) {
        String avatarUrl;
        if (officialPage != null) {
            avatarUrl = officialPage.getAvatarUrl();
        } else {
            avatarUrl = app.getGroupManager().getAvatarUrl(userNumber);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The caller's size is replaced by the avatar_small2_size dimension before loading.
            size = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions request = threadMochaOptions.override(size, size);
            Glide.with(app).load(avatarUrl).apply(request).into(imageView);
        } else {//k co
            Glide.with(app).clear(imageView);
            if (setAbMochaWhenEmpty) {
                imageView.setImageResource(R.drawable.ic_ab_mocha);
            } else {
                imageView.setImageResource(R.drawable.ic_thread_mocha);
            }
        }
    }

    /**
     * A contact with a stored colour id is treated as a known contact with letters and that
     * colour; one without falls back to the unknown-number path.
     */
    public void setThreadMemberAvatar(ImageView imgAvatar, TextView tvwAvatar, Contact contact, int avatarSize) {
        String cusName = contact.hasAvatar() ? contact.getAvatarToken() : null;
        String number = contact.getJidNumber();
        int contactType = contact.getContactType();
        if (contact.getColorId() != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric colour id; nothing
            // here catches it.
            int colorId = Integer.parseInt(contact.getColorId());
            setAvatarWithText(imgAvatar, tvwAvatar, contact.getAvatarLetters(), number, cusName, avatarSize, contactType, colorId);
        } else {
            setUnknownNumberAvatar(imgAvatar, tvwAvatar, number, avatarSize);
        }
    }

    /**
     * Looks up expirable media for the number and delegates to setStrangerAvatar.
     */
    public void setUnknownNumberAvatar(ImageView imageView, TextView tvwAvatar, String number, int avatarSize) {
        Logger.d(TAG, "setUnknownNumberAvatar: " + number);
        ExpirableMedia expirableMedia = contactStore.findExpirableMedia(number);
        setStrangerAvatar(imageView, tvwAvatar, expirableMedia, number, avatarSize);
    }

    /**
     * Same as setUnknownNumberAvatar but lets a display name stand in when no media thumb key
     * exists.
     */
    public void setUnknownNumberAvatarGroup(ImageView imageView, TextView tvwAvatar, String number, String name, int avatarSize) {
        Logger.d(TAG, "setUnknownNumberAvatarGroup: " + number);
        ExpirableMedia expirableMedia = contactStore.findExpirableMedia(number);
        setUnknownNumberAvatarWithName(imageView, tvwAvatar, expirableMedia, number, name, avatarSize);
    }

    private void setUnknownNumberAvatarWithName(ImageView imageView, TextView tvwAvatar, ExpirableMedia expirableMedia, String number, String name, int avatarSize) {
        if (expirableMedia != null && expirableMedia.getMediaType() == 4) {
            setSystemBlockAvatar(imageView, tvwAvatar);
        } else {
            int colorId = 5;
            // With media type 1 the thumb key is used; otherwise the name is passed on in the
            // token slot, and setAvatarWithText builds a thumbnail URL from it.
            String avatarUrl = expirableMedia != null && expirableMedia.getMediaType() == 1 ? expirableMedia.getThumbKey() : name;
            if (!TextUtils.isEmpty(avatarUrl)) {
                // In this branch the letters shown are the whole number, not its last three
                // digits.
                setAvatarWithText(imageView, tvwAvatar, number, number, avatarUrl, avatarSize, 1, colorId);
            } else {
                // With no token and no name, numbers shorter than 3 characters leave the views
                // untouched.
                if (number != null && number.length() >= 3) {
                    String avatarWord = number.substring(number.length() - 3);
                    setAvatarWithText(imageView, tvwAvatar, avatarWord, number, avatarUrl, avatarSize, 1, colorId);
                }
            }

        }
    }

    /**
     * The thumb key from media type 1 is the token; the text is the last three characters of the
     * number, for example "0912345678" gives "678", and shorter numbers are shown whole. A null
     * number changes nothing.
     */
    public void setStrangerAvatar(ImageView imageView, TextView tvwAvatar, ExpirableMedia expirableMedia, String number, int avatarSize) {
        if (expirableMedia != null && expirableMedia.getMediaType() == 4) {
            setSystemBlockAvatar(imageView, tvwAvatar);
        } else {
            String cusName = null;
            // The fixed colour 5 affects only the local fallback bitmap; the remote load's
            // placeholder is picked from the number inside setAvatarWithText.
            int colorId = 5;
            if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                cusName = expirableMedia.getThumbKey();
            }
            if (number != null && number.length() >= 3) {
                String avatarWord = number.substring(number.length() - 3);
                setAvatarWithText(imageView, tvwAvatar, avatarWord, number, cusName, avatarSize, 1, colorId);
            } else if (number != null) {
                setAvatarWithText(imageView, tvwAvatar, number, number, cusName, avatarSize, 1, colorId);
            }
        }
    }

    /**
     * Follows the same steps as setStrangerAvatar after looking up the number's expirable media.
     */
    public void setUnknownNumberAvatarWithCallback(ImageView imageView, TextView tvwAvatar, String number, int avatarSize, ImageLoadTask.LoadListener loadListener) {
        Logger.d(TAG, "setUnknownNumberAvatar: " + number);
        ExpirableMedia expirableMedia = contactStore.findExpirableMedia(number);
        if (expirableMedia != null && expirableMedia.getMediaType() == 4) {
            setSystemBlockAvatar(imageView, tvwAvatar);
        } else {
            String cusName = null;
            int colorId = 5;
            if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                cusName = expirableMedia.getThumbKey();
            }
            if (number != null && number.length() >= 3) {
                String avatarWord = number.substring(number.length() - 3);
                setAvatarWithText(imageView, tvwAvatar, avatarWord, number, cusName, avatarSize, 1, colorId);
            } else if (number != null) {
                setAvatarWithText(imageView, tvwAvatar, number, number, cusName, avatarSize, 1, colorId);
            }
        }

    }

    /**
     * Chooses among three sources: a contact goes through setThreadMemberAvatar; a jid already in
     * failedJids gets its placeholder and letters with no network call; anything else tries a
     * thumbnail URL and records the jid in failedJids if that load fails.
     */
    public void setMemberAvatarWithFallback(ImageView imageView, TextView tvwAvatar, String jid, String fallbackPhone, Contact contact, int avatarSize, String cusNameRoom) {
        if (contact != null) {
            setThreadMemberAvatar(imageView, tvwAvatar, contact, avatarSize);
        } else if (failedJids != null && failedJids.contains(jid)) {
            int placeholderIndex = pickPlaceholderIndex(jid);
            // The bitmap is set before clear here; the clear still cancels any in-flight request
            // bound to this view.
            imageView.setImageBitmap(placeholderBitmaps[placeholderIndex]);
            if (tvwAvatar != null) {
                tvwAvatar.setVisibility(View.VISIBLE);
                String name = PhoneNumberHelper.getInstance().getAvatarLetters(fallbackPhone);
                tvwAvatar.setText(name);
            }
            Glide.with(app).clear(imageView);
        } else {
            // khong co contact -> fallback ve so dien thoai, chua co name
            if (tvwAvatar != null) {
                tvwAvatar.setVisibility(View.GONE);
            }

            String finalName = cusNameRoom;
            // An empty room name is replaced by the token "1" so buildThumbnailUrl does not return
            // "" for it.
            String avatarUrl = buildDefaultThumbnailUrl(TextUtils.isEmpty(finalName) ? "1" : finalName, jid, avatarSize);
            RequestOptions request = placeholderOptions.override(avatarSize, avatarSize);
            ImageLoadTask imageLoader = new ImageLoadTask(imageView, new ImageLoadTask.LoadListener() {
                @Override
                public void onLoadFailed(GlideException exception) {
                    if (tvwAvatar != null) {
                        tvwAvatar.setVisibility(View.VISIBLE);
                        String name = PhoneNumberHelper.getInstance().getAvatarLetters(fallbackPhone);
                        tvwAvatar.setText(name);
                    }
                    // Recording the jid makes the next call take the placeholder branch above.
                    failedJids.add(jid);
                }

                @Override
                public void onResourceReady() {
                    if (tvwAvatar != null) {
                        tvwAvatar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadStarted() {
                }
            });
            imageLoader.display(avatarUrl, request);
        }
    }

    /**
     * Works out a URL from, in order, a stranger contact's direct URL, the media thumb key or the
     * contact's URL, the given urlAbMocha token, then the media thumb key. Media type 4 overrides
     * everything with the system-block avatar. Without a URL the view shows letters on the
     * number's placeholder colour.
     */
    public void setAvatarForContactInfo(ImageView imgAvatar, TextView tvwAvatar, ContactInfo2 contact, String number, String name, String urlAbMocha, int avatarSize) {
        final String avatarWord;
        String avatarUrl = null;
        final int colorId = pickPlaceholderIndex(number);

        ExpirableMedia expirableMedia = contactStore.findExpirableMedia(number);
        if (contact != null) {
            if (contact.getType() == ContactInfo2.ContactType.other_app_stranger) {
                // Stranger URLs are loaded as given and not passed through the thumbnail builder.
                avatarUrl = contact.getAvatarUrl();
            } else {
                if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                    avatarUrl = expirableMedia.getThumbKey();
                } else if (expirableMedia == null) {
                    avatarUrl = contact.getAvatarUrl();
                }
                // buildDefaultThumbnailUrl returns "" for an empty token, which sends this case to
                // the letters branch below.
                avatarUrl = buildDefaultThumbnailUrl(avatarUrl, number, avatarSize);
            }
            avatarWord = contact.getAvatarLetters();
        } else {
            avatarWord = PhoneNumberHelper.getInstance().getAvatarLetters(name);
            if (!TextUtils.isEmpty(urlAbMocha)) {
                avatarUrl = buildDefaultThumbnailUrl(urlAbMocha, number, avatarSize);
            } else if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                avatarUrl = buildDefaultThumbnailUrl(expirableMedia.getThumbKey(), number, avatarSize);
            }
        }
        // Checked after the URL is chosen, so a blocked number never loads a remote image even if
        // one was found.
        if (expirableMedia != null && expirableMedia.getMediaType() == 4) {
            setSystemBlockAvatar(imgAvatar, tvwAvatar);
        } else if (!TextUtils.isEmpty(avatarUrl)) {
            if (tvwAvatar != null) {
                tvwAvatar.setVisibility(View.GONE);
            }
            RequestOptions request = colorOptions[colorId].override(avatarSize, avatarSize);
            Glide.with(app).load(avatarUrl).apply(request).into(imgAvatar);
        } else {
            if (tvwAvatar != null) {
                tvwAvatar.setVisibility(View.VISIBLE);
                tvwAvatar.setText(avatarWord);
            }
            Glide.with(app).clear(imgAvatar);
            imgAvatar.setImageBitmap(placeholderBitmaps[colorId]);
        }
    }

    /**
     * Loads the URL with the grey thread icon as placeholder and error, or shows that icon
     * directly when the URL is empty.
     */
    public void setGrayThreadAvatar(ImageView imageView, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(app).load(avatarUrl).apply(grayThreadOptions).into(imageView);
        } else {//k co
            imageView.setImageResource(R.drawable.ic_thread_mocha_gray);
            Glide.with(app).clear(imageView);
        }
    }

    /**
     * An account with no jid or an empty token shows the default avatar; otherwise the remote
     * thumbnail is loaded with userAvatarOptions at avatar_home_menu_size.
     */
    public void setHomeMenuAvatar(ImageView avatarView, UserInfo2 userInfo2) {
        int sizeUserAvatar = (int) resources.getDimension(R.dimen.avatar_home_menu_size);

        String userName = userInfo2.getJidNumber();
        String token = userInfo2.getAvatarToken();
        if (userName == null || token == null || token.length() <= 0) {
            avatarView.setImageResource(R.drawable.ic_avatar_default);
            Glide.with(app).clear(avatarView);
        } else {
            //nap anh binh thuong tai avatarView
            String urlString = buildThumbnailUrl(token, userName, sizeUserAvatar, userInfo2.getAvatarKey());
            Logger.d(TAG, "----------url avatar: "+urlString);
            Glide.with(app).load(urlString).apply(userAvatarOptions).into(avatarView);
        }
    }

    /**
     * A null account only hides the title. An explicit filePath wins and is loaded as a file; the
     * title and subtitle hide once it is ready. Otherwise a saved local avatar that still exists
     * is loaded, else the remote thumbnail is fetched; only when no local path was recorded does
     * the fetch update the account.
     */
    public void setHomeMenuAvatarWithFile(final ImageView avatarView, final TextView titleView, final TextView subtitleView, final UserInfo2 userInfo2, String filePath) {
        if(userInfo2 == null){
            if(titleView != null){
                titleView.setVisibility(View.GONE);
            }
            return;
        }
        int sizeUserAvatar = (int) resources.getDimension(R.dimen.avatar_home_menu_size);

        if (filePath != null) {
            RequestOptions request = userAvatarOptions.override(sizeUserAvatar, sizeUserAvatar);
            ImageLoadTask imageLoader = new ImageLoadTask(avatarView, new ImageLoadTask.LoadListener() {
                @Override
                public void onResourceReady() {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (subtitleView != null) {
                        subtitleView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFailed(GlideException exception) {
                }
            });
            imageLoader.display("file://" + filePath, request);
        } else {
            String userName = userInfo2.getJidNumber();
            String token = userInfo2.getAvatarToken();
            if (userName == null || token == null || token.length() <= 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.GONE);
                }
                avatarView.setImageResource(R.drawable.ic_avatar_default);
                Glide.with(app).clear(avatarView);
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.GONE);
                }
                String localUrl = userInfo2.getAvatarPath();
                if (TextUtils.isEmpty(localUrl)) {
                    String AvatarUrl = buildThumbnailUrl(token, userName, sizeUserAvatar, userInfo2.getAvatarKey());
                    // true here makes saveAvatarBitmap store the new file path on the account and
                    // notify listeners.
                    loadAvatarAndApply(AvatarUrl, avatarView, subtitleView, sizeUserAvatar, token, true);
                } else {
                    File file = new File(localUrl);
                    if (file.exists()) {
                        localUrl = "file://" + localUrl;
                        RequestOptions request = userAvatarOptions.override(sizeUserAvatar, sizeUserAvatar);
                        Glide.with(app).load(localUrl).apply(request).into(avatarView);
                    } else {
                        String AvatarUrl = buildThumbnailUrl(token, userName, sizeUserAvatar, userInfo2.getAvatarKey());
                        // The recorded file is gone, so the image is fetched again and saved under
                        // the token name without changing the account record (false).
                        loadAvatarAndApply(AvatarUrl, avatarView, subtitleView, sizeUserAvatar, token, false);
                    }
                }
            }
        }
    }

    /**
     * Starts two loads of the same URL: a bitmap fetch that is saved to disk through
     * saveAvatarBitmap, and a circle-cropped display into the view with high priority. Failures of
     * either are not reported to the caller.
     */
    private void loadAvatarAndApply(String avatarUrl, ImageView avatarView, TextView subtitleView, int sizeUserAvatar, String token, boolean isSaveFile) {
        RequestOptions request = userAvatarOptions.override(sizeUserAvatar, sizeUserAvatar);
        ImageLoadTask imageLoader = new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.GONE);
                }
                saveAvatarBitmap(bitmap, token, isSaveFile);
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed(String url, GlideException exception) {

            }
        });
        imageLoader.fetchBitmap(avatarUrl, request);

        try {
            // Built fresh on each call rather than reused; clone returns a separate copy, so the
            // shared option objects are not changed.
            RequestOptions options = new RequestOptions()
                    .error(R.color.v5_avatar_default)
                    .placeholder(R.color.v5_avatar_default)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(sizeUserAvatar, sizeUserAvatar)
                    .centerCrop()
                    .dontAnimate()
                    .circleCrop()
                    .clone();
            Glide.with(avatarView.getContext())
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarView);
        } catch (OutOfMemoryError ex) {
            Logger.logException(TAG, ex);
        } catch (IllegalArgumentException ex) {
            Logger.logException(TAG, ex);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * A null bitmap does nothing. The file name embeds the token, so a new token writes a new file
     * instead of overwriting the old one.
     */
    public void saveAvatarBitmap(Bitmap bitmap, String token, boolean isSaveFile) {
        if (bitmap == null) {
            return;
        }
        File f = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile");
        if (!f.exists()) {
            // mkdirs creates any missing parent folders; its result is not checked, so a failure
            // surfaces only when saving.
            f.mkdirs();
        }
        String filePath = AppConstants.StoragePaths.ROOT_PATH + "/.Profile/avatar" + token + ".jpg";
        // The instance call comes before the static save, so ImageHelper is set up with the
        // application first.
        ImageHelper.getInstance(app);
        ImageHelper.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
        if (isSaveFile) {
            // Expects a current account to exist; the stored path and the cleared changed-flag are
            // persisted before listeners are told of the new file.
            UserInfo2 userInfo2 = app.getAccountManager().getCurrentAccount();
            userInfo2.setAvatarChanged(false);
            userInfo2.setAvatarPath(filePath);
            app.getAccountManager().updateAccount(userInfo2);
            ListenerManager.getInstance().notifyAvatarChanged(filePath);
        }

    }

    /**
     * titleView must be non-null, and subtitleView too when a token exists. With no jid or token
     * the views are left untouched; otherwise both texts are hidden and the avatar is fetched,
     * saved and shown.
     */
    public void setHomeMenuAvatarSimple(ImageView avatarView, TextView titleView, TextView subtitleView, UserInfo2 userInfo2) {
        if(userInfo2 == null){
            titleView.setVisibility(View.GONE);
            return;
        }
        int sizeUserAvatar = (int) resources.getDimension(R.dimen.avatar_home_menu_size);
        String userName = userInfo2.getJidNumber();
        String token = userInfo2.getAvatarToken();
        if (userName == null || token == null || token.length() <= 0) {

        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            String AvatarUrl = buildThumbnailUrl(token, userName, sizeUserAvatar, userInfo2.getAvatarKey());
            loadAvatarAndApply(AvatarUrl, avatarView, subtitleView, sizeUserAvatar, token, true);
        }
    }

    /**
     * Only an active account is used. A local file is preferred when it exists; otherwise a
     * thumbnail URL at the avatar_call size is built from the token. The synchronous fallback
     * branches each call the callback with null.
     */
    public void loadMyAvatar(final AvatarCallback callback) {
        UserInfo2 myInfo = app.getAccountManager().getCurrentAccount();
        if (myInfo != null && myInfo.isActive()) {
            int size = resources.getDimensionPixelOffset(R.dimen.avatar_call);
            String userName = myInfo.getJidNumber();
            String localUrl = myInfo.getAvatarPath();
            String token = myInfo.getAvatarToken();
            String avatarUrl = null;
            if (userName != null) {
                if (TextUtils.isEmpty(localUrl)) {
                    if (token != null && token.length() > 0) {
                        avatarUrl = buildThumbnailUrl(token, userName, size, myInfo.getAvatarKey());
                    }
                } else {
                    File file = new File(localUrl);
                    if (file.exists()) {
                        avatarUrl = localUrl;
                        localUrl = "file://" + localUrl;
                        File f2 = new File(localUrl);
                        if (f2.exists()) avatarUrl = localUrl;
                    } else if (token != null && token.length() > 0) {
                        avatarUrl = buildThumbnailUrl(token, userName, size, myInfo.getAvatarKey());
                    }
                }
            }
            Logger.info(TAG, "loadMyAvatar: " + avatarUrl);
            if (avatarUrl != null) {
                ImageLoadTask loader = new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                    @Override
                    public void onLoadFailed(String url, GlideException exception) {
                        callback.onBitmapLoaded(null);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        callback.onBitmapLoaded(bitmap);
                    }

                    @Override
                    public void onLoadStarted() {
                    }
                });
                // Fetched as a bitmap scaled to the call avatar size; the result goes straight to
                // the caller.
                loader.fetchBitmap(avatarUrl, new RequestOptions().override(size, size));
            } else {
                callback.onBitmapLoaded(null);
            }
        } else {
            callback.onBitmapLoaded(null);
        }
    }

    /**
     * Cancels any pending load, shows the default avatar and hides the letters.
     */
    private void setSystemBlockAvatar(ImageView imgAvatar, TextView tvwAvatar) {
        Logger.d(TAG, "setAvatarSystemBlock");
        Glide.with(app).clear(imgAvatar);
        imgAvatar.setImageResource(R.drawable.ic_avatar_default);
        if (tvwAvatar != null) {
            tvwAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows avatarWord as text, then tries a thumbnail URL built from cusName and number; without
     * both it shows placeholderBitmaps[colorId % 10] with the letters visible. Exceptions are
     * logged, not thrown.
     */
    private void setAvatarWithText(ImageView imageView, TextView tvwAvatar, String avatarWord, final String number, String cusName, int size,
                                   int contactType, int colorId) {
        try {
            if (tvwAvatar != null) {
                tvwAvatar.setText(avatarWord);
            }
            if (number != null && cusName != null && cusName.length() > 0) {
                String avatarUrl = buildDefaultThumbnailUrl(cusName, number, size);
                // The loading placeholder follows the number's last digit, which can differ from
                // colorId used by the local branch below.
                RequestOptions request = colorOptions[pickPlaceholderIndex(number)].override(size, size);
                ImageLoadTask imageLoader = new ImageLoadTask(imageView, new ImageLoadTask.LoadListener() {
                    @Override
                    public void onLoadFailed(GlideException exception) {
                        // The text stays hidden on success and reappears only when the remote
                        // image cannot be loaded.
                        if (tvwAvatar != null) {
                            tvwAvatar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResourceReady() {
                        if (tvwAvatar != null) {
                            tvwAvatar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadStarted() {
                    }
                });
                imageLoader.display(avatarUrl, request);
            } else {
                // Example: colorId 13 gives index 3; a negative colorId would give a negative
                // index and end in the catch below.
                final int placeholderId = colorId % 10;
                // Cancelling before setting the bitmap keeps an earlier request on this recycled
                // view from replacing the placeholder.
                Glide.with(app).clear(imageView);
                imageView.setImageBitmap(placeholderBitmaps[placeholderId]);
                if (tvwAvatar != null) {
                    tvwAvatar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "setAvatar", ex);
        }
    }

    /**
     * load Bitmap from url with ImageLoader
     */
    public void loadAvatarBitmapSized(String avatarUrl, ImageLoadTask.BitmapCallback callback, int size) {
        // The bitmap is scaled to size by size pixels and passed to the callback; no view is
        // involved.
        ImageLoadTask imageLoader = new ImageLoadTask(callback);
        RequestOptions requestOptions = new RequestOptions().override(size, size);
        imageLoader.fetchBitmap(avatarUrl, requestOptions);
    }

    /**
     * Computes the small-size thumbnail URL from the contact's token, jid and key.
     */
    void setSmallThreadAvatar(Contact contact) {
        int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        String key = contact.getAvatarKey();
        String urlAvatar = buildThumbnailUrl(contact.getAvatarToken(), contact.getJidNumber(), avatarSize, key);
    }

    /**
     * The cancel resource, or no current media image, shows resId directly; otherwise the current
     * media's image is loaded with the music-wait placeholder.
     */
    public void setMusicAvatar(ImageView imageView, int resId) {
        MediaModel media = app.getStrangerMusicManager().getCurrentMedia();
        String urlString = media == null ? null : media.getImage();
        if (TextUtils.isEmpty(urlString) || resId == R.drawable.ic_stranger_music_cancel) {
            Glide.with(app).clear(imageView);
            imageView.setImageResource(resId);
        } else {
            Glide.with(app).load(urlString).apply(musicWaitOptions).into(imageView);
        }
    }

    /**
     * Delegates to the group avatar generator, looking the bitmap up by threadSize.
     */
    public Bitmap getCachedBitmap(String url, int threadSize) {
        return GroupAvatarGenerator.getInstance(app).getCachedBitmap(threadSize);
    }

    /**
     * Returns "" when token or userName is empty. Otherwise the user name and the current jid are
     * encoded, and the size chooses the endpoint: larger than avatar_small_size in pixels uses the
     * original-image path, otherwise the thumbnail download path.
     */
    public String buildThumbnailUrl(String token, String userName, int size, String keyCrypt) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userName)) {
            return "";
        }
        userName = SecurityHelper.encode(userName);
        String userReq = SecurityHelper.encode(app.getAccountManager().getJidNumber());
        String avatarUrl = "";
        // Example: with avatar_small_size at 96 pixels, a request for 120 gets the original image
        // while 96 or less gets the thumbnail.
        if (size > app.getResources().getDimensionPixelSize(R.dimen.avatar_small_size)) {
            avatarUrl = DomainConfig.getInstance(app).getFileV1Domain();
            avatarUrl += "/api/thumbnail/download-orginal?v=%1$s&ac=%2$s&t=%3$s&u=%4$s";
            // Query order is key (v), encoded user (ac), token (t), then encoded requester (u).
            avatarUrl = String.format(avatarUrl, keyCrypt, userName, token, userReq);
        } else {
            avatarUrl = DomainConfig.getInstance(app).getFileV1Domain();
            avatarUrl += "/api/thumbnail/download?v=%1$s&ac=%2$s&t=%3$s&u=%4$s";
            avatarUrl = String.format(avatarUrl, keyCrypt, userName, token, userReq);
        }

        return avatarUrl;
    }

    public String buildDefaultThumbnailUrl(String token, String userName, int size) {
        // The key is derived by hashing the encoded user name, so callers without a stored avatar
        // key still get a complete URL.
        return buildThumbnailUrl(token, userName, size, HashAlgorithm.hash(SecurityHelper.encode(userName)));
    }

    /**
     * Returns one of the shared placeholder bitmaps; a null or empty number gives index 3.
     */
    public Bitmap getPlaceholderBitmap(String msisdn) {
        int id = pickPlaceholderIndex(msisdn);
        return placeholderBitmaps[id];
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downloadFacebookAvatar(final ApplicationController app, final BaseSlidingFragmentActivity activity, String idFacebook) {
        // Requests the public Facebook Graph profile picture for the id.
        String urlFb = String.format("https://graph.facebook.com/%s/picture?width=1000&height=1000", idFacebook);
        ImageLoadTask.BitmapCallback callback = new ImageLoadTask.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bmp) {
                if (bmp != null) {
                    // The saved path is stored in private shared preferences under
                    // "avatar_facebook" before the file itself is written.
                    SharedPreferences sharePref = app.getSharedPreferences("com.jalrolix.reeng.app", ApplicationController.MODE_PRIVATE);
                    File f = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    String path = AppConstants.StoragePaths.ROOT_PATH + "/.Profile" + "avatar_facebook.jpg";
                    sharePref.edit().putString("avatar_facebook", path).apply();
                    ImageHelper.getInstance(app);
                    ImageHelper.saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG);
                    // Only the two known screens are told about the saved file; any other activity
                    // gets no notification.
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).onFacebookAvatarSaved(path);
                    } else if (activity instanceof EditProfileFragment) {
                        ((EditProfileFragment) activity).onAvatarSelected(path);
                    }
                    Logger.info(TAG, "downloadAndSaveAvatar onCompleted: " + path);
                }
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed(String url, GlideException exception) {
            }
        };
        ImageLoadTask imageLoader = new ImageLoadTask(callback);
        // The bitmap is requested at 800 by 800 pixels.
        RequestOptions requestOptions = new RequestOptions().override(800, 800);
        imageLoader.fetchBitmap(urlFb, requestOptions);
    }

    /**
     * A non-empty URL is loaded as-is on the jid's placeholder colour; otherwise the
     * unknown-number media path runs, using numberAvatar as the name for the letters.
     */
    public void setJidAvatar(ImageView imgAvatar, TextView tvwAvatar, String urlAvatarJID, String jidNumber, String numberAvatar, int avatarSize) {
        Logger.info(TAG, "jidNumber" + jidNumber + " url: " + urlAvatarJID);
        if (!TextUtils.isEmpty(urlAvatarJID)) {
            if (tvwAvatar != null) {
                tvwAvatar.setVisibility(View.GONE);
            }
            int colorId = pickPlaceholderIndex(jidNumber);
            RequestOptions request = colorOptions[colorId].override(avatarSize, avatarSize);
            Glide.with(app).load(urlAvatarJID).apply(request).into(imgAvatar);
        } else {
            setUnknownNumberOnMedia(imgAvatar, tvwAvatar, jidNumber, numberAvatar, avatarSize);
        }
    }

    /**
     * Returns the live array used for every placeholder bitmap in this loader.
     */
    public Bitmap[] getPlaceholderBitmaps() {
        return placeholderBitmaps;
    }

    /**
     * Uses avatarUrl when present; otherwise builds a thumbnail from avatarUrlAbMocha at the
     * screen width minus 40 pixels. With a URL it opens the profile image viewer on a single
     * ImageProfile entry.
     */
    public void shareProfileAvatar(String phoneNumber, String avatarUrlAbMocha, String name, String avatarUrl, String encodedKey) {
        String url = avatarUrl;
        if (TextUtils.isEmpty(avatarUrl)) {
            int mWidth;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(displayMetrics);
            }

            // Example: a 1080-pixel-wide screen gives 1040. If the window manager is missing the
            // metrics stay empty, the width becomes -40 and the thumbnail path is chosen.
            mWidth = displayMetrics.widthPixels - 40;
            if (TextUtils.isEmpty(avatarUrlAbMocha)) {
                url = null;
            } else {
                url = buildDefaultThumbnailUrl(avatarUrlAbMocha, phoneNumber, mWidth);
            }

        }
        if (!TextUtils.isEmpty(url)) {
            ArrayList<ImageProfile> listImage = new ArrayList<>();
            ImageProfile image = new ImageProfile();
            image.setImageUrl(url);
            // The token stored on the entry prefers avatarUrlAbMocha and falls back to avatarUrl.
            if (!TextUtils.isEmpty(avatarUrlAbMocha)) {
                image.setAvatarToken(avatarUrlAbMocha);
            } else {
                image.setAvatarToken(avatarUrl);
            }
            image.setKey(encodedKey);
            listImage.add(image);
            BaseHelper.showProfileImages(app, name, phoneNumber, listImage, 0, "profile_avatar", -1, true);
        }
    }

    /**
     * Accepts null, Contact, ExpirableMedia, ContactInfo2 or a String number and collects a direct
     * URL, a token (cusName), a number, letters and a colour. Other types leave the defaults, so
     * they show placeholder 5 with empty text.
     */
    public void setAvatarForObject(Object obj, ImageView imageView, TextView tvwAvatar, int size) {
        // url is loaded directly; cusName goes through the thumbnail url builder
        String url = null;
        String cusName = null;
        String phoneNumber = "";
        String avatarName = "";
        int colorId = 5;
        if (obj == null) {
            // A null object shows placeholder 4 with empty text, since setAvatarWithText gets no
            // token.
            colorId = 4;
        } else if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            cusName = contact.hasAvatar() ? contact.getAvatarToken() : null;
            phoneNumber = contact.getJidNumber();
            if (contact.getColorId() != null) {
                // parseInt throws on a non-numeric colour id; this call has no catch around it.
                colorId = Integer.parseInt(contact.getColorId());
                avatarName = contact.getAvatarLetters();
            } else {
                ExpirableMedia expirableMedia = contactStore.findExpirableMedia(phoneNumber);
                if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                    cusName = expirableMedia.getThumbKey();
                }
                if (phoneNumber != null && phoneNumber.length() >= 3) {
                    avatarName = phoneNumber.substring(phoneNumber.length() - 3);
                }
            }
        } else if (obj instanceof ExpirableMedia) {
            ExpirableMedia expirableMedia = (ExpirableMedia) obj;
            // For expirable media the server key serves as the phone number.
            phoneNumber = expirableMedia.getServerKey();
            if (expirableMedia.getMediaType() == 1) {
                cusName = expirableMedia.getThumbKey();
            }
            if (phoneNumber != null && phoneNumber.length() >= 3) {
                avatarName = phoneNumber.substring(phoneNumber.length() - 3);
            }
            colorId = 5;
        } else if (obj instanceof ContactInfo2) {
            ContactInfo2 contact = (ContactInfo2) obj;
            phoneNumber = contact.getJidNumber();
            // Only a stranger contact supplies a direct URL; every other case goes through the
            // thumbnail builder.
            if (contact.getType() == ContactInfo2.ContactType.other_app_stranger) {
                url = contact.getAvatarUrl();
            } else {
                ExpirableMedia expirableMedia = contactStore.findExpirableMedia(phoneNumber);
                if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                    cusName = expirableMedia.getThumbKey();
                } else if (expirableMedia == null) {
                    cusName = contact.getAvatarUrl();
                }
            }
            colorId = pickPlaceholderIndex(phoneNumber);
            avatarName = contact.getAvatarLetters();

        } else if (obj instanceof String) {
            phoneNumber = (String) obj;
            // A plain number uses the saved contact only when that contact has a colour id;
            // otherwise it falls back to media and the last three digits.
            Contact contact = contactStore.getContact(phoneNumber);
            if (contact != null && contact.getColorId() != null) {
                cusName = contact.hasAvatar() ? contact.getAvatarToken() : null;
                colorId = Integer.parseInt(contact.getColorId());
                avatarName = contact.getAvatarLetters();
            } else {
                ExpirableMedia expirableMedia = contactStore.findExpirableMedia(phoneNumber);
                if (expirableMedia != null && expirableMedia.getMediaType() == 1) {
                    cusName = expirableMedia.getThumbKey();
                }
                if (phoneNumber != null && phoneNumber.length() >= 3) {
                    avatarName = phoneNumber.substring(phoneNumber.length() - 3);
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // Direct URLs always use colour 4 for the loading and error placeholder, whatever
            // colour was worked out.
            RequestOptions request = colorOptions[4].override(size, size);
            Glide.with(app).load(url).apply(request).into(imageView);
        } else {
            setAvatarWithText(imageView, tvwAvatar, avatarName, phoneNumber, cusName, size, 1, colorId);
        }
    }

    // callback for glide load avatar
    public interface AvatarCallback {
        /**
         * loadMyAvatar calls this with the loaded bitmap, or with null when there is no active
         * account, no avatar or a failed load.
         */
        public void onBitmapLoaded(Bitmap bm);
    }
}
