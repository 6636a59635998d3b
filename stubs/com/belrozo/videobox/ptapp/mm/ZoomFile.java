package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat file record.
public class ZoomFile {
    public String webFileID, fileName, localPath, ownerJid, ownerName;
    public long fileSize;
    public int fileType, fileTransferState;
    public ZoomFile(String webFileID, String fileName, int fileType) { this.webFileID = webFileID; this.fileName = fileName; this.fileType = fileType; }
    public String getWebFileID() { return webFileID; }
    public String getFileName() { return fileName; }
    public String getLocalPath() { return localPath; }
    public String getOwnerJid() { return ownerJid; }
    public String getOwnerName() { return ownerName; }
    public long getFileSize() { return fileSize; }
    public int getFileType() { return fileType; }
    public int getFileTransferState() { return fileTransferState; }
}
