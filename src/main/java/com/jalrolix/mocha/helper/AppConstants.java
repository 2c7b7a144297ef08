package com.jalrolix.mocha.helper;

import android.os.Environment;

/**
 * App-wide constants: the revision and version sent with each request, the storage folders and
 * the keys of the server's URL map (DomainConfig.getMappedUrl reads the path of each key).
 */
public final class AppConstants {
    /** Build revision sent as the "revision" parameter and inside request signatures. */
    public static final String REVISION = "1";
    /** Client version name sent to the loyalty and log services. */
    public static final String CLIENT_VERSION = "1.0.0";

    private AppConstants() {
    }

    /** Folders of the app on the external storage. */
    public static final class StoragePaths {
        public static final String ROOT_PATH =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperApp";
        public static final String cacheDirectory = ROOT_PATH + "/.Cache";
        public static final String IMAGE_FOLDER = ROOT_PATH + "/Mocha Images";
        public static final String stickerPath = ROOT_PATH + "/.Sticker";
        public static final String defaultPath = ROOT_PATH + "/Downloads";

        private StoragePaths() {
        }
    }

    /** Keys of the URL map; each names a path on the file (or image, OTP) domain. */
    public enum BookUrlKeys {
        ACCEPT_STRANGER_CONFIDE,
        ACCEPT_STRANGER_MUSIC,
        ADD_CONTACT,
        AVATAR_GROUP_DOWNLOAD,
        AVATAR_GROUP_UPLOAD,
        AVATAR_UPLOAD,
        BACKUP_UPLOAD,
        AVNO_UPLOAD_IC,
        AVNO_DELETE_IC,
        AVNO_GET_NUMBERS,
        AVNO_GET_PACKAGES,
        AVNO_PACKAGE_CONFIRM,
        AVNO_PACKAGE_OTP,
        AVNO_REGISTER_FREE_NUMBER,
        AVNO_REGISTER_NUMBER,
        AVNO_REGISTER_PACKAGE,
        AVNO_REQUEST_OTP,
        AVNO_SEARCH_NUMBERS,
        BOOK_ASSIGN_PAGE,
        BOOK_GET_BACKGROUND,
        BOOK_GET_BOOK_DETAIL,
        BOOK_GET_LIST_BOOK,
        BOOK_GET_MUSIC,
        BOOK_GET_PAGES_ASSIGNED,
        BOOK_GET_STICKERS,
        BOOK_GET_TEMPLATES,
        BOOK_GET_TEMPLATE_DETAIL,
        BOOK_PROCESS_BOOK,
        BOOK_SAVE,
        BOOK_UPLOAD_IMAGE,
        BOOK_VOTE,
        BOOK_VOTE_GET_DETAIL,
        BOOK_VOTE_GET_LIST,
        CALLOUT_CHOOSE_FRIEND,
        CALLOUT_GET_INFO,
        CANCEL_STRANGER_CONFIDE,
        CONVERT_SPOINT,
        CRBT_SEND_GIFT,
        CANCEL_STRANGER_MUSIC,
        CONFIRM_MESSAGE,
        DEEPLINK_CAMPAIGN,
        DELETE_STRANGER_HISTORY,
        DETAIL_VIDEO_NEXT,
        DOWNLOAD_STICKER_COLLECTION,
        FEEDBACK_GET_DEFAULT_V2,
        FEEDBACK_SEND_KEY_V2,
        FILE_DOWNLOAD_URL,
        FILE_UPLOAD_URL,
        GEN_OTP_INTERNATIONAL,
        GET_ALL_STICKER,
        GET_BLOCKLIST_V5,
        GET_CONFIG,
        GET_CONTACT,
        GET_DETAIL_VIDEO,
        GET_FORTUNE,
        GIFT_SHARE_IMAGE,
        GG_TRANSLATE,
        GET_LIST_GROUP,
        GET_LIST_VIDEO_HOT,
        GET_PROFILE_URL,
        GET_PROFILE_V2,
        GET_STRANGER_AROUND,
        GET_STRANGER_CONFIDE,
        GET_SPOINT,
        GET_STRANGER_MUSIC,
        GET_USER_INFO,
        IMAGE_COVER_UPLOAD_URL,
        IMAGE_PROFILE_UPLOAD_URL,
        INAPP_ACTION_SMS_SENT,
        INAPP_CHECK_FREE_SMS,
        LIXI_GENOTP,
        LIXI_TRANSFER_MONEY,
        LOGGER_CALL,
        LOGGER_CALL_QUALITY,
        LOG_ERROR,
        LOG_LISTEN_TOGETHER,
        LOG_SHARE_FB,
        OFFICIAL_FOLLOW,
        OFFICIAL_GET_INFO,
        OFFICIAL_GET_LIST,
        OFFICIAL_SEARCH,
        OFFICIAL_UNFOLLOW,
        POST_STRANGER_CONFIDE,
        POST_STRANGER_MUSIC,
        REMOVE_CONTACT,
        REPORT_ERROR,
        REPORT_ROOM_MESSAGE,
        REQUEST_INVITE_ROOM,
        SCAN_QR_CODE,
        SEARCH_USER_MOCHA,
        SEND_LOG_KPI,
        SET_BLOCKLIST_V5,
        SET_CONTACT,
        SET_DEVICE_ID,
        SHARE_MEDIA,
        SHARE_SIEU_HAI,
        SPONSOR_COMPLETE,
        UPLOAD_IMAGE_SOCIAL_ONMEDIA,
        UPDATE_SMS_OUT_SETTING,
        UPDATE_USER_INFO,
        UPLOAD_LOG_DEBUG
    }

    /** Music (Keeng) services; DomainConfig.getServicePath gives each one's path. */
    public enum ServiceType {
        SERVICE_GET_SONG,
        SERVICE_GET_TOP_SONG,
        SERVICE_GET_ALBUM,
        SERVICE_GET_SONG_UPLOAD,
        MEDIA2_SEARCH_SUGGESTION,
        MEDIA_UPLOAD_SONG
    }
}
