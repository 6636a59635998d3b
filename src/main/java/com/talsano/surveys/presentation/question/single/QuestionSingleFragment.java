/*
 * Shows one survey question as a list of choice rows and turns the single chosen row into an
 * answer. The question arrives as a parcelable argument from newInstance, and onViewCreated reads
 * it and fills the RecyclerView through a QuestionSingleAdapter. That adapter is built from the
 * options, shuffled or kept in order by QuestionOptionsShuffler, and from whatever colour scheme
 * applyColorScheme has stored by then. The host is expected to call validateAnswer before
 * getAnswer, because getAnswer reads the adapter's selection without a null check.
 */
package com.talsano.surveys.presentation.question.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.base.ContentFragment;
import com.talsano.surveys.presentation.question.QuestionOptionsShuffler;

import java.util.Collections;
import java.util.List;

public class QuestionSingleFragment extends ContentFragment {

    private static final String SURVEY_POINT = "SURVEY_POINT";

    private SurveyQuestionSurveyPoint surveyPoint;

    private RecyclerView options;
    private QuestionSingleAdapter adapter;
    private ThemeColorScheme colorScheme;

    public static QuestionSingleFragment newInstance(SurveyQuestionSurveyPoint questionSurveyPoint) {
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_POINT, questionSurveyPoint);
        QuestionSingleFragment fragment = new QuestionSingleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_singlechoice, container, false);
        options = view.findViewById(R.id.options);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, or no parcelable under the key, no adapter is created and the list
        // stays empty.
        if (getArguments() != null) {
            surveyPoint = getArguments().getParcelable(SURVEY_POINT);
        }

        if (surveyPoint != null) {
            adapter = new QuestionSingleAdapter(
                    QuestionOptionsShuffler.shuffleListIfNecessary(surveyPoint), colorScheme);
            options.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        // Drop the references to the destroyed view and its adapter, so validateAnswer and
        // getAnswer rely on the adapter set by the next onViewCreated.
        options = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    protected void applyColorScheme(ThemeColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    @Override
    public boolean validateAnswer() {
        // With nothing selected the user sees an error and the base class check is skipped.
        if (adapter.getSelectedItem() == null) {
            errorDisplayer.displayError(requireContext(),
                    getString(R.string.talsano_error_select_one_option));
            return false;
        }
        return super.validateAnswer();
    }

    @NonNull
    @Override
    public List<SurveyAnswer> getAnswer() {
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        surveyAnswer.questionAnswerId = adapter.getSelectedItem().id;
        // content is the selected option's comment field, the same field QuestionWithCommentHolder
        // writes on every text change.
        surveyAnswer.content = adapter.getSelectedItem().comment;
        return Collections.singletonList(surveyAnswer);
    }
}
