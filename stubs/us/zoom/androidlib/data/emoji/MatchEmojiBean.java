package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library emoji lookup bucket (us.zoom.androidlib): emojis sharing a first char.
import java.util.HashMap;
import java.util.Map;

public class MatchEmojiBean {
    private final Map<String, CommonEmoji> emojis = new HashMap<>();
    private int emojiMaxLength;
    public void add(CommonEmoji e) { emojis.put(e.getKey(), e); emojiMaxLength = Math.max(emojiMaxLength, e.getKey().length()); }
    public Map<String, CommonEmoji> getEmojis() { return emojis; }
    public int getEmojiMaxLength() { return emojiMaxLength; }
}
