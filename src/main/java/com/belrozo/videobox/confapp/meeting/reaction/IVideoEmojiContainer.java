package com.belrozo.videobox.confapp.meeting.reaction;

/** A video tile that can show a user's emoji reaction. */
public interface IVideoEmojiContainer {
    long getEmojiUserId();
    boolean showVideoEmojiReaction(ZmVideoEmojiParam param);
    boolean removeVideoEmojiReaction();
}
