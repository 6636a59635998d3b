package com.belrozo.videobox.conference.model.message;

/** Messages the native conference engine sends to ConfControllerMgr. */
public enum ZmConfNativeMsgType {
    CONF_STATUS_CHANGED, CONF_CMD_STATUS_CHANGED, DEVICE_STATUS_CHANGED, LAUNCH_CONF_PARAM_READY, PT_ASK_TO_LEAVE,
    JB_CONFIRM_MEETING_INFO, JB_CONFIRM_MEETING_STATUS, MY_VIDEO_DEVICE_RUN_STARTED, ON_VIDEO_LAYOUT_DOWNLOAD
}
