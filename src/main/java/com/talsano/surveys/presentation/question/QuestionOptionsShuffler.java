package com.talsano.surveys.presentation.question;

import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Gives a question's options in a random order when the question asks for it. */
public class QuestionOptionsShuffler {
    public static List<QuestionPointAnswer> shuffleListIfNecessary(SurveyQuestionSurveyPoint point) {
        if (!point.randomizeOptions) {
            return point.answers;
        }
        List<QuestionPointAnswer> shuffled = new ArrayList<>(point.answers);
        Collections.shuffle(shuffled);
        return shuffled;
    }
}
