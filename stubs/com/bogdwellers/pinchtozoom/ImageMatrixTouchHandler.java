// Stand-in for ImageMatrixTouchHandler (com.bogdwellers.pinchtozoom), which no registry serves: the touch
// listener of an ImageView that zooms with two fingers (about the pinch centre, 1x to 8x of the start) and
// pans with one, by changing the view's image matrix.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private static final float MAX_ZOOM = 8f;
    private final ScaleGestureDetector scaleDetector;
    private ImageView view;
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private int activePointer = MotionEvent.INVALID_POINTER_ID;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                Matrix m = new Matrix(view.getImageMatrix());
                m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                view.setImageMatrix(m);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) return false;
        view = (ImageView) v;
        if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix start = new Matrix(view.getImageMatrix());
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setImageMatrix(start);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                track(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // the lifted finger hands the pan on to another one
                int up = event.getActionIndex();
                if (event.getPointerId(up) == activePointer) track(event, up == 0 ? 1 : 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointer);
                if (index < 0) break;
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    Matrix m = new Matrix(view.getImageMatrix());
                    m.postTranslate(x - lastX, y - lastY);
                    view.setImageMatrix(m);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointer = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    private void track(MotionEvent event, int index) {
        activePointer = event.getPointerId(index);
        lastX = event.getX(index);
        lastY = event.getY(index);
    }
}
