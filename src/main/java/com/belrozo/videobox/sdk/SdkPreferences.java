/*
 * Reads four SDK display options from boolean preferences. Each getter returns false outside SDK
 * mode without reading the preference; in SDK mode it returns the stored value, which defaults to
 * false.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.AppSdkMode;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.util.PreferenceUtil;

public class SdkPreferences {
    /**
     * These key strings match the same-named constants in SdkSettingKeys, so either class's
     * constant names the same preference.
     */
    public final static String NO_VIDEO_TILE_ON_SHARE_SCREEN = "no_video_tile_on_share_screen";
    public final static String LARGE_SHARE_VIDEO_SCENE_MODE = "large_share_video_scene_mode";
    public final static String NO_LEAVE_MEETING_BUTTON_FOR_HOST = "no_leave_meeting_button_for_host";
    public final static String ALWAYS_SHOW_MEETING_TOOLBAR = "always_show_meeting_toolbar";

    public final static String CONF_NOTIFICATION_CHANNEL_ID = "sdk_conf_notification_channel_id";

    public static boolean isAlwaysShowToolbar() {
        // The returned instance is discarded; like the same call that opens each getter, it runs
        // only for its effect, before any preference is read.
        VideoBoxApplication.getNonNullInstance();
        return AppSdkMode.isSDKMode() && PreferenceUtil.readBooleanValue(ALWAYS_SHOW_MEETING_TOOLBAR, false);
    }

    public static boolean isNoLeaveButtonForHost() {
        VideoBoxApplication.getNonNullInstance();
        return AppSdkMode.isSDKMode() && PreferenceUtil.readBooleanValue(NO_LEAVE_MEETING_BUTTON_FOR_HOST, false);
    }

    public static boolean isNoVideoTileOnShareScreen() {
        VideoBoxApplication.getNonNullInstance();
        return AppSdkMode.isSDKMode() && PreferenceUtil.readBooleanValue(NO_VIDEO_TILE_ON_SHARE_SCREEN, false);
    }

    public static boolean isLargeShareVideoSceneMode() {
        VideoBoxApplication.getNonNullInstance();
        return AppSdkMode.isSDKMode() && PreferenceUtil.readBooleanValue(LARGE_SHARE_VIDEO_SCENE_MODE, false);
    }
}
