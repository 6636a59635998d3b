package com.belrozo.videobox.confapp.qa;

// Stand-in for the native meeting engine's Q&A callback sink: listeners the engine (or a test) notifies.
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomQAUI {
    public interface IZoomQAUIListener {
        void onUserRemoved(String jid);
        void onWebinarAttendeeRaisedHand(long nodeId);
        void onWebinarAttendeeLowerHand(long nodeId);
    }
    public static class SimpleZoomQAUIListener implements IZoomQAUIListener {
        @Override public void onUserRemoved(String jid) { }
        @Override public void onWebinarAttendeeRaisedHand(long nodeId) { }
        @Override public void onWebinarAttendeeLowerHand(long nodeId) { }
    }
    private static final ZoomQAUI INSTANCE = new ZoomQAUI();
    private final CopyOnWriteArrayList<IZoomQAUIListener> listeners = new CopyOnWriteArrayList<>();
    public static ZoomQAUI getInstance() { return INSTANCE; }
    public void addListener(IZoomQAUIListener l) { listeners.addIfAbsent(l); }
    public void removeListener(IZoomQAUIListener l) { listeners.remove(l); }
    public void userRemoved(String jid) { for (IZoomQAUIListener l : listeners) l.onUserRemoved(jid); }
    public void raisedHand(long nodeId) { for (IZoomQAUIListener l : listeners) l.onWebinarAttendeeRaisedHand(nodeId); }
}
