/*
 * Base of question screens that hand their answer to the hosting survey screen only when asked.
 * The host's submit button calls validateAnswer and, only if that returns true, getAnswer. Colours
 * are applied once the view exists, from a scheme built from the fragment's context.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;

import java.util.List;

/**
 * A question screen whose answer the survey screen collects with its submit button: it asks
 * validateAnswer() first, then getAnswer().
 */
public abstract class ContentFragment extends Fragment {

    protected final ErrorDisplayer errorDisplayer = new ErrorDisplayer();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyColorScheme(new ThemeColorScheme(requireContext()));
    }

    protected abstract void applyColorScheme(ThemeColorScheme colorScheme);

    /**
     * Defaults to accepting any answer. Subclasses override it to block submission, for example
     * after showing an error through errorDisplayer.
     */
    public boolean validateAnswer() {
        return true;
    }

    @NonNull
    public abstract List<SurveyAnswer> getAnswer();
}
