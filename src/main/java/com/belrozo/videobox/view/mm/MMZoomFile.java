package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomFile;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import java.io.File;

/** A chat file as the chat screens use it, read from the engine's file record or from the message. */
public class MMZoomFile {
    private String webId, fileName, localPath, ownerJid, ownerName;
    private long fileSize;
    private int fileType, fileTransferState;

    public static MMZoomFile initWithZoomFile(ZoomFile zoomFile, MMFileContentMgr mgr) {
        if (zoomFile == null) return null;
        MMZoomFile f = new MMZoomFile();
        f.webId = zoomFile.getWebFileID(); f.fileName = zoomFile.getFileName(); f.localPath = zoomFile.getLocalPath();
        f.ownerJid = zoomFile.getOwnerJid(); f.ownerName = zoomFile.getOwnerName(); f.fileSize = zoomFile.getFileSize();
        f.fileType = zoomFile.getFileType(); f.fileTransferState = zoomFile.getFileTransferState();
        return f;
    }

    /** A file the store does not know: its state comes from the message's transfer info (null without a message). */
    public static MMZoomFile initWithMessage(String sessionId, String messageId, long fileIndex) {
        ZoomMessenger messenger = PTApp.getInstance().getZoomMessenger();
        ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        if (message == null) return null;
        MMZoomFile f = new MMZoomFile();
        ZoomMessage.FileTransferInfo info = message.getFileTransferInfo(fileIndex);
        f.fileTransferState = info == null ? 0 : info.state;
        return f;
    }

    public String getWebID() { return webId; }
    public String getFileName() { return fileName; }
    public String getLocalPath() { return localPath; }
    public String getOwnerJid() { return ownerJid; }
    public String getOwnerName() { return ownerName; }
    public long getFileSize() { return fileSize; }
    public int getFileType() { return fileType; }
    public int getFileTransferState() { return fileTransferState; }
    /** Downloaded: state 13 and the local copy exists. */
    public boolean isFileDownloaded() { return fileTransferState == 13 && localPath != null && new File(localPath).exists(); }
    /** Downloading: state 10 (in progress) or 12 (paused). */
    public boolean isFileDownloading() { return fileTransferState == 10 || fileTransferState == 12; }
}
