package us.zoom.internal;

// Stand-in for the meeting SDK's native video render unit: keeps what is set on it (user, camera, name, flags,
// rectangle); no GL.
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.sdk.RenderUnit;

public class SdkVideoUnit implements RenderUnit {
    private static int initialized;
    private static long nextId = 1;
    private final boolean preview;
    private final long rendererInfo = nextId++;
    private RendererUnitInfo info;
    public String unitName, camera;
    public long user = -1;
    public int videoType = -1, backgroundColor, glHeight, glWidth;
    public boolean active, created, destroyed, userNameVisible, borderVisible, showAudioOff, onHold, stopped;

    public SdkVideoUnit(boolean preview, RendererUnitInfo info) { this.preview = preview; this.info = info; }
    public static void initialize() { initialized++; }
    public static int getInitializeCount() { return initialized; }

    public RendererUnitInfo getUnitInfo() { return info; }
    public long getRendererInfo() { return rendererInfo; }
    public void setUnitName(String n) { unitName = n; }
    public void setUserNameVisible(boolean visible, boolean alwaysShow) { userNameVisible = visible; }
    public void setBorderVisible(boolean v) { borderVisible = v; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public void setShowAudioOff(boolean v) { showAudioOff = v; }
    public void onCreate() { created = true; }
    public void onDestroy() { destroyed = true; }
    public void stopVideo() { stopped = true; user = -1; }
    public void clearRenderer() { }
    public void setCamera(String camId) { camera = camId; }
    public void updateUnitInfo(int viewportHeight, int viewportWidth, RendererUnitInfo info) { this.info = info; }
    public void setUser(long userId) { user = userId; stopped = false; }
    public void setVideoType(int type) { videoType = type; }
    public boolean isActive() { return active; }
    public void setActive(boolean a) { active = a; }
    public boolean isPreview() { return preview; }
    public void onIdle() { }
    public int getHeight() { return info == null ? 0 : info.height; }
    public void reset() { user = -1; videoType = -1; }
    public void setOnHold(boolean h) { onHold = h; }
    @Override
    public void onGLViewSizeChanged(int height, int width) { glHeight = height; glWidth = width; }
}
