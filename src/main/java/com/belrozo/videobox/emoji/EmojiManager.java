/*
 * Holds the process-wide emoji helpers and a list of listeners for install progress. The parse
 * handler exists from the start, while the download and recent handlers are created on first
 * request. Install events go through the notify methods to every registered listener.
 */
package com.belrozo.videobox.emoji;

import java.util.concurrent.CopyOnWriteArrayList;
import com.belrozo.videobox.emoji.download.EmojiDownloadHandler;

/** The emoji package: its parser, downloader and recent list, and the listeners told how an install goes. */
public class EmojiManager {
    public interface Listener {
        void onEmojiInstallProgress(int percent);
        void onEmojiInstalled(boolean success);
    }
    private static final EmojiManager INSTANCE = new EmojiManager();
    private final EmojiParseHandler parseHandler = new EmojiParseHandler();
    private EmojiDownloadHandler downloadHandler;
    private RecentEmojiHandler recentHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EmojiManager getInstance() { return INSTANCE; }
    public EmojiParseHandler getEmojiParseHandler() { return parseHandler; }
    public EmojiParseHandler getEmojiHandler() { return parseHandler; }
    /**
     * Synchronized so that two threads asking at the same moment still share one handler;
     * getRecentEmojiHandler does the same.
     */
    public synchronized EmojiDownloadHandler getDownloadHandler() {
        if (downloadHandler == null) downloadHandler = new EmojiDownloadHandler();
        return downloadHandler;
    }
    public synchronized RecentEmojiHandler getRecentEmojiHandler() {
        if (recentHandler == null) recentHandler = new RecentEmojiHandler();
        return recentHandler;
    }
    /**
     * addIfAbsent keeps a listener registered once, so it is not called twice for one event.
     */
    public void addListener(Listener l) { listeners.addIfAbsent(l); }
    public void removeListener(Listener l) { listeners.remove(l); }
    public void notifyDownloadProgress(int percent) { for (Listener l : listeners) l.onEmojiInstallProgress(percent); }
    /**
     * The conference emoji set is rebuilt before listeners hear of success, so they already see
     * the new set; the copy-on-write list lets a listener remove itself while being notified.
     */
    public void notifyInstallSuccess() {
        parseHandler.initConfEmojiSet();
        for (Listener l : listeners) l.onEmojiInstalled(true);
    }
    public void notifyInstallFailed() { for (Listener l : listeners) l.onEmojiInstalled(false); }
}
