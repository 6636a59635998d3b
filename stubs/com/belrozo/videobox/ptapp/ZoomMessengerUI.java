package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's messenger callback sink: listeners, and the download-progress callback the
// engine (or a test) fires.
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomMessengerUI {
    public interface IZoomMessengerUIListener {
        void Indicate_DownloadFileByUrlIml(String url, int percent);
    }
    public static class SimpleZoomMessengerUIListener implements IZoomMessengerUIListener {
        @Override
        public void Indicate_DownloadFileByUrlIml(String url, int percent) { }
    }
    private static final ZoomMessengerUI INSTANCE = new ZoomMessengerUI();
    private final CopyOnWriteArrayList<IZoomMessengerUIListener> listeners = new CopyOnWriteArrayList<>();
    public static ZoomMessengerUI getInstance() { return INSTANCE; }
    public void addListener(IZoomMessengerUIListener l) { listeners.addIfAbsent(l); }
    public void removeListener(IZoomMessengerUIListener l) { listeners.remove(l); }
    public void indicateDownloadFileByUrl(String url, int percent) { for (IZoomMessengerUIListener l : listeners) l.Indicate_DownloadFileByUrlIml(url, percent); }
}
