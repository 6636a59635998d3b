package com.belrozo.videobox.view;

import android.app.Dialog;
import android.os.Bundle;
import com.belrozo.videobox.confapp.ConfMgr;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.videomeetings.R;

/** Opens the language-interpretation choice: the interpreted languages of the meeting, or the original audio. */
public final class LanguageInterpretationHelper {
    private LanguageInterpretationHelper() { }
    public static void show(ZMActivity activity) {
        if (activity == null) return;
        new InterpretationDialog().show(activity.getSupportFragmentManager(), InterpretationDialog.class.getName());
    }
    public static class InterpretationDialog extends ZMDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            java.util.List<String> langs = ConfMgr.getInstance().interpretationLanguages;
            return new ZMAlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_interpretation)
                    .setMessage(langs.isEmpty() ? getString(R.string.zm_msg_original_audio) : android.text.TextUtils.join(", ", langs))
                    .setPositiveButton(R.string.zm_btn_ok, null).create();
        }
    }
}
