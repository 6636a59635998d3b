/*
 * Wires CompletedFfragment's five view fields to views looked up by id in source, and clears them
 * again on unbind, following ButterKnife's Unbinder pattern. Utils.findRequiredViewAsType throws
 * if a view is missing or has another type, naming the field in its message. unbind works once: it
 * drops the target and nulls its fields, and a second call throws IllegalStateException.
 */
package com.talnenia.connect.ui.parent.quiz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;

public final class CompletedFfragment_ViewBinding implements Unbinder {
    private CompletedFfragment target;

    public CompletedFfragment_ViewBinding(CompletedFfragment target, View source) {
        this.target = target;
        target.quiz_recycler = Utils.findRequiredViewAsType(source, R.id.quiz_recycler, "field 'quiz_recycler'", RecyclerView.class);
        // In this layout ll_noOngoingQuiz is filled from the ll_noQuiz view.
        target.ll_noOngoingQuiz = Utils.findRequiredViewAsType(source, R.id.ll_noQuiz, "field 'll_noOngoingQuiz'", LinearLayout.class);
        target.ll_NoInternet = Utils.findRequiredViewAsType(source, R.id.ll_NoInternet, "field 'll_NoInternet'", LinearLayout.class);
        target.llBatchProgress = Utils.findRequiredViewAsType(source, R.id.llBatchProgress, "field 'llBatchProgress'", LottieAnimationView.class);
        target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tvRetry, "field 'tvRetry'", TextView.class);
    }

    @Override
    public void unbind() {
        CompletedFfragment target = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped first, so this binding keeps no reference to the fragment once
        // unbind is called.
        this.target = null;
        target.quiz_recycler = null;
        target.ll_noOngoingQuiz = null;
        target.ll_NoInternet = null;
        target.llBatchProgress = null;
        target.tvRetry = null;
    }
}
