package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's video session (JNI): camera list, my-video state, selected user and the
// render units it creates (SDK units, kept in a list). No camera, no rendering.
import com.belrozo.videobox.sdk.RenderUnit;
import java.util.ArrayList;
import java.util.List;
import us.zoom.internal.SdkVideoUnit;

public class VideoSessionMgr {
    public final List<MediaDevice> cameras = new ArrayList<>();
    public final List<RenderUnit> units = new ArrayList<>();
    public String defaultDevice;
    public boolean videoStarted, previewing, manualMode, kubiOn;
    public int mcVideoAction, startCount, stopCount;
    public long selectedUser;
    public boolean startMyVideoResult = true;
    public final List<Integer> aspectModes = new ArrayList<>();

    public List<MediaDevice> getCamList() { return cameras; }
    public int getNumberOfCameras() { return cameras.size(); }
    public String getDefaultDevice() { return defaultDevice; }
    public int getMcVideoAction() { return mcVideoAction; }
    public long getSelectedUser() { return selectedUser; }
    public boolean isManualMode() { return manualMode; }
    public boolean isPreviewing() { return previewing; }
    public boolean isVideoStarted() { return videoStarted; }
    public boolean startMyVideo(long userId) { startCount++; if (startMyVideoResult) videoStarted = true; return startMyVideoResult; }
    public boolean stopMyVideo(long userId) { stopCount++; videoStarted = false; return true; }
    public void onMyVideoStarted() { videoStarted = true; }
    public void turnKubiDeviceOnOFF(boolean on) { kubiOn = on; }
    public void setAspectMode(long rendererInfo, int mode) { aspectModes.add(mode); }
    public RenderUnit createVideoUnit(boolean isPreview, int viewportHeight, int viewportWidth, RendererUnitInfo info, int sessionId) {
        SdkVideoUnit unit = new SdkVideoUnit(isPreview, info);
        units.add(unit);
        return unit;
    }
    public boolean destroyVideoUnit(RenderUnit unit) { return units.remove(unit); }
}
