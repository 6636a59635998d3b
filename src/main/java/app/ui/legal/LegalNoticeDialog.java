/*
 * Shows a legal notice as an alert dialog fragment, keeping at most one per notice type by tagging
 * each fragment with a tag built from its type. show checks that the type is 1 to 5 and the
 * message resource is nonzero, then stores type, title and message in the fragment arguments. It
 * shows the dialog synchronously only when shouldShow agrees. onCreateDialog reads those arguments
 * back and builds the alert: an optional title, the message and one button that closes it.
 * findDialog and dismiss look the fragment up again through the same tag.
 */
package app.ui.legal;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

public class LegalNoticeDialog extends ZMDialogFragment {
    private static final String TAG = "ZMLegalNoticeAlertDialog";

    /**
     * Bundle keys written by show and read back in onCreateDialog.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TYPE = "type";

    /**
     * The only types show accepts; any other value is logged and nothing is shown.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;
    public static final int TYPE_FIFTH = 5;

    /**
     * Filled from the arguments each time onCreateDialog runs.
     */
    private int messageResId;
    private int titleResId;
    private int type;

    public LegalNoticeDialog() {
        // The back button may close the dialog, but onCreateDialog also blocks closing it by a
        // touch outside.
        setCancelable(true);
    }

    public static void show(final FragmentManager fm, final int type, final int titleId, final int messageStringRes) {
        ZMLog.d(TAG, "type=%d", type);
        if (type != TYPE_FIRST
                && type != TYPE_SECOND
                && type != TYPE_THIRD
                && type != TYPE_FOURTH
                && type != TYPE_FIFTH) {
            ZMLog.d(TAG, "type error");
            return;
        }

        // A zero message id means there is no text to show, so the dialog is refused; a zero title
        // is allowed and just omits the title.
        if (messageStringRes == 0) {
            ZMLog.d(TAG, "messageStringRes error");
            return;
        }

        // For example, type 2 gives "app.ui.legal.LegalNoticeDialog_type_2", the same tag
        // findDialog and dismiss use.
        String tag = tagFor(type);
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_TITLE, titleId);
        args.putInt(KEY_MESSAGE, messageStringRes);

        LegalNoticeDialog retFragment = new LegalNoticeDialog();
        // The new fragment gets its arguments and is shown only if shouldShow allows it. showNow
        // commits at once, so findDialog can find it right after this returns.
        if (shouldShow(fm, tag, args)) {
            retFragment.setArguments(args);
            retFragment.showNow(fm, tag);
        }
    }

    /**
     * Returns null when fm is null or no fragment holds this type's tag.
     */
    public static LegalNoticeDialog findDialog(final FragmentManager fm, final int type) {
        if (fm == null) {
            return null;
        }

        return (LegalNoticeDialog) fm.findFragmentByTag(tagFor(type));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();

        // Without arguments or an attached activity there is nothing to build, so a placeholder
        // dialog is returned.
        if (args == null || activity == null)
            return createEmptyDialog();

        messageResId = args.getInt(KEY_MESSAGE);
        titleResId = args.getInt(KEY_TITLE);
        type = args.getInt(KEY_TYPE);

        // Checked again because the arguments may not have come through show's validation.
        if (messageResId == 0 || type == 0) {
            ZMLog.d(TAG, "message or type error");
            return createEmptyDialog();
        }

        ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder(activity);
        if (titleResId != 0)
            builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        // For example, types 1 and 4 get a Continue button; types 2, 3 and 5 get OK.
        int negativeButton = R.string.zm_btn_ok;
        if (type == TYPE_FIRST
                || type == TYPE_FOURTH) {
            negativeButton = R.string.zm_btn_continue;
        }

        // A null listener means the button only closes the dialog.
        builder.setNegativeButton(negativeButton, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * @param fm
     * @return isRemoved
     */
    public static boolean dismiss(final FragmentManager fm, final int type) {
        // Returns false when no dialog of this type is showing, true after asking the found one to
        // close.
        LegalNoticeDialog dialog = findDialog(fm, type);
        if (dialog == null) {
            return false;
        }
        dialog.dismiss();
        return true;
    }

    private static String tagFor(int type) {
        return LegalNoticeDialog.class.getName() + "_type_" + type;
    }
}
