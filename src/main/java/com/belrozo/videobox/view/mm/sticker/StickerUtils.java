package com.belrozo.videobox.view.mm.sticker;

import java.util.HashSet;
import java.util.Set;

/** Maps a downloaded file's id to the sticker shown for it: the sticker of that id, or of its base name (before "."). */
public final class StickerUtils {
    private StickerUtils() { }
    private static final Set<String> KNOWN = new HashSet<>();
    static void setKnownStickers(Iterable<StickerItem> items) {
        KNOWN.clear();
        for (StickerItem i : items) if (i.getId() != null) KNOWN.add(i.getId());
    }
    public static String lookupStickerId(String id) { return id != null && KNOWN.contains(id) ? id : null; }
    public static String lookupFallbackStickerId(String id) {
        if (id == null) return null;
        int dot = id.indexOf('.');
        String base = dot > 0 ? id.substring(0, dot) : id;
        return KNOWN.contains(base) ? base : null;
    }
}
