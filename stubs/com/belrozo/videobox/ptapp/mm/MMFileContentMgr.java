package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat file store: files by web id and by (session, message, index).
import java.util.HashMap;
import java.util.Map;

public class MMFileContentMgr {
    public final Map<String, ZoomFile> byWebId = new HashMap<>();
    public final Map<String, ZoomFile> byMessage = new HashMap<>();
    public static String key(String sessionId, String messageId, long fileIndex) { return sessionId + "/" + messageId + "/" + fileIndex; }
    public ZoomFile getFileWithWebFileID(String webFileId) { return webFileId == null ? null : byWebId.get(webFileId); }
    public ZoomFile getFileWithMsgIDAndFileIndex(String sessionId, String messageId, long fileIndex) { return byMessage.get(key(sessionId, messageId, fileIndex)); }
}
