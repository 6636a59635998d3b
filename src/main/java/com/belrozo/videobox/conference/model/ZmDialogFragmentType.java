package com.belrozo.videobox.conference.model;

/** Dialog fragments a dialog session keeps one of at a time. */
public enum ZmDialogFragmentType {
    RecordControl, LiveStreamDialog, LanguageInterpretationDialog, NDI_BROADCAST_STATUS_CHANGED, RECORDING_REMINDER_DIALOG
}
