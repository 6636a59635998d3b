package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's small thumbnail view: keeps who it runs for and whether it runs; no GL.
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import us.zoom.androidlib.app.ZMActivity;

public class ThumbnailRenderView extends View {
    public interface EventListener { void onThumbnailClick(); }
    private EventListener listener;
    public boolean showShare, running, initialized;
    public VideoRenderer.Type rendererType;
    private int confInstType;
    private long userId;
    public int lastViewType;

    public ThumbnailRenderView(Context context) { this(context, null); }
    public ThumbnailRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> { if (listener != null) listener.onThumbnailClick(); });
    }
    public void setEventListener(EventListener l) { listener = l; }
    public void setShowShare(boolean show) { showShare = show; }
    public void init(ZMActivity activity, VideoRenderer.Type type, boolean a, boolean b) { rendererType = type; initialized = true; }
    public void release() { running = false; initialized = false; }
    public void startRunning(int confInstType, long userId) { this.confInstType = confInstType; this.userId = userId; running = true; }
    public void stopRunning() { running = false; }
    public void updateRenderInfo(boolean force, int viewType, long userId) { lastViewType = viewType; this.userId = userId; }
    public int getConfInstType() { return confInstType; }
    public long getUserId() { return userId; }
}
