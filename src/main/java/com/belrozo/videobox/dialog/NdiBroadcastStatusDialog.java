/*
 * Shows a notice that the meeting is broadcast, with an OK that only closes it. newInstance
 * creates the fragment and shows it at once under its class name, so the caller gets back a dialog
 * that is already showing.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Tells the participants that the meeting is broadcast on the local network (NDI). */
public class NdiBroadcastStatusDialog extends ZMDialogFragment {
    public static NdiBroadcastStatusDialog newInstance(ZMActivity activity) {
        NdiBroadcastStatusDialog d = new NdiBroadcastStatusDialog();
        d.show(activity.getSupportFragmentManager(), NdiBroadcastStatusDialog.class.getName());
        return d;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title is set; the message resource is the whole content.
        return new ZMAlertDialog.Builder(requireActivity()).setMessage(R.string.zm_msg_ndi_broadcast)
                .setPositiveButton(R.string.zm_btn_ok, null).create();
    }
}
