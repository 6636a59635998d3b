package us.zoom.androidlib.data;

// Stand-in for the meeting SDK's vendor UI library file info (us.zoom.androidlib).
public class FileInfo {
    private final String displayName;
    private final long size;
    public FileInfo(String displayName, long size) { this.displayName = displayName; this.size = size; }
    public String getDisplayName() { return displayName; }
    public long getSize() { return size; }
    public String getExt() { return us.zoom.androidlib.utils.ZmMimeTypeUtils.getFileExtendName(displayName); }
}
