/*
 * Holds an option row with a comment box: a selected row shows an input whose text is copied into
 * the bound answer's comment on every change. The constructor themes the row, the inner card and
 * the input once. bind attaches a fresh text watcher for each bound answer, so edits land on the
 * answer currently shown.
 */
package com.talsano.surveys.presentation.question.single;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.presentation.theming.SelectableTextColorStates;
import com.talsano.surveys.presentation.theming.TalsanoCheckboxMultiDrawable;
import com.talsano.surveys.presentation.theming.TalsanoCheckboxSingleDrawable;
import com.talsano.surveys.presentation.theming.TalsanoInputBackgroundDrawable;

public class QuestionWithCommentHolder extends RecyclerView.ViewHolder {

    private final RadioButton optionButton;
    private final TextView optionText;
    private final View button;
    private final EditText input;

    /**
     * The watcher for the answer currently bound, kept so that the next bind can detach it.
     */
    private TextWatcher textWatcher;

    public QuestionWithCommentHolder(final View itemView, ThemeColorScheme colorScheme,
                              boolean isMultiSelect) {
        super(itemView);
        optionButton = itemView.findViewById(R.id.talsano_option_button);
        optionText = itemView.findViewById(R.id.talsano_option_text);
        // Option clicks go to this inner card view rather than to the whole item.
        button = itemView.findViewById(R.id.talsano_item_view);
        input = itemView.findViewById(R.id.talsano_comment_input);

        optionButton.setButtonDrawable(isMultiSelect
                ? new TalsanoCheckboxMultiDrawable(itemView.getContext(), colorScheme)
                : new TalsanoCheckboxSingleDrawable(itemView.getContext(), colorScheme));
        optionText.setTextColor(new SelectableTextColorStates(colorScheme));
        input.setBackground(new TalsanoInputBackgroundDrawable(itemView.getContext(),
                colorScheme));
        input.setTextColor(colorScheme.textSecondary);
        ((CardView) itemView.findViewById(R.id.talsano_item_view))
                .setCardBackgroundColor(colorScheme.backgroundSecondary);
        ((CardView) itemView).setCardBackgroundColor(colorScheme.backgroundSecondary);
    }

    public void bind(final QuestionPointAnswer questionPointAnswer, boolean isSelected,
              View.OnClickListener listener) {
        optionText.setText(questionPointAnswer.possibleAnswer);
        optionText.setSelected(isSelected);
        optionButton.setChecked(isSelected);
        button.setOnClickListener(listener);
        // Detach the old watcher before setText, otherwise loading this answer's comment into a
        // recycled row would overwrite the comment of the answer bound before.
        input.removeTextChangedListener(textWatcher);
        input.setText(questionPointAnswer.comment);
        // The new watcher captures this questionPointAnswer and writes the full text into comment
        // after each edit, so setText above copies nothing back.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // empty
            }

            @Override
            public void afterTextChanged(Editable s) {
                questionPointAnswer.comment = s.toString();
            }
        };
        input.addTextChangedListener(textWatcher);

        // Only a selected option shows its comment input, and unselected rows use GONE so the
        // input takes no space.
        if (isSelected) {
            input.setVisibility(View.VISIBLE);
        } else {
            input.setVisibility(View.GONE);
        }
    }

}
