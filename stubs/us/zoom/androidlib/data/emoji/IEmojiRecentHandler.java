package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library recent-emoji contract (us.zoom.androidlib).
import java.util.List;

public interface IEmojiRecentHandler {
    void addFrequentUsedEmoji(String emojiKey, boolean isUpdateRecentCategory);
    void getFrequentUsedEmoji();
    List<String> getFrequentUsedEmojiKeys();
}
