// Stand-in for CardSlider's CardSliderViewPager (com.github.islamkhsh), which no registry serves: a horizontal
// RecyclerView that snaps to one card at a time, so its adapter's cards page like a ViewPager's.
package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardSliderViewPager extends RecyclerView {

    public CardSliderViewPager(Context context) {
        this(context, null);
    }

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
