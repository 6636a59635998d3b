// Stand-in for SliderView (com.smarteist.autoimageslider, image slider), which no registry serves: a ViewPager
// showing one slide per adapter position, each created and bound by the SliderViewAdapter. No auto-cycling.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The library's SliderView is a FrameLayout wrapping its own pager and page indicator; this stub
 * is the ViewPager itself and draws no indicator.
 */
public class SliderView extends ViewPager {

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<? extends SliderViewAdapter.ViewHolder> adapter) {
        setAdapter(new Pages<>(adapter));
    }

    private static final class Pages<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {
        private final SliderViewAdapter<VH> slides;

        Pages(SliderViewAdapter<VH> slides) {
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            VH holder = slides.onCreateViewHolder(container);
            slides.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder.itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
