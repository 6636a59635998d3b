/*
 * Looks up eight views of a QuizActivity by id and writes them into its fields: the options
 * container, an answer field, a no-internet layout, finish text, a WebView and a MathView for the
 * question, and the next and previous controls. Unbind sets every one of them back to null, and
 * one binding supports only one unbind.
 */
package com.talnenia.connect.views.quiz;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

import katex.hourglass.in.mathlib.MathView;

public final class QuizActivity_ViewBinding implements Unbinder {
    private QuizActivity target;

    public QuizActivity_ViewBinding(QuizActivity target) {
        // Searches from the window's decor view, which requires the activity's content view to be
        // in place already.
        this(target, target.getWindow().getDecorView());
    }

    public QuizActivity_ViewBinding(QuizActivity target, View source) {
        this.target = target;
        // A missing id or a mismatched type makes this throw IllegalStateException naming the
        // field; fields assigned before the failing lookup stay set.
        target.llOptionsLayout = Utils.findRequiredViewAsType(source, R.id.llOptionsLayout, "field 'llOptionsLayout'", LinearLayout.class);
        target.user_answer = Utils.findRequiredViewAsType(source, R.id.user_answer, "field 'user_answer'", EditText.class);
        target.llNoInternet = Utils.findRequiredViewAsType(source, R.id.llNoInternet, "field 'llNoInternet'", LinearLayout.class);
        target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tvFinish, "field 'tvFinish'", TextView.class);
        target.wbQuestion = Utils.findRequiredViewAsType(source, R.id.wbQuestion, "field 'wbQuestion'", WebView.class);
        target.wbMathQue = Utils.findRequiredViewAsType(source, R.id.wbMathQue, "field 'wbMathQue'", MathView.class);
        target.que_next = Utils.findRequiredViewAsType(source, R.id.que_next, "field 'que_next'", RelativeLayout.class);
        target.que_prev = Utils.findRequiredViewAsType(source, R.id.que_prev, "field 'que_prev'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        QuizActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.llOptionsLayout = null;
        target.user_answer = null;
        target.llNoInternet = null;
        target.tvFinish = null;
        target.wbQuestion = null;
        target.wbMathQue = null;
        target.que_next = null;
        target.que_prev = null;
    }
}
