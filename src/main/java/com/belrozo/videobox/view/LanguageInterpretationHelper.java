/*
 * Builds a single-choice list whose first entry is the original audio, followed by the meeting's
 * interpretation languages from ConfMgr, so each list position is a language index shifted by one.
 */
package com.belrozo.videobox.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import com.belrozo.videobox.confapp.ConfMgr;
import java.util.ArrayList;
import java.util.List;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.videomeetings.R;

/** Opens the language-interpretation choice: the interpreted languages of the meeting, or the original audio; the pick goes to the engine. */
public final class LanguageInterpretationHelper {
    private LanguageInterpretationHelper() { }
    public static void show(ZMActivity activity) {
        if (activity == null) return;
        new InterpretationDialog().show(activity.getSupportFragmentManager(), InterpretationDialog.class.getName());
    }
    public static class InterpretationDialog extends ZMDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ConfMgr conf = ConfMgr.getInstance();
            List<String> langs = conf.interpretationLanguages;
            List<String> choices = new ArrayList<>();
            choices.add(getString(R.string.zm_msg_original_audio));
            choices.addAll(langs);
            return new AlertDialog.Builder(requireActivity()).setTitle(R.string.zm_title_interpretation)
                    .setSingleChoiceItems(choices.toArray(new String[0]), langs.indexOf(conf.interpretationLanguage) + 1, (dialog, which) -> {
                        // Row 0 sends null, meaning the original audio; row 2, for example, maps
                        // back to langs.get(1).
                        conf.setInterpretationLanguage(which == 0 ? null : langs.get(which - 1));
                        dialog.dismiss();
                    }).create();
        }
    }
}
