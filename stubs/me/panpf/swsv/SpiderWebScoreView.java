// Stand-in for SpiderWebScoreView (me.panpf.swsv, spider web score view), which no registry serves: draws a web
// of concentric polygons with one spoke per score and fills the polygon whose corner on each spoke sits at
// score / maxScore of its length.
package me.panpf.swsv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SpiderWebScoreView extends View {
    /**
     * The web always has four rings and fixed colours, and attrs reach only View; the library
     * reads its ring count and colours from XML attributes.
     */
    private static final int LAYERS = 4;
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scoreLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxScore = 1f;
    private float[] scores = new float[0];

    public SpiderWebScoreView(Context context) {
        this(context, null);
    }

    public SpiderWebScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.parseColor("#BDBDBD"));
        webPaint.setStrokeWidth(2f);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setColor(Color.parseColor("#664285F4"));
        scoreLinePaint.setStyle(Paint.Style.STROKE);
        scoreLinePaint.setColor(Color.parseColor("#4285F4"));
        scoreLinePaint.setStrokeWidth(3f);
    }

    public void setScores(float maxScore, float[] scores) {
        this.maxScore = maxScore;
        this.scores = scores == null ? new float[0] : scores.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = scores.length;
        if (n < 3 || maxScore <= 0f) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        if (radius <= 0f) return;
        for (int layer = 1; layer <= LAYERS; layer++) {
            canvas.drawPath(polygon(cx, cy, radius * layer / LAYERS, null), webPaint);
        }
        for (int i = 0; i < n; i++) {
            double a = angle(i, n);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), webPaint);
        }
        Path score = polygon(cx, cy, radius, scores);
        canvas.drawPath(score, scorePaint);
        canvas.drawPath(score, scoreLinePaint);
    }

    // the first spoke points up, the others follow clockwise
    private static double angle(int i, int n) {
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    private Path polygon(float cx, float cy, float radius, float[] values) {
        int n = scores.length;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float r = radius;
            if (values != null) r = radius * Math.max(0f, Math.min(1f, values[i] / maxScore));
            float x = cx + (float) (r * Math.cos(angle(i, n)));
            float y = cy + (float) (r * Math.sin(angle(i, n)));
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
