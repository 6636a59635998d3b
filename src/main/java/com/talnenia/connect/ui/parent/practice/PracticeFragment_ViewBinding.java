/*
 * Binds and clears the fragment's pb progress bar. The constructor looks the bar up in the source
 * view by R.id.pb and stores it in the target's field. unbind clears that field and the held
 * target, so a second unbind throws.
 */
package com.talnenia.connect.ui.parent.practice;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

/** The binding ButterKnife.bind(this, view) looks up for PracticeFragment's @BindView field. */
public final class PracticeFragment_ViewBinding implements Unbinder {
    private PracticeFragment target;

    public PracticeFragment_ViewBinding(PracticeFragment target, View source) {
        this.target = target;
        // Throws if no view with that id exists or it is not a ProgressBar; the field description
        // names pb in the message.
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PracticeFragment target = this.target;
        // A cleared target means unbind already ran once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.pb = null;
    }
}
