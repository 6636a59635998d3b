// Stand-in for CardSlider's CardSliderAdapter (com.github.islamkhsh), which no registry serves: a RecyclerView
// adapter whose cards are bound in bindVH.
package com.github.islamkhsh;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CardSliderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void bindVH(VH holder, int position);

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        bindVH(holder, position);
    }
}
