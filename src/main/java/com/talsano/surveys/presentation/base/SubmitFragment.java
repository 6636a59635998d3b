/*
 * Base of question screens that report one answer the moment it is chosen, instead of waiting for
 * a submit button. They report through the SubmitListener of the activity that hosts them. The
 * listener is picked up when the fragment is attached, and theme colours are applied once its view
 * exists.
 */
package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;

/** A question screen that submits its answer itself, to the screen that hosts it. */
public abstract class SubmitFragment extends Fragment {

    public interface SubmitListener {
        void onSubmit(SurveyAnswer surveyAnswer);
    }

    protected SubmitListener submitListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the listener is used; otherwise submitListener stays null.
        if (context instanceof SubmitListener) {
            submitListener = (SubmitListener) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyColorScheme(new ThemeColorScheme(requireContext()));
    }

    protected abstract void applyColorScheme(ThemeColorScheme colorScheme);
}
