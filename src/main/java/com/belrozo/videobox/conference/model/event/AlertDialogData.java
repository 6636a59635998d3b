/*
 * Pairs a dialog builder with a dialog type so that both travel as one object. The two fields are
 * set once in the constructor and are only read after that.
 */
package com.belrozo.videobox.conference.model.event;

import com.belrozo.videobox.conference.model.message.ZmAlertDialogType;

import us.zoom.androidlib.widget.ZMAlertDialog;

public class AlertDialogData {
    private final ZMAlertDialog.Builder builder;
    private final ZmAlertDialogType type;

    public AlertDialogData(ZMAlertDialog.Builder builder, ZmAlertDialogType type) {
        this.builder = builder;
        this.type = type;
    }

    public ZMAlertDialog.Builder getBuilder() {
        return builder;
    }

    public ZmAlertDialogType getType() {
        return type;
    }

    /**
     * The labels mBuilder and mType in this text differ from the field names, so search logs for
     * these labels.
     */
    @Override
    public String toString() {
        return "ZmAlertDialogData{"
                + "mBuilder=" + builder
                + ", mType=" + type
                + '}';
    }
}
