package com.belrozo.videobox.confapp.meeting.scene;

// Stand-in for the GL renderer layer's render unit: its area and the images placed on it by layer; no GL.
import android.graphics.Bitmap;
import android.graphics.Rect;
import java.util.HashMap;
import java.util.Map;

public class ZmBaseRenderUnit {
    protected ZmRenderUnitArea mRenderUnitArea = new ZmRenderUnitArea(0, 0, 0, 0);
    public final Map<Integer, Bitmap> images = new HashMap<>();
    public final Map<Integer, Rect> imageRects = new HashMap<>();
    public ZmRenderUnitArea getRenderUnitArea() { return mRenderUnitArea; }
    public void updateRenderInfo(ZmRenderUnitArea area) { mRenderUnitArea = area; }
    /** Places the image at the layer; returns a non-zero handle, 0 when nothing was placed. */
    public long addRenderImage(Bitmap bitmap, Rect rect, int layer) {
        if (bitmap == null || rect == null || rect.isEmpty()) return 0;
        images.put(layer, bitmap); imageRects.put(layer, rect);
        return layer + 1L;
    }
    public boolean removeRenderImage(int layer) { imageRects.remove(layer); return images.remove(layer) != null; }
}
