/*
 * Warns that a personal link may lead somewhere unexpected, showing the host's customised title
 * and description when given and built-in strings otherwise. Continue closes the dialog; Leave
 * leaves the conference.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.CustomizeInfo;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** The personal link may not lead where the user expects: it shows the host's own words and asks to continue or leave. */
public class UnreliableVanityUrlDialog extends ZMDialogFragment {
    public static void show(FragmentManager fm, CustomizeInfo info) {
        if (!shouldShow(fm, UnreliableVanityUrlDialog.class.getName(), null)) return;
        UnreliableVanityUrlDialog d = new UnreliableVanityUrlDialog();
        Bundle args = new Bundle();
        // A null info still gets an empty bundle attached, so requireArguments in onCreateDialog
        // succeeds and both strings read back as null.
        if (info != null) { args.putString("title", info.title); args.putString("description", info.description); }
        d.setArguments(args);
        d.show(fm, UnreliableVanityUrlDialog.class.getName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String title = args.getString("title"), text = args.getString("description");
        return new ZMAlertDialog.Builder(requireActivity())
                .setTitle(title != null ? title : getString(R.string.zm_title_unreliable_vanity_url))
                .setMessage(text != null ? text : getString(R.string.zm_msg_unreliable_vanity_url))
                .setPositiveButton(R.string.zm_btn_continue, null)
                .setNegativeButton(R.string.zm_btn_leave, (d, w) -> ConfMgr.getInstance().leaveConference())
                .create();
    }
}
