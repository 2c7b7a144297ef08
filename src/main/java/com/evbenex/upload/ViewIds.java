/*
 * Integer view ids, passed where Android expects a view id, such as findViewById. UploadLayout
 * reads three of them, iv_image, progress_upload and tv_error, to find the children of the layout
 * it inflates. Names appear in ASCII order, with capitals before the underscore, and the values
 * rise with them from the first entry to the last. A new entry keeps that order only if its value
 * falls between its neighbours.
 */
package com.evbenex.upload;

/**
 * Holds static constants only, read without an instance; a value that no view in the inflated
 * layout carries makes findViewById return null.
 */
public final class ViewIds {
    /**
     * Runs of neighbouring names step by one: accessibility_action_clickable_span 2131361847, then
     * accessibility_custom_action_0 2131361848.
     */
    public static final int accessibility_action_clickable_span = 2131361847;
    public static final int accessibility_custom_action_0 = 2131361848;
    public static final int accessibility_custom_action_1 = 2131361849;
    /**
     * The numbered actions follow name order, not number order: _1 is 2131361849 and _10 is
     * 2131361850. Adding an index to _0's value therefore gives the wrong entry, since 2131361848
     * plus 2 is 2131361850, which is _10, not _2.
     */
    public static final int accessibility_custom_action_10 = 2131361850;
    public static final int accessibility_custom_action_11 = 2131361851;
    public static final int accessibility_custom_action_12 = 2131361852;
    public static final int accessibility_custom_action_13 = 2131361853;
    public static final int accessibility_custom_action_14 = 2131361854;
    public static final int accessibility_custom_action_15 = 2131361855;
    public static final int accessibility_custom_action_16 = 2131361856;
    public static final int accessibility_custom_action_17 = 2131361857;
    public static final int accessibility_custom_action_18 = 2131361858;
    public static final int accessibility_custom_action_19 = 2131361859;
    /**
     * Here _2 gets 2131361860, right after _19 at 2131361859, because the digit 2 sorts after
     * every name beginning with 1.
     */
    public static final int accessibility_custom_action_2 = 2131361860;
    public static final int accessibility_custom_action_20 = 2131361861;
    public static final int accessibility_custom_action_21 = 2131361862;
    public static final int accessibility_custom_action_22 = 2131361863;
    public static final int accessibility_custom_action_23 = 2131361864;
    public static final int accessibility_custom_action_24 = 2131361865;
    public static final int accessibility_custom_action_25 = 2131361866;
    public static final int accessibility_custom_action_26 = 2131361867;
    public static final int accessibility_custom_action_27 = 2131361868;
    public static final int accessibility_custom_action_28 = 2131361869;
    public static final int accessibility_custom_action_29 = 2131361870;
    public static final int accessibility_custom_action_3 = 2131361871;
    public static final int accessibility_custom_action_30 = 2131361872;
    public static final int accessibility_custom_action_31 = 2131361873;
    public static final int accessibility_custom_action_4 = 2131361874;
    public static final int accessibility_custom_action_5 = 2131361875;
    public static final int accessibility_custom_action_6 = 2131361876;
    public static final int accessibility_custom_action_7 = 2131361877;
    public static final int accessibility_custom_action_8 = 2131361878;
    /**
     * The run ends at _9 with 2131361879; action_bar, next by name, starts a new run at
     * 2131361890.
     */
    public static final int accessibility_custom_action_9 = 2131361879;
    public static final int action_bar = 2131361890;
    public static final int action_bar_activity_content = 2131361891;
    public static final int action_bar_container = 2131361892;
    public static final int action_bar_root = 2131361893;
    public static final int action_bar_spinner = 2131361894;
    public static final int action_bar_subtitle = 2131361895;
    public static final int action_bar_title = 2131361896;
    public static final int action_container = 2131361897;
    public static final int action_context_bar = 2131361898;
    public static final int action_divider = 2131361899;
    public static final int action_image = 2131361900;
    public static final int action_menu_divider = 2131361901;
    public static final int action_menu_presenter = 2131361902;
    public static final int action_mode_bar = 2131361903;
    public static final int action_mode_bar_stub = 2131361904;
    public static final int action_mode_close_button = 2131361905;
    public static final int action_text = 2131361906;
    /**
     * actions follows action_text because the underscore (0x5F) sorts before the letter s (0x73).
     */
    public static final int actions = 2131361907;
    public static final int activity_chooser_view_content = 2131361908;
    /**
     * add at 2131361915 ends the runs; from here the values keep rising but with uneven steps.
     */
    public static final int add = 2131361915;

    public static final int alertTitle = 2131361921;
    public static final int async = 2131361955;
    public static final int blocking = 2131361996;
    public static final int bottom = 2131361999;
    public static final int buttonPanel = 2131362203;
    public static final int checkbox = 2131362374;
    public static final int checked = 2131362380;
    public static final int chronometer = 2131362384;
    public static final int content = 2131362422;
    public static final int contentPanel = 2131362423;
    public static final int custom = 2131362472;
    public static final int customPanel = 2131362474;
    public static final int decor_content_parent = 2131362487;
    public static final int default_activity_button = 2131362488;
    public static final int dialog_button = 2131362495;
    public static final int edit_query = 2131362580;
    public static final int end = 2131362642;

    /**
     * expand_activities_button comes before expanded_menu because the underscore sorts before e.
     */
    public static final int expand_activities_button = 2131362688;
    public static final int expanded_menu = 2131362690;
    public static final int forever = 2131362744;
    public static final int group_divider = 2131362791;
    public static final int home = 2131362904;
    public static final int icon = 2131362936;
    public static final int icon_group = 2131362944;
    public static final int image = 2131362951;
    public static final int info = 2131363173;
    public static final int italic = 2131363191;

    /**
     * UploadLayout looks this id up as an ImageView, so the view carrying it in
     * layout_image_upload must be an ImageView or a subclass, else the assignment from
     * findViewById throws ClassCastException.
     */
    public static final int iv_image = 2131363381;
    public static final int left = 2131363725;
    public static final int line1 = 2131363735;
    public static final int line3 = 2131363737;
    /**
     * listMode precedes list_item because capital M sorts before the underscore.
     */
    public static final int listMode = 2131363755;
    public static final int list_item = 2131363759;
    public static final int message = 2131363947;
    public static final int multiply = 2131364082;
    /**
     * none and normal differ by one, 2131364094 and 2131364095, both after multiply at 2131364082.
     */
    public static final int none = 2131364094;
    public static final int normal = 2131364095;
    public static final int notification_background = 2131364100;
    public static final int notification_main_column = 2131364101;
    public static final int notification_main_column_container = 2131364102;

    public static final int off = 2131364110;
    public static final int on = 2131364113;
    public static final int parentPanel = 2131364154;

    public static final int progress_circular = 2131364244;
    public static final int progress_horizontal = 2131364246;
    /**
     * UploadLayout assigns this view to a CircleProgress field, so the view carrying it must be
     * that class; a null result from a missing id surfaces later, when onAttachedToWindow calls
     * setVisibility on it.
     */
    public static final int progress_upload = 2131364254;
    public static final int radio = 2131364289;
    public static final int right = 2131364403;
    public static final int right_icon = 2131364409;
    public static final int right_side = 2131364414;
    public static final int screen = 2131364542;
    /**
     * The three scroll names order by their capitals: D, then U, then V.
     */
    public static final int scrollIndicatorDown = 2131364544;
    public static final int scrollIndicatorUp = 2131364545;
    public static final int scrollView = 2131364546;
    public static final int search_badge = 2131364551;
    public static final int search_bar = 2131364552;
    public static final int search_button = 2131364553;
    public static final int search_close_btn = 2131364554;
    public static final int search_edit_frame = 2131364555;
    public static final int search_go_btn = 2131364556;
    public static final int search_mag_icon = 2131364558;
    public static final int search_plate = 2131364559;
    public static final int search_src_text = 2131364564;
    public static final int search_voice_btn = 2131364567;
    public static final int select_dialog_listview = 2131364579;
    public static final int shortcut = 2131364677;
    public static final int spacer = 2131364708;
    public static final int split_action_bar = 2131364713;
    /**
     * src_atop, src_in and src_over step by one, as do the search_ names from search_badge to
     * search_go_btn.
     */
    public static final int src_atop = 2131364716;
    public static final int src_in = 2131364717;
    public static final int src_over = 2131364718;
    public static final int start = 2131364720;
    public static final int submenuarrow = 2131364762;
    public static final int submit_area = 2131364764;
    public static final int tabMode = 2131364778;
    /**
     * The tag entries step by one except between tag_accessibility_pane_title 2131364796 and
     * tag_screen_reader_focusable 2131364798.
     */
    public static final int tag_accessibility_actions = 2131364793;
    public static final int tag_accessibility_clickable_spans = 2131364794;
    public static final int tag_accessibility_heading = 2131364795;
    public static final int tag_accessibility_pane_title = 2131364796;
    public static final int tag_screen_reader_focusable = 2131364798;
    public static final int tag_transition_group = 2131364799;
    public static final int tag_unhandled_key_event_manager = 2131364800;
    public static final int tag_unhandled_key_listeners = 2131364801;
    public static final int text = 2131364812;
    public static final int text2 = 2131364813;
    public static final int textSpacerNoButtons = 2131364815;
    public static final int textSpacerNoTitle = 2131364816;
    public static final int time = 2131364874;
    public static final int title = 2131364877;
    /**
     * titleDividerNoCustom sorts before title_template for the same capital-before-underscore
     * reason.
     */
    public static final int titleDividerNoCustom = 2131364878;
    public static final int title_template = 2131364882;
    public static final int top = 2131364888;
    public static final int topPanel = 2131364889;
    /**
     * UploadLayout shows this view when the url is null or empty with no task, or when the task
     * has failed; the same null and type rules as progress_upload apply.
     */
    public static final int tv_error = 2131365309;
    public static final int unchecked = 2131365739;
    public static final int uniform = 2131365741;
    public static final int up = 2131365744;
    /**
     * wrap_content is last by name and holds the highest value, 2131365905.
     */
    public static final int wrap_content = 2131365905;
}
