/*
 * Collects the integer request codes and string setting keys used for SDK settings; the class
 * holds only constants and no logic.
 */
package com.belrozo.videobox.sdk;

public class SdkSettingKeys {
    /**
     * The two request codes are distinct values, so a result for each can be told apart by
     * comparing against these constants.
     */
    public static final int REQUEST_CODE_PRIMARY = 62231;
    public static final int REQUEST_CODE_SECONDARY = 62232;
    /**
     * Each key's string value, not the constant name, identifies the setting, so renaming a
     * constant changes nothing but changing its text points at a different entry.
     */
    public static final String NO_INVITE = "sdk_no_invite";
    public static final String NO_INVITE_ROOM_CALL_OUT = "sdk_no_invite_room_call_out";
    public static final String NO_INVITE_ROOM_CALL_IN = "sdk_no_invite_room_call_in";
    public static final String NO_CHAT = "sdk_no_chat";
    public static final String HIDDEN_POLL = "sdk_meeting_hidden_poll";
    public static final String HIDDEN_QA = "sdk_meeting_hidden_qa";
    public static final String ENABLE_CLAIM_HOST_WITH_HOSTKEY = "sdk_enable_claim_host_with_hostkey";
    public static final String ENABLE_CONF_NOTIFICATION = "sdk_enable_conf_notification";
    public static final String USE_CUSTOMIZED_MEETING_UI = "sdk_use_customized_meeting_ui";
    public static final String ENABLE_VIDEO_ON_WHEN_MY_SHARE = "sdk_enable_video_on_when_my_share";
    public static final String ENABLE_720P = "sdk_enable_720p";
    public static final String ZOOM_AUTH_REAL_NAME_SHOWN = "sdk_enable_zoomauthrealname_meetingui_shown";
    /**
     * This value is upper-case, unlike the others, and string keys compare case-sensitively, so it
     * must be used exactly as written.
     */
    public static final String MIRROR_EFFECT_DISABLE = "SDK_MIRROREFFECT_DISABLE";
    public final static String CAMERA_ANTIBANDING = "camera_antibanding";
    public final static String HIDE_NO_VIDEO_USERS = "hide_no_video_users";
    public final static String SWITCH_VIDEO_LAYOUT_BY_USER_COUNT = "switch_video_layout_according_to_user_count";
    public final static String VIDEO_LAYOUT_USER_COUNT_THRESHOLD = "switch_video_layout_user_count_threshold";
    /**
     * The text is used as it stands, so any reader or writer of this setting should use this
     * constant rather than retyping the key.
     */
    public final static String GALLERY_VIEW_CAPACITY = "gallery_view_capcity";
    public final static String NO_GALLERY_VIDEOS_VIEW = "no_gallery_videos_view";
    public final static String HIDE_SCREEN_SHARE_TOOLBAR_ANNOTATION = "sdk_hide_screen_share_toolbar_annotation";
    public final static String HIDE_SCREEN_SHARE_TOOLBAR_STOP_SHARE = "sdk_hide_screen_share_toolbar_stopshare";
    /**
     * Same text as SdkPreferences.ALWAYS_SHOW_MEETING_TOOLBAR; the no-video-tile,
     * large-share-scene, no-leave-button and channel-id keys below likewise match their
     * SdkPreferences namesakes.
     */
    public final static String ALWAYS_SHOW_MEETING_TOOLBAR = "always_show_meeting_toolbar";
    public final static String DISABLE_COPY_URL = "disable_copy_url";
    public final static String DISABLE_LEAVE_TASK_REMOVED = "disable_leave_task_removed";
    public final static String NO_VIDEO_TILE_ON_SHARE_SCREEN = "no_video_tile_on_share_screen";
    public final static String LARGE_SHARE_VIDEO_SCENE_MODE = "large_share_video_scene_mode";
    public final static String NO_LEAVE_MEETING_BUTTON_FOR_HOST = "no_leave_meeting_button_for_host";
    public final static String NO_USER_JOIN_OR_LEAVE_TIP = "no_user_join_or_leave_tip";

    public final static String CONF_NOTIFICATION_CHANNEL_ID = "sdk_conf_notification_channel_id";
    public final static String MEETING_NOTIFICATION_PRIORITY = "sdk_meeting_notification_priority";
}
