package com.belrozo.videobox.confapp;

/** The tips the meeting shows, used as their tags. */
public enum TipMessageType {
    TIP_VOTE_SUBMITTED, TIP_LIVE_STREAM_START_FAIL, TIP_HOST_START_IMMERSEIVE_SCENE, TIP_SHARE_FOCUS_MODE_SHARE_SEEN_BY_ALL
}
