// Stand-in for CircularLayout (me.panpf.swsv, spider web score view), which no registry serves: a ViewGroup
// that places its children evenly on a circle, the first at the top and the rest clockwise, each centred on its
// point (the spokes of a SpiderWebScoreView of the same size).
package me.panpf.swsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircularLayout extends ViewGroup {

    public CircularLayout(Context context) {
        super(context);
    }

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (n == 0) return;
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        int maxChild = 0;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // the circle keeps the children inside the layout
        float radius = Math.max(0f, Math.min(cx, cy) - maxChild / 2f);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            int x = Math.round(cx + (float) (radius * Math.cos(a)) - child.getMeasuredWidth() / 2f);
            int y = Math.round(cy + (float) (radius * Math.sin(a)) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
