package com.belrozo.videobox.conference.model.message;

/** Alert dialogs a dialog session keeps one of at a time. */
public enum ZmAlertDialogType { BANDWIDTH_LIMIT_DISABLE_VIDEO, CMR_TIMEOUT_MESSAGE }
