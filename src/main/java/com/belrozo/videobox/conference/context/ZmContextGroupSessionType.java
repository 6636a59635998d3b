package com.belrozo.videobox.conference.context;

/** The group of the activity a session is added to: the main conference screen or another conference screen. */
public enum ZmContextGroupSessionType { MAIN, OTHER }
