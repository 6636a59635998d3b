/*
 * Walks through a survey's question points in order, with position as the index of the point on
 * screen. Answers come from the submit button on content screens or from onSubmit on screens that
 * answer themselves. Each answer goes to the current DisplayEngine, and then the next point is
 * shown. Past the last point the activity finishes, and being destroyed while finishing tells the
 * engine the survey is closed. Across recreation the position is saved and the fragment manager
 * restores the question screen, so only the title and button need to be redone.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.talsano.surveys.R;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.presentation.question.single.QuestionSingleFragment;
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleFragment;

import java.util.Collections;
import java.util.List;

/**
 * Shows the question points of a survey one after another. Content questions are answered with
 * the submit button; submit questions (the smiley scale) answer with a tap.
 */
public class SurveyActivity extends AppCompatActivity implements SubmitFragment.SubmitListener {
    static final String SURVEY = "talsano_survey";

    private Survey survey;
    /**
     * Starts at -1 so the first showNext moves to point 0.
     */
    private int position = -1;
    private TextView title;
    private View submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talsano_activity_survey);
        // The survey arrives as JSON from DisplayEngine.showSurvey and is parsed again on every
        // creation, including after recreation.
        survey = new Gson().fromJson(getIntent().getStringExtra(SURVEY), Survey.class);
        title = findViewById(R.id.talsano_question_title);
        submit = findViewById(R.id.talsano_submit);
        // The button is visible only when the current screen is a ContentFragment, which is what
        // makes this cast hold.
        submit.setOnClickListener(v -> {
            ContentFragment fragment = (ContentFragment) currentFragment();
            if (fragment.validateAnswer()) {
                answered(fragment.getAnswer());
            }
        });
        // After recreation the fragment manager has already restored the question screen, so
        // calling showNext here would skip a point.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            showControls();
        } else {
            showNext();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onSubmit(SurveyAnswer surveyAnswer) {
        answered(Collections.singletonList(surveyAnswer));
    }

    @Override
    protected void onDestroy() {
        // Only a real finish clears the engine's flag; destruction for a configuration change
        // leaves it set.
        if (isFinishing() && DisplayEngine.current != null) {
            DisplayEngine.current.surveyClosed();
        }
        super.onDestroy();
    }

    private void answered(List<SurveyAnswer> answers) {
        if (DisplayEngine.current != null) {
            // Uses the point at the current position, so this must run before showNext advances
            // it.
            DisplayEngine.current.sendAnswers(survey, survey.points.get(position), answers);
        }
        showNext();
    }

    private void showNext() {
        position++;
        // A survey with no points finishes at once. Otherwise the activity finishes after the last
        // point, e.g. with 3 points, once position reaches 3.
        if (survey.points == null || position >= survey.points.size()) {
            finish();
            return;
        }
        SurveyQuestionSurveyPoint point = survey.points.get(position);
        // Any type other than smiley_scale, including null, is shown as a single-choice question.
        Fragment fragment = "smiley_scale".equals(point.type)
                ? SmileyScaleFragment.newInstance(point)
                : QuestionSingleFragment.newInstance(point);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.talsano_survey_content, fragment)
                .commitNow();
        showControls();
    }

    private void showControls() {
        title.setText(survey.points.get(position).content);
        submit.setVisibility(currentFragment() instanceof ContentFragment ? View.VISIBLE : View.GONE);
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.talsano_survey_content);
    }
}
