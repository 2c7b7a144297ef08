package com.jalrolix.mocha.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Editable;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;
import android.view.inputmethod.BaseInputConnection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/** Text formatting, parsing, link tests and the clipboard. */
public class TextHelper {
    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    private static final String[] VIDEO_HOSTS = {"video.portal.example", "m.video.portal.example"};
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");
    private static TextHelper instance;

    public static synchronized TextHelper getInstance() {
        if (instance == null) instance = new TextHelper();
        return instance;
    }

    public static void copyToClipboard(Context context, String text) {
        if (context == null || text == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The text on the clipboard, "" when there is none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip() == null
                || clipboard.getPrimaryClip().getItemCount() == 0) return "";
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static String escapeHtml(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /** The text wrapped in bold HTML (escaped first). */
    public static String boldText(String text) {
        return "<b>" + escapeHtml(text) + "</b>";
    }

    /**
     * A name in a feed sentence, as bold HTML, in the colour {@code color} ("#RRGGBB") when one
     * is given.
     */
    public static String format(String text, String color) {
        String bold = boldText(text);
        if (TextUtils.isEmpty(color)) return bold;
        return "<font color=\"" + escapeHtml(color) + "\">" + bold + "</font>";
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, imageGetter, tagHandler);
    }

    /** An amount with thousands separators: "1000000" gives "1,000,000". */
    public static String formatAmount(long amount) {
        DecimalFormat format = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(amount);
    }

    /** As {@link #formatAmount(long)} for a number in text; other text comes back unchanged. */
    public static String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) return amount;
        String digits = amount.replace(",", "").replace(".", "").trim();
        try {
            return formatAmount(Long.parseLong(digits));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** Reads an amount written with separators ("1,000,000" or "1.000.000"). */
    public static long parseMoney(String text, long defaultValue) {
        if (TextUtils.isEmpty(text)) return defaultValue;
        return parseLong(text.replace(",", "").replace(".", "").replace(" ", ""), defaultValue);
    }

    /** A count in short form: 999, 1.2K, 3.4M. */
    public static String formatNumber(long number) {
        if (number < 1000) return String.valueOf(number);
        if (number < 1000000) return trimZero(number / 1000.0) + "K";
        if (number < 1000000000) return trimZero(number / 1000000.0) + "M";
        return trimZero(number / 1000000000.0) + "B";
    }

    private static String trimZero(double value) {
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** A phone number without spaces, dots and dashes. */
    public static String formatPhoneNumber(String number) {
        if (number == null) return "";
        return number.replaceAll("[\\s.\\-()]", "");
    }

    /** A sentence with its first letter in upper case. */
    public static String formatText(String text) {
        if (TextUtils.isEmpty(text)) return text;
        String trimmed = text.trim();
        if (trimmed.isEmpty()) return trimmed;
        return trimmed.substring(0, 1).toUpperCase(Locale.getDefault()) + trimmed.substring(1);
    }

    /** A person's name: trimmed, single spaces, each word capitalised. */
    public static String formatName(String name) {
        if (TextUtils.isEmpty(name)) return name;
        String[] words = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
        }
        return sb.toString();
    }

    /** Lower case without accents (Vietnamese "đ" too), for searching. */
    public static String toSearchText(String text) {
        if (text == null) return "";
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        normalized = DIACRITICS.matcher(normalized).replaceAll("");
        return normalized.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.US).trim();
    }

    /** How many characters of the text are letters (0 for a phone number). */
    public static int countLetters(String text) {
        if (text == null) return 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) count++;
        }
        return count;
    }

    /**
     * The text of a tag input (TagsCompletionView.getTextTag, tags written "@name") as it is
     * posted: without the blank space around it; null gives "".
     */
    public static String getRawText(String textTag) {
        return textTag == null ? "" : textTag.trim();
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The host of a link ("example.com" for "https://www.example.com/a"); "" when none. */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String host = Uri.parse(normalizeUrl(url)).getHost();
        if (host == null) return "";
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** A link with a scheme ("http://" is added when it has none), trimmed. */
    public static String normalizeUrl(String url) {
        if (url == null) return "";
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.contains("://")) return trimmed;
        return "http://" + trimmed;
    }

    /** A link without its fragment and trailing slash. */
    public static String cleanUrl(String url) {
        if (url == null) return "";
        String result = url.trim();
        int hash = result.indexOf('#');
        if (hash >= 0) result = result.substring(0, hash);
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    public static boolean isValidLink(String link) {
        return !TextUtils.isEmpty(link) && Patterns.WEB_URL.matcher(link.trim()).matches();
    }

    /** A link carrying a referral ("ref" query parameter). */
    public static boolean isRefLink(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            return !TextUtils.isEmpty(Uri.parse(url).getQueryParameter("ref"));
        } catch (Exception e) {
            return false;
        }
    }

    /** A link of the video portal. */
    public static boolean isVideoUrl(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(normalizeUrl(url)).getHost();
        if (host == null) return false;
        for (String videoHost : VIDEO_HOSTS) {
            if (videoHost.equalsIgnoreCase(host)) return true;
        }
        return false;
    }

    /** A channel page of the video portal (".../channel/<id>"). */
    public static boolean isChannelUrl(String url) {
        return isVideoUrl(url) && Uri.parse(normalizeUrl(url)).getPathSegments().contains("channel");
    }

    /** The id after "channel" in a channel link; "" when it has none. */
    public static String extractChannelId(String url) {
        if (TextUtils.isEmpty(url)) return "";
        java.util.List<String> segments = Uri.parse(normalizeUrl(url)).getPathSegments();
        int index = segments.indexOf("channel");
        return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : "";
    }

    /**
     * A saved draft (plain text) as the HTML the input is rebuilt from: escaped, with its line
     * breaks kept.
     */
    public static String decodeDraft(String stored) {
        return escapeHtml(stored).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** The text as an SMS carries it best: the accents dropped ("đ" too), case kept. */
    public static String toSmsText(String text) {
        if (text == null) return "";
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        normalized = DIACRITICS.matcher(normalized).replaceAll("");
        return normalized.replace('đ', 'd').replace('Đ', 'D');
    }

    /**
     * Drops the spans an input gathers besides its emoticon and tag images (the keyboard's
     * composing underline, styles of pasted text) before its text is sent.
     */
    public static void normalizeSpans(Editable text) {
        if (text == null) return;
        BaseInputConnection.removeComposingSpans(text);
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            if (!(span instanceof ReplacementSpan)) text.removeSpan(span);
        }
    }

    /** The text without HTML tags (a room message is sent as plain escaped text). */
    public static String removeMarkup(String text) {
        return text == null ? "" : HTML_TAG.matcher(text).replaceAll("");
    }

    /** The short form of a person's name: its last word (the given name); "" for none. */
    public static String getShortName(String name) {
        if (name == null) return "";
        String trimmed = name.trim();
        int space = trimmed.lastIndexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(space + 1);
    }

    /** The aliases of the official accounts the app has loaded. */
    private final Set<String> officialAliases = new HashSet<>();

    /** Remembers an official account's alias (OfficialPage.setAlias). */
    public synchronized void addText(String alias) {
        if (!TextUtils.isEmpty(alias)) officialAliases.add(alias);
    }
}
