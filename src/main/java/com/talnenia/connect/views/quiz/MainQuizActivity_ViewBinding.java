/*
 * Binds a MainQuizActivity's single tvQueNext text view by id and releases it on unbind; unbinding
 * twice throws IllegalStateException.
 */
package com.talnenia.connect.views.quiz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

public final class MainQuizActivity_ViewBinding implements Unbinder {
    private MainQuizActivity target;

    public MainQuizActivity_ViewBinding(MainQuizActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public MainQuizActivity_ViewBinding(MainQuizActivity target, View source) {
        this.target = target;
        target.tvQueNext = Utils.findRequiredViewAsType(source, R.id.tvQueNext, "field 'tvQueNext'", TextView.class);
    }

    @Override
    public void unbind() {
        MainQuizActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvQueNext = null;
    }
}
