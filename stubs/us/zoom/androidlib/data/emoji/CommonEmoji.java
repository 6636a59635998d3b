package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library emoji entry (us.zoom.androidlib).
import java.util.ArrayList;
import java.util.List;

public class CommonEmoji {
    private String key;
    private final List<CommonEmoji> diversityEmojis = new ArrayList<>();
    public CommonEmoji() { }
    public CommonEmoji(String key) { this.key = key; }
    public String getKey() { return key; }
    public List<CommonEmoji> getDiversityEmojis() { return diversityEmojis; }
}
