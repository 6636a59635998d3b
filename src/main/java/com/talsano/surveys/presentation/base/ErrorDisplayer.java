package com.talsano.surveys.presentation.base;

import android.content.Context;
import android.widget.Toast;

/** Shows a validation error of a question screen to the user. */
public class ErrorDisplayer {
    public void displayError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
