package com.belrozo.videobox.confapp.meeting.reaction;

/** A reaction to show on a video tile: the emoji and the text read out for it. */
public class ZmVideoEmojiParam {
    private final String emoji;
    private final String accText;
    public ZmVideoEmojiParam(String emoji, String accText) { this.emoji = emoji; this.accText = accText; }
    public String getEmoji() { return emoji; }
    public String getAccText() { return accText; }
}
