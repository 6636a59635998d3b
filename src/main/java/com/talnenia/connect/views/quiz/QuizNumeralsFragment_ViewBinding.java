/*
 * Binds a QuizNumeralsFragment's MathView wbMathQue and WebView question_html by id from its root
 * view, and unbind sets both to null once; a second unbind throws IllegalStateException.
 */
package com.talnenia.connect.views.quiz;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

import katex.hourglass.in.mathlib.MathView;

public final class QuizNumeralsFragment_ViewBinding implements Unbinder {
    private QuizNumeralsFragment target;

    public QuizNumeralsFragment_ViewBinding(QuizNumeralsFragment target, View source) {
        this.target = target;
        // Throws IllegalStateException naming the field if either id is absent or its view has
        // another type.
        target.wbMathQue = Utils.findRequiredViewAsType(source, R.id.wbMathQue, "field 'wbMathQue'", MathView.class);
        target.question_html = Utils.findRequiredViewAsType(source, R.id.question_html, "field 'question_html'", WebView.class);
    }

    @Override
    public void unbind() {
        QuizNumeralsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.wbMathQue = null;
        target.question_html = null;
    }
}
