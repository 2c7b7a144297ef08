/*
 * Groups message-related constants: two SQL strings over the message table and enums for message
 * direction, type, file type and reaction. MessageType adds a forgiving parser, three membership
 * tests that split types into text-like, system and file groups, and a mapping to title string
 * resources. Each parser or lookup turns a raw stored value (a name, an extension or an int) into
 * an enum constant, falling back to a default where the input is unknown.
 */
package app.model.message;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;

public class MessageConstants {
    private static final String TAG = "MessageConstants";
    /**
     * Concatenating an enum uses its name, so the filter reads MESSAGE_DIRECTION = 'received'. The
     * %d must be filled before use; for example, String.format(QUERY_RECEIVED_PACKET_IDS, 20)
     * selects the 20 newest received packet ids, highest id first.
     */
    public static final String QUERY_RECEIVED_PACKET_IDS = "SELECT packet_id FROM message WHERE MESSAGE_DIRECTION = '" + MessageDirection.received + "' ORDER BY id DESC LIMIT %d";

    /**
     * Selects every column of the rows whose type column matches the LIKE pattern built from the
     * name update_app.
     */
    public static final String QUERY_APP_UPDATE_MESSAGES = "SELECT * FROM message WHERE type like '" + MessageType.update_app.toString() + "'";

    static String getTag() {
        return TAG;
    }

    public enum ChatSyncAction {
        saveContact,
        createChat,
        syncChat
    }

    public enum MessageDirection {
        send, received;

        /**
         * Unlike MessageType.parse, there is no fallback: valueOf throws IllegalArgumentException
         * for an unknown name and NullPointerException for null.
         */
        public static MessageDirection parse(String value) {
            return MessageDirection.valueOf(value);
        }
    }

    public enum MessageType {
        text,
        file,
        image,
        voicemail,
        notification,
        shareContact,
        shareVideo,
        voiceSticker,
        greeting_voicesticker,
        shareLocation,
        restore,
        watch_video,
        suggestShareMusic,
        inviteShareMusic,
        actionShareMusic,
        transfer_umoney, event_follow_room, crbt_gift,
        deep_link,
        gift,
        fake_mo,
        notification_fake_mo,
        image_link,
        advertise,
        poll_create,
        poll_action,
        call,
        talk_stranger,
        luckywheel_help,
        bank_plus,
        lixi,
        message_banner,
        pin_message,
        suggest_voice_sticker,
        update_app,
        enable_e2e;

        /**
         * Any failure is reported through Logger.e and falls back to text, so callers get neither
         * an exception nor null. This covers null, which makes valueOf throw, and any name not
         * listed, such as "sticker".
         */
        public static MessageType parse(String value) {
            try {
                return MessageType.valueOf(value);
            } catch (Exception e) {
                Logger.e(MessageConstants.getTag(), "Exception", e);
                return MessageType.text;
            }
        }

        /**
         * No type belongs to more than one of isTextLike, isSystemMessage and isFile, and many
         * types, such as call or lixi, belong to none. A null type makes each of the three return
         * false.
         */
        public static boolean isTextLike(MessageType type) {
            return type == text
                    || type == shareContact
                    || type == transfer_umoney
                    || type == voiceSticker
                    || type == shareLocation
                    || type == gift
                    || type == image_link
                    || type == bank_plus;
        }

        public static boolean isSystemMessage(MessageType type) {
            return type == notification
                    || type == notification_fake_mo
                    || type == poll_action
                    || type == pin_message
                    || type == enable_e2e;
        }

        public static boolean isFile(MessageType type) {
            return type == file
                    || type == image
                    || type == voicemail
                    || type == shareVideo;
        }

        /**
         * Starts from message_text and overrides it for eight types, so every other type, such as
         * gift or call, keeps message_text. A null type throws NullPointerException at the switch.
         */
        public static int getTitleResId(MessageType type) {
            int res = R.string.message_text;
            switch (type) {
                case image:
                    res = R.string.message_image;
                    break;
                case voicemail:
                    res = R.string.message_voice_mail;
                    break;
                case voiceSticker:
                    res = R.string.message_voice_sticker;
                    break;
                case shareContact:
                    res = R.string.message_share_contact;
                    break;
                case shareVideo:
                    res = R.string.message_share_video;
                    break;
                case shareLocation:
                    res = R.string.message_share_location;
                    break;
                case transfer_umoney:
                    res = R.string.message_transfer_money;
                    break;
                case event_follow_room:
                    res = R.string.message_event_follow_room;
                    break;
                default:
                    break;
            }
            return res;
        }

    }

    public enum FileType {
        doc, xls, ppt, pdf, txt;

        /**
         * Matching is exact and case-sensitive on a bare extension: "docx" gives doc, but "DOCX",
         * ".pdf", "zip" and null all fall through to txt.
         */
        public static FileType fromExtension(String value) {
            if ("doc".equals(value) || "docx".equals(value)) {
                return FileType.doc;
            }
            if ("xls".equals(value) || "xlsx".equals(value)) {
                return FileType.xls;
            }
            if ("ppt".equals(value) || "pptx".equals(value)) {
                return FileType.ppt;
            }
            if ("pdf".equals(value)) {
                return FileType.pdf;
            }
            return FileType.txt;
        }

        public static boolean isSupported(String value) {
            return true;
        }
    }

    public enum ReactionType {
        LIKE(0), LOVE(1), SMILE(2), SURPRISE(3), SAD(4), HUH(5), DEFAULT(6);
        public int VALUE;

        ReactionType(int VALUE) {
            this.VALUE = VALUE;
        }

        /**
         * Values 0 to 5 map to their own constant. Anything else, such as -1 or 99, gives DEFAULT,
         * and DEFAULT's own VALUE of 6 also maps back to DEFAULT.
         */
        public static ReactionType fromValue(int value) {
            switch (value) {
                case 0:
                    return LIKE;
                case 1:
                    return LOVE;
                case 2:
                    return SMILE;
                case 3:
                    return SURPRISE;
                case 4:
                    return SAD;
                case 5:
                    return HUH;
                default:
                    return DEFAULT;
            }
        }
    }
}
