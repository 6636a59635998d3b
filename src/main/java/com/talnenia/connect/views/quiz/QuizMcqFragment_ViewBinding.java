/*
 * Fills a QuizMcqFragment's fields with views found by id in its root view and empties them on
 * unbind. The layout must hold ten views: four option WebViews, four option MathViews, and one
 * WebView and one MathView for the question.
 */
package com.talnenia.connect.views.quiz;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

import katex.hourglass.in.mathlib.MathView;

public final class QuizMcqFragment_ViewBinding implements Unbinder {
    private QuizMcqFragment target;

    public QuizMcqFragment_ViewBinding(QuizMcqFragment target, View source) {
        // Lookups run in this order and stop at the first id that is missing or of the wrong type,
        // throwing IllegalStateException whose message names the field.
        this.target = target;
        target.wbOptOne = Utils.findRequiredViewAsType(source, R.id.wbOptOne, "field 'wbOptOne'", WebView.class);
        target.wbOptTwo = Utils.findRequiredViewAsType(source, R.id.wbOptTwo, "field 'wbOptTwo'", WebView.class);
        target.wbOptThree = Utils.findRequiredViewAsType(source, R.id.wbOptThree, "field 'wbOptThree'", WebView.class);
        target.wbOptFour = Utils.findRequiredViewAsType(source, R.id.wbOptFour, "field 'wbOptFour'", WebView.class);
        target.wbQuestion = Utils.findRequiredViewAsType(source, R.id.wbQuestion, "field 'wbQuestion'", WebView.class);
        target.wbMathQue = Utils.findRequiredViewAsType(source, R.id.wbMathQue, "field 'wbMathQue'", MathView.class);
        target.wbMathOpt1 = Utils.findRequiredViewAsType(source, R.id.wbMathOpt1, "field 'wbMathOpt1'", MathView.class);
        target.wbMathOpt2 = Utils.findRequiredViewAsType(source, R.id.wbMathOpt2, "field 'wbMathOpt2'", MathView.class);
        target.wbMathOpt3 = Utils.findRequiredViewAsType(source, R.id.wbMathOpt3, "field 'wbMathOpt3'", MathView.class);
        target.wbMathOpt4 = Utils.findRequiredViewAsType(source, R.id.wbMathOpt4, "field 'wbMathOpt4'", MathView.class);
    }

    @Override
    public void unbind() {
        QuizMcqFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Because target is nulled before the fields, a repeated unbind finds null and throws
        // instead of running twice.
        this.target = null;
        target.wbOptOne = null;
        target.wbOptTwo = null;
        target.wbOptThree = null;
        target.wbOptFour = null;
        target.wbQuestion = null;
        target.wbMathQue = null;
        target.wbMathOpt1 = null;
        target.wbMathOpt2 = null;
        target.wbMathOpt3 = null;
        target.wbMathOpt4 = null;
    }
}
