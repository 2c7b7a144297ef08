/*
 * Gathers static helpers used across the app: null-safe emptiness and validity checks, number,
 * duration and call-text formatting, dimension and layout tweaks, bitmap conversion, cleanup of
 * request maps, and launchers that send a link to a deep-link handler, the in-app web view,
 * another app or the search screen. Many public methods are thin aliases that delegate to one core
 * method, so a change in behaviour belongs in that core method. The class keeps no mutable state
 * of its own, since its only fields are constants. Most screen-starting methods return quietly on
 * a null or finishing activity, so callers can pass whatever they hold.
 */
package c.g.b.menu;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import androidx.core.content.ContextCompat;

import app.common.core.data.IdFilterable;
import app.model.message.MessageConstants;

import com.android.volley.Request;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.saving.model.SavingStatistics;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.natcom.superapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared all over the app: empty checks, number and time formatting, dimensions,
 * bitmaps, and the openers for links, web views and the search screen.
 */
public class ListUtils {
    /**
     * Log tag for the Logger calls in prepare, handleUrl and prepareUploadFile.
     */
    private static final String TAG = "ListUtils";
    /**
     * Matches runs of combining accent marks. NFD decomposition leaves these behind, and normalize
     * strips them. For example, "é" becomes "e" plus a combining acute, and the accent is removed.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    /**
     * saveDeepLinkCampaign stores the campaign under this key and the link under this key plus
     * "_url".
     */
    private static final String PREF_DEEPLINK_CAMPAIGN = "pref_deeplink_campaign";
    /**
     * getChannelId creates the channel under this id and returns the same id, so notifications
     * built with the returned value land in that channel.
     */
    private static final String MUSIC_CHANNEL_ID = "channel_music_player";

    /**
     * The private constructor prevents instances, because every member is static.
     */
    private ListUtils() {
    }

    // ---- empty checks -------------------------------------------------------------------------

    public static boolean isEmpty(Collection<?> list) {
        // Null and empty count alike. The isNotEmpty, hasItems, notEmpty and isNotEmptyList
        // variants all reduce to the negation of this test.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Alias of isNotEmpty. notEmpty and isNotEmptyList below are aliases in the same way.
     */
    public static boolean hasItems(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean notEmpty(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean isNotEmptyList(Collection<?> list) {
        return isNotEmpty(list);
    }

    /**
     * TextUtils.isEmpty is true only for null or length 0. A string of spaces counts as not empty
     * here, unlike in isValidString.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isTextNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmptyString(String text) {
        return !TextUtils.isEmpty(text);
    }

    /** Text that is neither empty nor only blanks nor the word "null". */
    public static boolean isValidString(String text) {
        // The checks run in order: null, then blank after trimming, then the literal word null in
        // any case after trimming. So " NULL " is rejected and " x " passes.
        return text != null && !text.trim().isEmpty() && !"null".equalsIgnoreCase(text.trim());
    }

    /** A value to show: not empty, and not a plain zero ("0", "0.0", "0 đ"). */
    public static boolean hasValue(String value) {
        if (!isValidString(value)) return false;
        // Anything shaped like a tag is removed first, so digits inside tag attributes don't
        // count; then every non-digit is dropped. Example: "<b>0</b> đ" becomes "0", while "1,200
        // đ" becomes "1200".
        String digits = value.replaceAll("<[^>]*>", "").replaceAll("[^0-9]", "");
        // Text with no digits at all (e.g. "free") still counts as a value. Otherwise at least one
        // non-zero digit is needed: "0.0" gives "00", which is all zeros and returns false, while
        // "1200" returns true.
        return digits.isEmpty() || digits.replace("0", "").length() > 0;
    }

    /**
     * Draws the saving overview's pie: one slice each for SMS out, calls out and data, sized by
     * the amounts' digits (as hasValue reads them); an amount without value gets no slice.
     */
    public static void drawPieChart(BaseSlidingFragmentActivity activity, SavingStatistics statistics, PieChart chart, boolean animate) {
        // When any argument is null nothing is set, so the chart keeps whatever data it already
        // had.
        if (activity == null || statistics == null || chart == null) return;
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // addPieEntry adds to entries and colors together or not at all, so the two lists stay the
        // same length and slice i always gets color i. The call order fixes the slice order: SMS,
        // then call, then data.
        addPieEntry(entries, colors, statistics.getSmsOutSaving(), activity.getString(R.string.saving_sms_out),
                ContextCompat.getColor(activity, R.color.saving_chart_sms));
        addPieEntry(entries, colors, statistics.getCallOutSaving(), activity.getString(R.string.saving_call_out),
                ContextCompat.getColor(activity, R.color.saving_chart_call));
        addPieEntry(entries, colors, statistics.getDataSaving(), activity.getString(R.string.saving_data),
                ContextCompat.getColor(activity, R.color.saving_chart_data));
        // If none of the three amounts has a value, this data set is empty and the chart is given
        // data with no slices.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        chart.setData(new PieData(dataSet));
        // Only the Y animation runs, over 1000 ms, and only when asked.
        if (animate) chart.animateY(1000);
    }

    private static void addPieEntry(List<PieEntry> entries, List<Integer> colors, String amount, String label, int color) {
        // hasValue also accepts text with no digits, so the second digit check below is what keeps
        // such amounts out of the chart.
        if (!hasValue(amount)) return;
        // Same stripping as hasValue: tags first, then every non-digit. Separators vanish, so
        // "1.500,50 đ" gives 150050 as the slice size.
        String digits = amount.replaceAll("<[^>]*>", "").replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return;
        // Only a non-empty run of digits reaches parseFloat here, so it cannot throw
        // NumberFormatException.
        entries.add(new PieEntry(Float.parseFloat(digits), label));
        colors.add(color);
    }

    /** A row id that the server gave (not empty, not "0" or "-1"). */
    public static boolean isValidId(String id) {
        // The comparison is on the trimmed text, so " 0 " and "-1" are rejected while "00" passes,
        // because the check compares strings, not numbers.
        return isValidString(id) && !"0".equals(id.trim()) && !"-1".equals(id.trim());
    }

    public static String getStringOrDefault(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEqual(Object a, Object b) {
        // Null-safe equality in which two nulls are equal. Otherwise the result is a.equals(b).
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isValid(WeakReference<?> ref) {
        // A reference whose referent has been collected counts as invalid, the same as a null
        // reference. The next three methods are aliases.
        return ref != null && ref.get() != null;
    }

    public static boolean isValidReference(WeakReference<?> ref) {
        return isValid(ref);
    }

    public static boolean isReferenceValid(WeakReference<?> ref) {
        return isValid(ref);
    }

    public static boolean isNotNull(WeakReference<?> ref) {
        return isValid(ref);
    }

    public static int parseIntOrZero(String text) {
        // Null or empty gives 0 at once, without going through an exception.
        if (TextUtils.isEmpty(text)) return 0;
        try {
            // Trimming lets " 42 " parse. Text such as "4.5", "abc" or "3000000000" (beyond int
            // range) throws and yields 0, the same result as a real "0".
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- ids ----------------------------------------------------------------------------------

    public static String getUuid() {
        // A random UUID in its 36-character hyphenated text form. A new value comes back on every
        // call.
        return UUID.randomUUID().toString();
    }

    public static String generateUuid() {
        return getUuid();
    }

    // ---- numbers, names and times ---------------------------------------------------------------

    /** A count in short form: 999, 1.2K, 3.4M. */
    public static String formatNumber(long number) {
        return TextHelper.formatNumber(number);
    }

    /**
     * Alias of formatNumber. formatShortNumber below is one too.
     */
    public static String formatCount(long number) {
        return formatNumber(number);
    }

    public static String formatShortNumber(long number) {
        return formatNumber(number);
    }

    /** A view count with its label: "1 view" for 0 or 1, "2.1K views" above. */
    public static String formatViewCount(long count) {
        Resources res = ApplicationController.getInstance().getResources();
        // Any count of 1 or less, negatives included, uses the singular string R.string.view; 2
        // and above use R.string.video_views. Both receive formatNumber's short form.
        return count <= 1 ? res.getString(R.string.view, formatNumber(count))
                : res.getString(R.string.video_views, formatNumber(count));
    }

    /** mm:ss, or h:mm:ss from one hour on; the value is in seconds. */
    public static String formatDuration(long seconds) {
        // Negative input is clamped, so it shows "00:00".
        if (seconds < 0) seconds = 0;
        // Example: 3725 s gives h=1, m=2, s=5, formatted "1:02:05"; 125 s gives h=0 and "02:05".
        // Locale.US keeps ASCII digits whatever the device locale.
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A player position in milliseconds as mm:ss (h:mm:ss from one hour on). */
    public static String formatTime(int millis) {
        // Integer division truncates, so 59,999 ms becomes 59 s and shows "00:59".
        return formatDuration(millis / 1000L);
    }

    /** The percent (0..100) of total that position reaches. */
    public static int positionToPercent(int position, int total) {
        // A zero or negative total would divide by zero, so it returns 0 instead.
        if (total <= 0) return 0;
        // The multiplication is done in long, because position × 100 overflows an int above about
        // 21.4 million. Example: 45,000 of 180,000 gives 25. A position past the total clamps to
        // 100, and a negative one clamps to 0.
        long percent = (long) position * 100 / total;
        return (int) Math.max(0, Math.min(100, percent));
    }

    /** The player position for a percent (0..100) of duration. */
    public static int progressToPosition(int progress, int duration) {
        if (duration <= 0) return 0;
        // Long arithmetic again: 50 percent of 200,000 gives 100,000. The progress is not clamped
        // here, so 150 gives a position past the duration.
        return (int) ((long) duration * progress / 100);
    }

    /** The seek position for a seek bar progress (0..100); -1 when the duration is unknown. */
    public static int calcSeekPosition(int progress, int duration) {
        // -1 is returned only for negative inputs. A duration of 0 passes this check, and
        // progressToPosition then turns it into position 0.
        if (duration < 0 || progress < 0) return -1;
        return progressToPosition(progress, duration);
    }

    public static String formatPhoneNumber(String number) {
        return TextHelper.formatPhoneNumber(number);
    }

    /**
     * Alias of formatPhoneNumber, as are getNameFromMsisdn and the two methods after it.
     */
    public static String formatMsisdn(String msisdn) {
        return formatPhoneNumber(msisdn);
    }

    /** The name to show for a number that has none: the number itself, formatted. */
    public static String getNameFromMsisdn(String msisdn) {
        return formatPhoneNumber(msisdn);
    }

    public static String extractName(String number) {
        return getNameFromMsisdn(number);
    }

    public static String getDisplayText(String number) {
        return getNameFromMsisdn(number);
    }

    public static String formatName(String name) {
        return TextHelper.formatName(name);
    }

    public static String getMsisdn(ApplicationController app) {
        // With no app, no account manager or a null number, the result is "" rather than null.
        if (app == null || app.getAccountManager() == null) return "";
        return getStringOrDefault(app.getAccountManager().getMsisdn());
    }

    /** Lower case without accents, for searching. */
    public static String normalize(String text) {
        if (text == null) return "";
        // NFD splits accented letters into a base letter plus marks, which is what lets DIACRITICS
        // remove the accents.
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        normalized = DIACRITICS.matcher(normalized).replaceAll("");
        // đ and Đ do not decompose under NFD, so they are mapped by hand. Lower-casing follows the
        // device's default locale.
        return normalized.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.getDefault());
    }

    // ---- calls --------------------------------------------------------------------------------

    /** The preview of a call message: who called, how, and how long it lasted (seconds). */
    public static String getCallMessage(Resources res, MessageConstants.MessageDirection direction, int callType, int duration) {
        // Only callType 1 picks the video strings. Any other value uses the plain voice strings.
        boolean video = callType == 1;
        // A duration of zero or less picks the missed strings for a received call. Any other
        // direction gets the no-answer strings.
        if (duration <= 0) {
            if (direction == MessageConstants.MessageDirection.received) {
                return res.getString(video ? R.string.call_message_missed_video : R.string.call_message_missed);
            }
            return res.getString(video ? R.string.call_message_no_answer_video : R.string.call_message_no_answer);
        }
        // A connected call picks one of four strings from direction × video. Every direction other
        // than received is treated as outgoing.
        int label = direction == MessageConstants.MessageDirection.received
                ? (video ? R.string.call_message_incoming_video : R.string.call_message_incoming)
                : (video ? R.string.call_message_outgoing_video : R.string.call_message_outgoing);
        // The duration is in seconds: 75 becomes "01:15" and fills the string's placeholder.
        return res.getString(label, formatDuration(duration));
    }

    /** The label of a call history type: 1 video call, 2 call out, else a free call. */
    public static String getCallTypeLabel(Resources res, int type) {
        // Any type other than 1 or 2, including 0 and negatives, falls to the default label.
        switch (type) {
            case 1:
                return res.getString(R.string.mocha_video_call);
            case 2:
                return res.getString(R.string.title_mocha_callout);
            default:
                return res.getString(R.string.mocha_call);
        }
    }

    /** The icon of a call history row: missed (state 0) in, or by direction (1 out, 2 in, 3 missed). */
    public static int getCallStatusIcon(int callState, int direction) {
        // Direction 3, or direction 2 with call state 0, shows the missed icon. After that,
        // direction 1 is outgoing and every other value (such as 2 with a non-zero state, or 0) is
        // incoming.
        if (direction == 3 || (direction == 2 && callState == 0)) {
            return R.drawable.ic_call_missed;
        }
        return direction == 1 ? R.drawable.ic_call_outgoing : R.drawable.ic_call_incoming;
    }

    /**
     * Whether an incoming call should take the screen: true while the device is locked or the
     * screen is off.
     */
    public static boolean needsFullScreenCall(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing system service counts as not locked and screen on. With neither service
        // available, the result is false.
        boolean locked = keyguard != null && keyguard.isKeyguardLocked();
        boolean screenOff = power != null && !power.isInteractive();
        return locked || screenOff;
    }

    /** The notification channel of the music player, created on first use. */
    public static String getChannelId(ApplicationController app) {
        // Notification channels exist only from API 26. Below that, no channel is made and the
        // bare id is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Checking for the channel first means setup runs on the first call only; later calls
            // just return the id.
            if (manager != null && manager.getNotificationChannel(MUSIC_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(MUSIC_CHANNEL_ID,
                        app.getString(R.string.channel_music_player), NotificationManager.IMPORTANCE_LOW);
                // No sound, no vibration and low importance keep repeated player notification
                // updates silent.
                channel.setSound(null, null);
                channel.enableVibration(false);
                manager.createNotificationChannel(channel);
            }
        }
        return MUSIC_CHANNEL_ID;
    }

    // ---- dimensions and views -------------------------------------------------------------------

    public static int dpToPx(float dp) {
        // Uses the system display metrics rather than a context's, then rounds. At density 2.625,
        // 1 dp is 2.625 px, which rounds to 3; at 1.5, 10 dp gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getDimensionPixel(int resId, Resources res) {
        // getDimensionPixelSize rounds to whole pixels, and a non-zero size never rounds down to
        // 0. The next three methods are identical.
        return res.getDimensionPixelSize(resId);
    }

    public static int getDimensionPixelSize(int resId, Resources res) {
        return res.getDimensionPixelSize(resId);
    }

    public static int getDimenSize(int resId, Resources res) {
        return res.getDimensionPixelSize(resId);
    }

    public static int getDimension(int resId, Resources res) {
        return res.getDimensionPixelSize(resId);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins apply only when the view has MarginLayoutParams. Otherwise, or when the view has
        // no params, nothing changes.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Changing the params object in place does not trigger a layout pass by itself, so one
            // is requested here.
            view.requestLayout();
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) view.setPadding(left, top, right, bottom);
    }

    /** The width of one item when itemsPerScreen items (with the paddings) fill the screen width. */
    public static int getItemWidth(Activity activity, float itemsPerScreen, int paddingStart, int paddingEnd) {
        // Without an activity, the system display width is used.
        int screenWidth = activity != null
                ? activity.getResources().getDisplayMetrics().widthPixels
                : Resources.getSystem().getDisplayMetrics().widthPixels;
        // Example: width 1080 with paddings 32 and 32 and 2.5 items gives 1016 / 2.5 = 406.4, cast
        // down to 406.
        return (int) ((screenWidth - paddingStart - paddingEnd) / itemsPerScreen);
    }

    /** Sets the view's height from its width and the video's aspect ratio (width / height). */
    public static void resizeFrame(Activity activity, View frame, double aspectRatio) {
        if (frame == null || activity == null) return;
        // Before layout the frame's width is 0, so the screen width stands in for it.
        int width = frame.getWidth() > 0 ? frame.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        // A zero or negative ratio falls back to 16:9. A width of 1080 then gives a height of
        // 607.5, stored as 607.
        double ratio = aspectRatio > 0 ? aspectRatio : 16.0 / 9.0;
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // A view with no layout params yet (not attached) is left unchanged.
        if (params != null) {
            params.height = (int) (width / ratio);
            // The params are set again so that the new height triggers a layout.
            frame.setLayoutParams(params);
        }
    }

    // ---- bitmaps ------------------------------------------------------------------------------

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        // The drawable's own bitmap is returned, not a copy, so edits to the result show in the
        // drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Color and shape drawables report an intrinsic size of -1. The max(1, ...) guard still
        // yields at least a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, or the drawable paints with whatever bounds it
        // already had, possibly empty.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // Filtering is on, so the scaling is smoothed.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with its corners rounded by radius px. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        // ARGB_8888 keeps an alpha channel, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. Only its alpha matters, not the paint's
        // color.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask already has alpha, which is why the
        // mask must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as source and destination, so the image is copied at its size
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---- requests -----------------------------------------------------------------------------

    /** Retrofit refuses null values in query and header maps: they are sent empty. */
    public static void checkParams(Map<String, String> params) {
        // Both checks delegate to replaceNulls and change the caller's map in place; nothing is
        // returned.
        replaceNulls(params);
    }

    public static void checkHeaders(Map<String, String> headers) {
        replaceNulls(headers);
    }

    private static void replaceNulls(Map<String, String> map) {
        // A null map is ignored.
        if (map == null) return;
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Entries with a null key are removed through the iterator, which avoids a
            // ConcurrentModificationException. A null value becomes "" through setValue, so the
            // map must be mutable.
            if (entry.getKey() == null) {
                it.remove();
            } else if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }

    public static void checkRequest(Request<?> request) {
        // Alias of prepare.
        prepare(request);
    }

    /** Logs each Volley request before it is queued. */
    public static void prepare(Request<?> request) {
        if (request != null) {
            // getMethod returns Volley's numeric method code, so the log shows that number
            // followed by the URL.
            Logger.d(TAG, "request " + request.getMethod() + " " + request.getUrl());
        }
    }

    // ---- links and web views ----------------------------------------------------------------------

    /** A link ready to load: with a scheme and trimmed. */
    public static String formatUrl(String url) {
        return TextHelper.normalizeUrl(url);
    }

    /**
     * Alias of formatUrl, as is prepareLoadUrl.
     */
    public static String prepareUrl(String url) {
        return formatUrl(url);
    }

    public static String prepareLoadUrl(String url) {
        return formatUrl(url);
    }

    public static String normalizeUrl(String url) {
        return TextHelper.normalizeUrl(url);
    }

    public static String cleanUrl(String url) {
        return TextHelper.cleanUrl(url);
    }

    /** Keeps the campaign of the deep link that opened the app. */
    public static void saveDeepLinkCampaign(String url, String campaign) {
        SharedPreferences pref = ApplicationController.getInstance().getPref();
        // Both keys are written in one edit. apply() updates memory at once and writes to disk in
        // the background. A null campaign removes the key, because putString with null acts as
        // remove.
        pref.edit().putString(PREF_DEEPLINK_CAMPAIGN, campaign).putString(PREF_DEEPLINK_CAMPAIGN + "_url", url).apply();
    }

    public static void logTabClick(ApplicationController app, BaseSlidingFragmentActivity activity, String tabName, String id) {
        // An empty id falls back to the tab name, so the content id is never empty.
        app.logSelectContent("home_tab", tabName, TextUtils.isEmpty(id) ? tabName : id);
    }

    /** Marks a news item as seen, so that lists can put unseen items first. */
    public static void markAsRead(IdFilterable item) {
        // Items without a filter id are not recorded.
        if (item != null && !TextUtils.isEmpty(item.getIdFilter())) {
            new RecentIdCache("cache_ids_news_seen").markSeen(item.getIdFilter());
        }
    }

    /**
     * The web view with the given options (a deep link's ref, title, orientation, "1" for
     * full screen, "1" for the OnMedia bar, close and expand).
     */
    public static void openWebApp(ApplicationController app, BaseSlidingFragmentActivity activity, String url, String title,
                                  String orientation, String fullscreen, String onMedia, String close, String expand) {
        // A missing app or activity, or a finishing activity, ends the call silently. An empty URL
        // shows an error toast instead.
        if (app == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(app, WebViewNewActivity.class);
        // The URL is formatted before it is passed on. Fullscreen and onMedia become true only for
        // exactly "1", so null or any other text gives false. Title, orientation, close and expand
        // are passed through as given, possibly null.
        intent.putExtra("data", formatUrl(url));
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_orientation", orientation);
        intent.putExtra("webview_fullscreen", "1".equals(fullscreen));
        intent.putExtra("webview_on_media", "1".equals(onMedia));
        intent.putExtra("webview_close", close);
        intent.putExtra("webview_expand", expand);
        activity.startIntent(intent, true);
    }

    public static void handleUrl(ApplicationController app, BaseSlidingFragmentActivity activity, String url, String title,
                                 String orientation, String fullscreen, String onMedia, String close, String expand) {
        // Alias of openWebApp.
        openWebApp(app, activity, url, title, orientation, fullscreen, onMedia, close, expand);
    }

    public static void openWebViewWithParams(ApplicationController app, BaseSlidingFragmentActivity activity, String url,
                                             String orientation, String close, String expand, boolean confirmBack) {
        // Same guards as openWebApp, but this launch carries no title, fullscreen or OnMedia
        // extras and adds the confirm-back flag.
        if (app == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(app, WebViewNewActivity.class);
        intent.putExtra("data", formatUrl(url));
        intent.putExtra("webview_orientation", orientation);
        intent.putExtra("webview_close", close);
        intent.putExtra("webview_expand", expand);
        intent.putExtra("webview_confirm_back", confirmBack);
        activity.startIntent(intent, true);
    }

    public static void openUrl(ApplicationController app, BaseSlidingFragmentActivity activity, String url,
                               String orientation, String close, String expand, boolean confirmBack) {
        // This seven-argument openUrl always opens the web view, unlike the three-argument
        // openUrl, which routes by scheme.
        openWebViewWithParams(app, activity, url, orientation, close, expand, confirmBack);
    }

    /** A deep link goes to its screen, any other link to the web view. */
    public static void openUrl(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        if (activity == null || activity.isFinishing()) return;
        if (!TextUtils.isEmpty(url) && !URLUtil.isNetworkUrl(url)) {
            DeepLinkHandler.getInstance().handleDeepLink(activity, url);
        } else {
            DomainConfig.openWebView(app, activity, url);
        }
    }

    public static void openLink(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        openUrl(app, activity, url);
    }

    public static void openLink(BaseSlidingFragmentActivity activity, String url) {
        // Uses the application singleton as the app argument.
        openUrl(ApplicationController.getInstance(), activity, url);
    }

    public static void openLink(ApplicationController app, BaseSlidingFragmentActivity activity, String url,
                                String orientation, String close, String expand, boolean confirmBack) {
        // Same as the seven-argument openUrl.
        openWebViewWithParams(app, activity, url, orientation, close, expand, confirmBack);
    }

    /** A link with a referral: a deep link is handled in the app, a web link opens in the web view. */
    public static boolean handleRefLink(ApplicationController app, BaseSlidingFragmentActivity activity, String ref) {
        // Returns false when there is nothing to handle. A network link is reported handled once
        // it is passed to the web view; otherwise the deep-link handler's own result is returned.
        if (TextUtils.isEmpty(ref) || activity == null) return false;
        if (URLUtil.isNetworkUrl(ref)) {
            DomainConfig.openWebView(app, activity, ref);
            return true;
        }
        return DeepLinkHandler.getInstance().handleDeepLink(activity, ref, false);
    }

    /**
     * Links inside a web view: the app's own deep links and other apps' schemes (tel:, market:,
     * intent:) are taken here; web links are left to the web view.
     */
    public static boolean handleUrl(BaseSlidingFragmentActivity activity, WebView webView, String url) {
        // Returns false for a missing activity, an empty URL, or an http/https link, so those are
        // left to the caller's web view.
        if (activity == null || TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) return false;
        if (DeepLinkHandler.getInstance().handleDeepLink(activity, url, false)) return true;
        try {
            // An "intent:" URI is parsed with URI_INTENT_SCHEME; any other scheme is wrapped in a
            // plain ACTION_VIEW.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browsable category, together with clearing the component and selector, lets the
            // link reach only activities that declare themselves browsable, not a component named
            // inside the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "handleUrl: " + url, e);
            return false;
        }
    }

    /** Opens the app with the package, or its store page when it isn't installed. */
    public static void openApp(BaseSlidingFragmentActivity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) return;
        // The launch intent is null when the package is not installed or has no launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            if (launch != null) {
                activity.startActivity(launch);
            } else {
                // The market: scheme opens a store app. If no app handles it,
                // ActivityNotFoundException sends control to the catch, which opens the store's
                // web page instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            // Flags 0 asks for the minimum info, since only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The search screen, opened on the tab of the given source (238 video, 240 news, ...). */
    public static void openSearch(BaseSlidingFragmentActivity activity, int source) {
        if (activity == null || activity.isFinishing()) return;
        Intent intent = new Intent(activity, SearchAllActivity.class);
        // The source value is passed unchanged under "POSITION"; SearchAllActivity decides which
        // tab it selects.
        intent.putExtra("POSITION", source);
        activity.startIntent(intent, true);
    }

    public static void openScreen(BaseSlidingFragmentActivity activity, int source) {
        openSearch(activity, source);
    }

    public static void navigate(BaseSlidingFragmentActivity activity, int source) {
        openSearch(activity, source);
    }

    /** A hashtag opens the video search with the tag as the keyword. */
    public static void openHashtag(BaseSlidingFragmentActivity activity, String hashtag) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(hashtag)) return;
        Intent intent = new Intent(activity, SearchAllActivity.class);
        // Uses the same source value 238 that openSearch accepts, and adds the hashtag under
        // "KEYWORD".
        intent.putExtra("POSITION", 238);
        intent.putExtra("KEYWORD", hashtag);
        activity.startIntent(intent, true);
    }

    // ---- files --------------------------------------------------------------------------------

    /**
     * Copies a picked file into the app's cache before it is uploaded. Gives the copy's path, the
     * original path when no copy is needed, or "false" when the file can't be read.
     */
    public static String prepareUploadFile(String path, Context context, boolean copyToCache) {
        // The failure result is the string "false", not null, so callers must compare against that
        // text.
        if (TextUtils.isEmpty(path)) return "false";
        File source = new File(path);
        // A missing or unreadable source fails before any copy is attempted.
        if (!source.exists() || !source.canRead()) return "false";
        // With no copy requested, or no context, the original path is returned after the existence
        // check.
        if (!copyToCache || context == null) return path;
        // The copy is named after the source file. A later upload with the same file name
        // overwrites it, because FileOutputStream truncates.
        File target = new File(context.getCacheDir(), "upload_" + source.getName());
        // Try-with-resources closes both streams, even when the copy fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file. With a non-empty buffer it never returns 0, so the
            // loop ends only there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            // Any exception during the copy is logged, and the caller gets "false" instead of the
            // target path.
            Logger.e(TAG, "prepareUploadFile", e);
            return "false";
        }
    }
}
