package com.belrozo.videobox.view.mm.sticker;

/** A private sticker: its id and the local path of its picture (null until downloaded). */
public class StickerItem {
    private final String id;
    private String path;
    public StickerItem(String id, String path) { this.id = id; this.path = path; }
    public String getId() { return id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
