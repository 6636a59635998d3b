/*
 * Asks the user to confirm downloading a chat file and names the file and its owner.
 * showDownloadDialog packs every value into the fragment arguments, which Android restores when
 * the fragment is recreated, and onCreateDialog reads them back from there. Only the Download
 * button reports to the hosting activity, and only when that activity implements Listener.
 */
package com.belrozo.videobox.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** The admin asks for a confirmation before this file type is downloaded: it names the file and its sender. */
public class FileDownloadDialog extends ZMDialogFragment {
    public interface Listener { void onDownloadConfirmed(String sessionId, String messageId, long fileIndex, String webFileId); }

    public static void showDownloadDialog(Activity activity, String sessionId, String messageId, long fileIndex, String webFileId,
                                          String fileName, String ownerName, boolean prompt) {
        // Only a FragmentActivity has the support fragment manager used below; any other activity
        // gets no dialog and no error.
        if (!(activity instanceof FragmentActivity)) return;
        Bundle args = new Bundle();
        args.putString("sessionId", sessionId); args.putString("messageId", messageId); args.putLong("fileIndex", fileIndex);
        args.putString("webFileId", webFileId); args.putString("fileName", fileName); args.putString("ownerName", ownerName);
        args.putBoolean("prompt", prompt);
        FileDownloadDialog d = new FileDownloadDialog();
        d.setArguments(args);
        d.show(((FragmentActivity) activity).getSupportFragmentManager(), FileDownloadDialog.class.getName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle a = requireArguments();
        return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_download_file)
                .setMessage(getString(R.string.zm_msg_download_file_from, a.getString("fileName"), a.getString("ownerName")))
                .setPositiveButton(R.string.zm_btn_download, (d, w) -> {
                    // The activity is looked up when the button is pressed, not when the dialog is
                    // built, so a recreated activity still gets the callback; an activity that
                    // does not implement Listener just sees the dialog close.
                    if (getActivity() instanceof Listener) ((Listener) getActivity()).onDownloadConfirmed(a.getString("sessionId"),
                            a.getString("messageId"), a.getLong("fileIndex"), a.getString("webFileId"));
                })
                .setNegativeButton(R.string.zm_btn_cancel, null).create();
    }
}
