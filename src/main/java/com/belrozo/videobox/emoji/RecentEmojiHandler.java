/*
 * Keeps the recent-emoji list of the chat emoji panel, taking its categories and the
 * conference-emoji test from the shared parse handler. Each addition is saved under PREFS_KEY as a
 * JSON array.
 */
package com.belrozo.videobox.emoji;

import com.belrozo.videobox.util.PreferenceUtil;
import com.google.gson.Gson;
import java.util.List;
import us.zoom.androidlib.data.emoji.CommonEmoji;
import us.zoom.androidlib.data.emoji.EmojiCategory;

/** The recent-emoji list of the chat emoji panel: kept in the preferences as a JSON array of keys. */
public class RecentEmojiHandler extends BaseRecentEmojiHandler {
    public static final String PREFS_KEY = "common_emoji_frequent_used";

    @Override
    protected List<EmojiCategory> getCategories() { return EmojiManager.getInstance().getEmojiParseHandler().getCategories(); }
    @Override
    protected boolean isConfEmoji(CommonEmoji emoji) { return EmojiManager.getInstance().getEmojiParseHandler().isConfEmoji(emoji); }
    @Override
    protected String getPrefsKey() { return PREFS_KEY; }

    @Override
    public void addFrequentUsedEmoji(String emojiKey, boolean isUpdateRecentCategory) {
        super.addFrequentUsedEmoji(emojiKey, isUpdateRecentCategory);
        // Runs after the base call, so the saved JSON reflects whatever that call did to
        // frequentKeys.
        PreferenceUtil.saveStringValue(getPrefsKey(), new Gson().toJson(frequentKeys));
    }
}
