package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A chat message as the message list holds it: its ids, type, files and their transfer states. */
public class MMMessageItem {
    public String sessionId;
    public String messageId;
    public int messageType;
    public String localFilePath;
    public String webFileId;
    public List<ZoomMessage.FileID> fileIds = new ArrayList<>();
    public final Map<Long, ZoomMessage.FileInfo> fileInfos = new HashMap<>();
    public final Map<Long, ZoomMessage.FileTransferInfo> fileTransferInfos = new HashMap<>();

    public ZoomMessage.FileInfo getFileInfo(long fileIndex) { return fileInfos.get(fileIndex); }
    public ZoomMessage.FileTransferInfo getFileTransferInfo(long fileIndex) { return fileTransferInfos.get(fileIndex); }
}
