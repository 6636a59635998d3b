/*
 * Represents one picked media entry with its id, path, name, size, date, URI, selection flag and
 * duration. The full constructor also formats the date and size into display strings once; other
 * constructors and setters leave those strings unchanged. Items compare and hash by id alone.
 */
package com.belrozo.videobox.photopicker.model;

import android.net.Uri;

import com.belrozo.videobox.VideoBoxApplication;

import us.zoom.androidlib.utils.ZmFileUtils;
import us.zoom.androidlib.utils.ZmTimeUtils;

public class PhotoItem {
    private long duration;
    private String displayName;
    private long size;
    private long dateTaken;
    /**
     * Filled only by the full constructor, formatted with the application context; it stays null
     * for items built any other way.
     */
    private String dateText;
    /**
     * Size text formatted once at construction; no setter refreshes it.
     */
    private String sizeText;
    private Uri uri;
    private boolean selected;
    private String path;
    private int id;

    public PhotoItem() {
    }

    public PhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public PhotoItem(int id, String path, String displayName, long size,
                     long dateTaken, Uri uri, boolean selected,
                     long duration) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.size = size;
        this.dateTaken = dateTaken;
        this.dateText = ZmTimeUtils.formatYearMonthDay(VideoBoxApplication.getGlobalContext(), dateTaken);
        this.sizeText = ZmFileUtils.toFileSizeString(VideoBoxApplication.getGlobalContext(), size);
        this.uri = uri;
        this.selected = selected;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return displayName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public String getDateText() {
        return dateText;
    }

    public String getSizeText() {
        return sizeText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }
        PhotoItem photoItem = (PhotoItem) o;
        // Only the id counts, so two items with different paths but the same id are equal.
        return id == photoItem.id;
    }

    @Override
    public int hashCode() {
        // The id serves as its own hash, which keeps hashCode consistent with equals.
        return id;
    }
}
