package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library emoji category (us.zoom.androidlib).
import java.util.ArrayList;
import java.util.List;

public class EmojiCategory {
    private String name, label;
    private int iconResource;
    private final List<CommonEmoji> emojis = new ArrayList<>();
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getIconResource() { return iconResource; }
    public void setIconResource(int iconResource) { this.iconResource = iconResource; }
    public List<CommonEmoji> getEmojis() { return emojis; }
}
