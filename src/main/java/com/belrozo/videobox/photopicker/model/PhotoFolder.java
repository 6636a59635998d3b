/*
 * Models one media folder in the photo picker: its id, name, bucket path, cover, modification
 * time, media type and items. Both setItems and addItem keep only items whose file still exists on
 * disk. Equality compares id and bucket path, and hashing uses the same two fields.
 */
package com.belrozo.videobox.photopicker.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.utils.ZmFileUtils;

public class PhotoFolder {
    private String folderId;
    private String folderName;
    private String bucketPath;
    private Uri coverUri;
    private long lastModified;
    private int mediaType;
    /**
     * Starts as an empty list, so addItem and getItemPaths work before setItems is called.
     */
    private List<PhotoItem> items;

    public PhotoFolder() {
        items = new ArrayList<>();
    }

    public String getId() {
        return folderId;
    }

    public void setId(String id) {
        this.folderId = id;
    }

    public String getName() {
        return folderName;
    }

    public void setName(String name) {
        this.folderName = name;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setCoverUri(Uri coverUri) {
        this.coverUri = coverUri;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Filters the given list in place, removing null items and items whose file is missing, then
     * keeps that same list; the caller's list therefore changes too. A null list leaves the
     * current items untouched. Example: [a, missing, b] becomes [a, b].
     */
    public void setItems(List<PhotoItem> items) {
        if (items == null) {
            return;
        }
        int size = items.size();
        int validIndex = 0;
        PhotoItem photoItem;
        // validIndex advances only past kept items, so after a removal the next item slides into
        // the same index; looping the original size still visits every element once.
        for (int i = 0; i < size; i++) {
            photoItem = items.get(validIndex);
            // 判断图片是否已经不存在了，如果不存在，不添加到列表中
            if (photoItem != null && ZmFileUtils.fileIsExists(photoItem.getPath())) {
                validIndex++;
            } else {
                items.remove(validIndex);
            }
        }
        this.items = items;
    }

    public void addItem(int id, String path, String displayName, long size,
                        long dateTaken, Uri uri, boolean selected,
                        long duration) {
        // Entries whose file does not exist are dropped silently.
        if (ZmFileUtils.fileIsExists(path)) {
            items.add(new PhotoItem(id, path, displayName, size,
                    dateTaken, uri, selected, duration));
        }
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public List<String> getItemPaths() {
        ArrayList<String> paths = new ArrayList<>(items.size());
        for (PhotoItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoFolder)) {
            return false;
        }
        PhotoFolder other = (PhotoFolder) o;
        // Two distinct folders are equal only when both have non-empty ids, the ids match and the
        // bucket paths match; a folder without an id equals only itself.
        boolean hasId = !TextUtils.isEmpty(folderId);
        boolean hasOtherId = !TextUtils.isEmpty(other.folderId);
        if (hasId && hasOtherId) {
            if (TextUtils.equals(folderId, other.folderId)) {
                return TextUtils.equals(bucketPath, other.bucketPath);
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Without an id, the hash comes from the bucket path alone, and is 0 when that is empty
        // too.
        if (TextUtils.isEmpty(folderId)) {
            return TextUtils.isEmpty(bucketPath) ? 0 : bucketPath.hashCode();
        }
        int result = folderId.hashCode();
        return TextUtils.isEmpty(bucketPath) ? result : result * 31 + bucketPath.hashCode();
    }
}
