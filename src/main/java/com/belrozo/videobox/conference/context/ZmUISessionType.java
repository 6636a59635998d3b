package com.belrozo.videobox.conference.context;

/** The UI sessions of a conference activity. */
public enum ZmUISessionType { Dialog, Tip, Immersive, Main_Thumbnail, ActivityLifecycle }
