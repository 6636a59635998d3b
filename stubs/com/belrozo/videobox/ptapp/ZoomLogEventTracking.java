package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's chat log tracking: counts the tracked deletions.
public final class ZoomLogEventTracking {
    private static int deleteMessageCount;
    private ZoomLogEventTracking() { }
    public static void eventTrackDeleteMessage(boolean deleteForAll, String type, String extension) { deleteMessageCount++; lastDeleted = type + ":" + extension; }
    public static String lastDeleted;
    public static int getDeleteMessageCount() { return deleteMessageCount; }
}
