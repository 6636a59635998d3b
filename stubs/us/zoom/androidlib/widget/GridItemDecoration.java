package us.zoom.androidlib.widget;

// Stand-in for the meeting SDK's vendor UI library grid spacing decoration (us.zoom.androidlib): spans in dp.
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal, vertical;
    private final boolean showLastLine;
    private final int colorRes;

    GridItemDecoration(Builder b) {
        float d = b.context.getResources().getDisplayMetrics().density;
        horizontal = (int) (b.horizontalSpan * d); vertical = (int) (b.verticalSpan * d);
        showLastLine = b.showLastLine; colorRes = b.colorRes;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, horizontal, vertical);
    }

    public static class Builder {
        private final Context context;
        private float horizontalSpan, verticalSpan;
        private boolean showLastLine = true;
        private int colorRes;
        public Builder(Context context) { this.context = context; }
        public Builder setColorResource(int res) { colorRes = res; return this; }
        public Builder setHorizontalSpan(float dp) { horizontalSpan = dp; return this; }
        public Builder setVerticalSpan(float dp) { verticalSpan = dp; return this; }
        public Builder setShowLastLine(boolean show) { showLastLine = show; return this; }
        public GridItemDecoration build() { return new GridItemDecoration(this); }
    }
}
