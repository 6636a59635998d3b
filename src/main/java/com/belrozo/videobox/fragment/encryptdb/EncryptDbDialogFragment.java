/*
 * Asks the user to encrypt the local message database now or later. Choosing to encrypt marks the
 * messenger for database migration, logs out, opens the welcome screen and finishes each
 * in-process activity. newInstance always attaches an empty Bundle, so the empty-dialog branch in
 * onCreateDialog is reached only when the fragment is built some other way.
 */
package com.belrozo.videobox.fragment.encryptdb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.WelcomeActivity;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

public class EncryptDbDialogFragment extends ZMDialogFragment {

    /**
     * The cancelable flag set here is overridden to false in onCreateDialog whenever arguments
     * exist.
     */
    public static EncryptDbDialogFragment newInstance() {
        EncryptDbDialogFragment fragment = new EncryptDbDialogFragment();
        fragment.setCancelable(true);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments an empty dialog is returned and the cancelable flag stays as it
            // was.
            return createEmptyDialog();
        }
        setCancelable(false);
        return new ZMAlertDialog.Builder(requireActivity())
                .setMessage(R.string.zm_msg_encrypt_db_content_152173)
                .setTitle(R.string.zm_msg_encrypt_db_title_152173)
                .setPositiveButton(R.string.zm_msg_encrypt_now_152173, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
                        // With no messenger the click does nothing: no migration flag, logout or
                        // navigation.
                        if (zoomMessenger == null) {
                            return;
                        }
                        // flag the database for migration, log out and close every open activity
                        zoomMessenger.setNeedMigrateDB(true);
                        PTApp.getInstance().getZoomProductHelper();
                        PTApp.getInstance().logout(1, false);
                        WelcomeActivity.show(VideoBoxApplication.getGlobalContext(), true, true);
                        // Finishes activities from the highest stack index down to 0, skipping
                        // null entries; a count of 0 leaves the stack alone.
                        int count = ZMActivity.getInProcessActivityCountInStack();
                        if (count > 0) {
                            for (int i = count - 1; i >= 0; i--) {
                                ZMActivity activity = ZMActivity.getInProcessActivityInStackAt(i);
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.zm_msg_encrypt_remind_later_152173, null)
                .create();
    }
}
