package com.belrozo.videobox.confapp.meeting.reaction;

// Stand-in for the native meeting engine's video emoji controller: the reaction each user currently shows, the video
// containers showing users, and the reaction drawn as a bitmap (its emoji text on a square a quarter of the tile).
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ZmVideoEmojiController {
    private final Map<Long, ZmVideoEmojiParam> reactions = new HashMap<>();
    private final Set<IVideoEmojiContainer> containers = new LinkedHashSet<>();

    public void registerContainer(IVideoEmojiContainer c) { containers.add(c); }
    public void unregisterContainer(IVideoEmojiContainer c) { containers.remove(c); }
    public boolean isRegistered(IVideoEmojiContainer c) { return containers.contains(c); }
    /** A user's reaction arrives (null clears it); the containers showing that user are updated. */
    public void onReaction(long userId, ZmVideoEmojiParam param) {
        if (param == null) reactions.remove(userId); else reactions.put(userId, param);
        for (IVideoEmojiContainer c : containers.toArray(new IVideoEmojiContainer[0])) {
            if (c.getEmojiUserId() == userId) { if (param == null) c.removeVideoEmojiReaction(); else c.showVideoEmojiReaction(param); }
        }
    }
    public void checkShowVideoEmojiReaction(IVideoEmojiContainer c) {
        ZmVideoEmojiParam p = reactions.get(c.getEmojiUserId());
        if (p != null) c.showVideoEmojiReaction(p);
    }
    public Bitmap getVideoEmojiReactionBitmap(ZmVideoEmojiParam param, int width, int height, boolean big) {
        int size = Math.min(width, height) / (big ? 2 : 4);
        if (param == null || size <= 0) return null;
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        new Canvas(bmp).drawText(param.getEmoji(), 0, size * 0.8f, paint);
        return bmp;
    }
}
