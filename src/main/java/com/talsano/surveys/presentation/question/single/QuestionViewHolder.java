/*
 * Holds one plain option row: the constructor themes the row once for the holder's life, and bind
 * fills it with a given answer each time the row is reused.
 */
package com.talsano.surveys.presentation.question.single;

import android.view.View;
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

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private RadioButton optionButton;
    private TextView optionText;

    public QuestionViewHolder(View itemView, ThemeColorScheme colorScheme, boolean isMultiSelect) {
        super(itemView);
        optionButton = itemView.findViewById(R.id.talsano_option_button);
        // The box drawable is fixed per holder by isMultiSelect, so the same holder can draw
        // either a multi-select or a single-select box.
        optionButton.setButtonDrawable(isMultiSelect
                ? new TalsanoCheckboxMultiDrawable(itemView.getContext(), colorScheme)
                : new TalsanoCheckboxSingleDrawable(itemView.getContext(), colorScheme));
        optionText = itemView.findViewById(R.id.talsano_option_text);
        // Text colour follows the selected state set in bind, and the root view must be a CardView
        // for the cast below.
        optionText.setTextColor(new SelectableTextColorStates(colorScheme));
        ((CardView) itemView).setCardBackgroundColor(colorScheme.backgroundSecondary);
    }

    public void bind(QuestionPointAnswer questionPointAnswer, boolean isSelected,
              View.OnClickListener clickListener) {
        optionText.setText(questionPointAnswer.possibleAnswer);
        // Selected state on the text and checked state on the button are set together, so a
        // recycled row shows only the current option's state.
        optionText.setSelected(isSelected);
        optionButton.setChecked(isSelected);
        itemView.setOnClickListener(clickListener);
    }

}
