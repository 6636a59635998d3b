package com.belrozo.videobox.confapp.meeting.reaction;

/** The emojis offered in meetings (reactions and meeting chat), as one string. */
public final class ZmConfEmojiSet {
    private ZmConfEmojiSet() { }
    public static CharSequence emojis = "\uD83D\uDC4F\uD83D\uDC4D\u2764\uFE0F\uD83D\uDE02\uD83D\uDE2E\uD83C\uDF89";
}
