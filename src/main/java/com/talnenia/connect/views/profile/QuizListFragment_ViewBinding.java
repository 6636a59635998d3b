/*
 * Connects a QuizListFragment to its list, progress bar and empty-state layout using ButterKnife.
 * The constructor finds each view by id in source and stores it in the fragment's field, and
 * unbind clears them again.
 */
package com.talnenia.connect.views.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

public final class QuizListFragment_ViewBinding implements Unbinder {
    private QuizListFragment target;

    public QuizListFragment_ViewBinding(QuizListFragment target, View source) {
        this.target = target;
        target.rvQuizList = Utils.findRequiredViewAsType(source, R.id.rvQuizList, "field 'rvQuizList'", RecyclerView.class);
        target.pbquizList = Utils.findRequiredViewAsType(source, R.id.pbquizList, "field 'pbquizList'", ProgressBar.class);
        target.ll_noQuizList = Utils.findRequiredViewAsType(source, R.id.ll_noQuizList, "field 'll_noQuizList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        QuizListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means any second unbind call fails the null check above with
        // IllegalStateException.
        this.target = null;
        target.rvQuizList = null;
        target.pbquizList = null;
        target.ll_noQuizList = null;
    }
}
