package com.belrozo.videobox.confapp.component;

/** How the conference screen shows the meeting. */
public enum ZMConfEnumViewMode { CONF_VIEW, PRESENT_ROOM_LAYER, SILENT_VIEW, DRIVER_VIEW }
