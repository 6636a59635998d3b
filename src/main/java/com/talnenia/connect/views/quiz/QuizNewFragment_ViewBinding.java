/*
 * Wires seven views of a QuizNewFragment by id: a CircularTextView, a LottieAnimationView, two
 * LinearLayouts, a retry TextView, a TabLayout and a ViewPager. The constructor assigns each to
 * the fragment's matching field, and unbind resets them to null, after which the binding cannot be
 * used again.
 */
package com.talnenia.connect.views.quiz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;
import com.google.android.material.tabs.TabLayout;
import com.talnenia.connect.customviews.CircularTextView;

public final class QuizNewFragment_ViewBinding implements Unbinder {
    private QuizNewFragment target;

    public QuizNewFragment_ViewBinding(QuizNewFragment target, View source) {
        this.target = target;
        // Every lookup requires the view to exist and match the declared class; otherwise
        // IllegalStateException names the field and binding stops partway.
        target.select_batch = Utils.findRequiredViewAsType(source, R.id.select_batch, "field 'select_batch'", CircularTextView.class);
        target.llBatchProgress = Utils.findRequiredViewAsType(source, R.id.llBatchProgress, "field 'llBatchProgress'", LottieAnimationView.class);
        target.ll_NoInternet = Utils.findRequiredViewAsType(source, R.id.ll_NoInternet, "field 'll_NoInternet'", LinearLayout.class);
        target.ll_noBatchQuiz = Utils.findRequiredViewAsType(source, R.id.ll_noBatchQuiz, "field 'll_noBatchQuiz'", LinearLayout.class);
        target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tvRetry, "field 'tvRetry'", TextView.class);
        target.quizTabLayout = Utils.findRequiredViewAsType(source, R.id.quizTabLayout, "field 'quizTabLayout'", TabLayout.class);
        target.quizViewPager = Utils.findRequiredViewAsType(source, R.id.quizViewPager, "field 'quizViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        QuizNewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Detaching target first makes a second call fail fast with IllegalStateException.
        this.target = null;
        target.select_batch = null;
        target.llBatchProgress = null;
        target.ll_NoInternet = null;
        target.ll_noBatchQuiz = null;
        target.tvRetry = null;
        target.quizTabLayout = null;
        target.quizViewPager = null;
    }
}
