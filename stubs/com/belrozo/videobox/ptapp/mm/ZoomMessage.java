package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat message: its files and their transfer states.
import java.util.HashMap;
import java.util.Map;

public class ZoomMessage {
    public static class FileID {
        public long fileIndex;
        public String fileWebID;
        public FileID(long fileIndex, String fileWebID) { this.fileIndex = fileIndex; this.fileWebID = fileWebID; }
    }
    public static class FileInfo {
        public String name;
        public long size;
        public FileInfo(String name, long size) { this.name = name; this.size = size; }
    }
    public static class FileTransferInfo {
        public int state;
        public long transferredSize;
        public FileTransferInfo(int state) { this.state = state; }
    }
    public final Map<Long, FileTransferInfo> transfers = new HashMap<>();
    public FileTransferInfo getFileTransferInfo(long fileIndex) { return transfers.get(fileIndex); }
}
