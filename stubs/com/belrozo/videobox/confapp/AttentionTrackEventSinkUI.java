package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's attention-tracking callback sink: listeners the engine (or a test) notifies.
import java.util.concurrent.CopyOnWriteArrayList;

public class AttentionTrackEventSinkUI {
    public interface IAttentionTrackEventSinkUIListener { void OnUserAttentionStatusChanged(int userId, boolean isNewGen); }
    public static class SimpleAttentionTrackEventSinkUIListener implements IAttentionTrackEventSinkUIListener {
        @Override public void OnUserAttentionStatusChanged(int userId, boolean isNewGen) { }
    }
    private static final AttentionTrackEventSinkUI INSTANCE = new AttentionTrackEventSinkUI();
    private final CopyOnWriteArrayList<IAttentionTrackEventSinkUIListener> listeners = new CopyOnWriteArrayList<>();
    public static AttentionTrackEventSinkUI getInstance() { return INSTANCE; }
    public void addListener(IAttentionTrackEventSinkUIListener l) { listeners.addIfAbsent(l); }
    public void removeListener(IAttentionTrackEventSinkUIListener l) { listeners.remove(l); }
    public void onUserAttentionStatusChanged(int userId, boolean isNewGen) { for (IAttentionTrackEventSinkUIListener l : listeners) l.OnUserAttentionStatusChanged(userId, isNewGen); }
}
