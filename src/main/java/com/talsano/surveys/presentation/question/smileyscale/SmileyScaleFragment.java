/*
 * Shows a question as a row of up to five smiley faces and submits the answer behind the tapped
 * face at once. onActivityCreated reads the question from the arguments and maps each answer to a
 * face label. It then hides the two extreme faces for a three-answer scale, fills the left and
 * right captions from the settings, and wires the taps. Each tap looks up its face's label in the
 * map and passes only that answer's id to submitListener.
 */
package com.talsano.surveys.presentation.question.smileyscale;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.DebouncingOnClickListener;
import com.talsano.surveys.presentation.base.SubmitFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyScaleFragment extends SubmitFragment {

    private final static String SURVEY_POINT = "SURVEY_POINT";

    private ImageView extremelyUnsatisfiedFace;
    private ImageView unsatisfiedFace;
    private ImageView neutralFace;
    private ImageView happyFace;
    private ImageView extremelyHappyFace;

    /**
     * Keyed by face label: the possibleAnswer text, or, for a label in another language, the
     * face at the answer's place on the scale.
     */
    private Map<String, QuestionPointAnswer> questionPointAnswerMap;

    private TextView scoreLeftDescription;
    private TextView scoreRightDescription;

    public static SmileyScaleFragment newInstance(SurveyQuestionSurveyPoint questionSurveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, questionSurveyPoint);
        SmileyScaleFragment fragment = new SmileyScaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_smiley, container, false);

        extremelyUnsatisfiedFace = view.findViewById(R.id.talsano_smile_extremely_unsatisfied);
        unsatisfiedFace = view.findViewById(R.id.talsano_smile_unsatisfied);
        neutralFace = view.findViewById(R.id.talsano_smile_neutral);
        happyFace = view.findViewById(R.id.talsano_smile_happy);
        extremelyHappyFace = view.findViewById(R.id.talsano_smile_extremely_happy);

        scoreLeftDescription = view.findViewById(R.id.talsano_smiley_left_text);
        scoreRightDescription = view.findViewById(R.id.talsano_smiley_right_text);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments there is no map and no click listeners, so the faces do nothing.
        if (getArguments() == null) {
            return;
        }

        SurveyQuestionSurveyPoint questionSurveyPoint = getArguments().getParcelable(SURVEY_POINT);
        if (questionSurveyPoint != null) {
            questionPointAnswerMap = convertAnswersToMap(questionSurveyPoint.answers);
            hideRatingsWhenDoesntHaveExtremelyOnes(questionPointAnswerMap.size());

            // Without settings, the captions keep whatever text they already have.
            if (questionSurveyPoint.settings != null) {
                scoreLeftDescription.setText(questionSurveyPoint.settings.leftText);
                scoreRightDescription.setText(questionSurveyPoint.settings.rightText);
            }

            setOnClickListeners();
        }
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        // Uses the view and both captions, so it needs the views from onCreateView to exist.
        getView().setBackgroundColor(colorScheme.backgroundSecondary);
        scoreLeftDescription.setTextColor(colorScheme.textPrimary);
        scoreRightDescription.setTextColor(colorScheme.textPrimary);
    }

    private Map<String, QuestionPointAnswer> convertAnswersToMap(List<QuestionPointAnswer> questionPointAnswers) {
        final Map<String, QuestionPointAnswer> result = new HashMap<>(questionPointAnswers.size());
        List<String> faces = Arrays.asList("Extremely unsatisfied", "Unsatisfied", "Neutral", "Happy", "Extremely happy");
        // A three-answer scale starts at the second face, so its answers line up with Unsatisfied,
        // Neutral and Happy; any other size starts at the first face.
        int firstFace = questionPointAnswers.size() == 3 ? 1 : 0;
        for (int i = 0; i < questionPointAnswers.size(); i++) {
            QuestionPointAnswer questionPointAnswer = questionPointAnswers.get(i);
            String label = questionPointAnswer.possibleAnswer;
            // A label that already matches a face name is kept wherever it sits, and any other
            // label takes the face at its position. For example, with three answers labelled in
            // another language, index 0 becomes faces[1] Unsatisfied and index 2 becomes faces[3]
            // Happy. Positions past the fifth face keep their own text, which no face looks up.
            if (!faces.contains(label) && firstFace + i < faces.size()) {
                label = faces.get(firstFace + i);
            }
            // A later answer with the same key replaces the earlier one: on a five-answer scale, a
            // first answer labelled Neutral and an unmatched third answer both land on Neutral.
            result.put(label, questionPointAnswer);
        }
        return result;
    }

    private void hideRatingsWhenDoesntHaveExtremelyOnes(int answersNumber) {
        // Only exactly three answers hide faces. With four answers all five faces stay visible,
        // and the fifth face maps to nothing unless an answer carries its label.
        if (answersNumber == 3) {
            extremelyUnsatisfiedFace.setVisibility(View.GONE);
            extremelyHappyFace.setVisibility(View.GONE);
        }
    }

    private void setOnClickListeners() {
        // Keys match the possibleAnswer texts of the smiley scale answers
        final List<Pair<ImageView, String>> smileysAndTypes = Arrays.asList(
                Pair.create(extremelyUnsatisfiedFace, "Extremely unsatisfied"),
                Pair.create(unsatisfiedFace, "Unsatisfied"),
                Pair.create(neutralFace, "Neutral"),
                Pair.create(happyFace, "Happy"),
                Pair.create(extremelyHappyFace, "Extremely happy")
        );
        for (int i = 0; i < smileysAndTypes.size(); i++) {
            final ImageView smileyView = smileysAndTypes.get(i).first;
            final String smileyScaleType = smileysAndTypes.get(i).second;
            smileyView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    // A visible face whose label is not a key in the map has no answer, so a tap
                    // on it submits nothing.
                    QuestionPointAnswer answer = questionPointAnswerMap.get(smileyScaleType);
                    if (answer != null) {
                        onSmileyClicked(answer);
                    }
                }
            });
        }
    }

    private void onSmileyClicked(QuestionPointAnswer questionPointAnswer) {
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        surveyAnswer.questionAnswerId = questionPointAnswer.id;
        // Only the answer id is set, so content keeps its default, and the single answer goes
        // straight to submitListener.
        submitListener.onSubmit(surveyAnswer);
    }
}
