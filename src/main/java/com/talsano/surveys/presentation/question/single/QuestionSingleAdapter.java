/*
 * Lists a question's options and keeps a single selection, held as a reference to the chosen
 * option object. Options that take a comment get their own row layout and holder type. A tap
 * stores the option and rebinds every row, so the old row loses its selected look and the new one
 * gains it. The question screen reads the choice through getSelectedItem.
 */
package com.talsano.surveys.presentation.question.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsano.surveys.R;
import com.talsano.surveys.entities.QuestionPointAnswer;
import com.talsano.surveys.entities.ThemeColorScheme;

import java.util.List;

/** Options of a single-choice question; tapping one selects it and unselects the others. */
public class QuestionSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PLAIN = 0;
    private static final int WITH_COMMENT = 1;

    private final List<QuestionPointAnswer> items;
    private final ThemeColorScheme colorScheme;
    /**
     * Null until the first tap; compared by identity, so it must be one of the objects in items.
     */
    private QuestionPointAnswer selectedItem;

    QuestionSingleAdapter(List<QuestionPointAnswer> items, ThemeColorScheme colorScheme) {
        this.items = items;
        this.colorScheme = colorScheme;
    }

    QuestionPointAnswer getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the option's comment flag, so onCreateViewHolder inflates the
        // matching layout.
        return items.get(position).addingComment ? WITH_COMMENT : PLAIN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == WITH_COMMENT) {
            View view = inflater.inflate(R.layout.talsano_item_option_comment, parent, false);
            return new QuestionWithCommentHolder(view, colorScheme, false);
        }
        View view = inflater.inflate(R.layout.talsano_item_option, parent, false);
        return new QuestionViewHolder(view, colorScheme, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final QuestionPointAnswer item = items.get(position);
        // Identity comparison: an equal but distinct option object would not count as selected.
        boolean selected = item == selectedItem;
        View.OnClickListener listener = v -> {
            selectedItem = item;
            // Rebinds all rows because the previously selected row's position is not tracked.
            notifyDataSetChanged();
        };
        // Holders are told apart by class, which matches the view type chosen in getItemViewType.
        if (holder instanceof QuestionWithCommentHolder) {
            ((QuestionWithCommentHolder) holder).bind(item, selected, listener);
        } else {
            ((QuestionViewHolder) holder).bind(item, selected, listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
