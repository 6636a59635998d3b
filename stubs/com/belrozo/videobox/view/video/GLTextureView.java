package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's texture-backed GL view: queued events run at once; no GL thread, no drawing.
import android.content.Context;
import android.view.TextureView;
import java.util.ArrayList;
import java.util.List;

public class GLTextureView extends TextureView implements RenderView {
    public int renderMode = 1, renderRequests;
    public final List<Runnable> queued = new ArrayList<>();
    public GLTextureView(Context context) { super(context); }
    public void setRenderMode(int mode) { renderMode = mode; }
    @Override public void queueEvent(Runnable r) { queued.add(r); r.run(); }
    @Override public void requestRender() { renderRequests++; }
}
