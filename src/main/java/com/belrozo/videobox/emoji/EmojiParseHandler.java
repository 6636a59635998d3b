/*
 * Emoji parse handler that keeps the package under "emoji_one_path" in the app data directory.
 * After a successful install it records the pending version as the installed one. It can also
 * build a filtered copy of the categories that holds only the conference emoji subset. That subset
 * is read from the ZmConfEmojiSet text by taking the longest known emoji at each position.
 */
package com.belrozo.videobox.emoji;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.reaction.ZmConfEmojiSet;
import com.belrozo.videobox.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import us.zoom.androidlib.data.emoji.BaseEmojiParseHandler;
import us.zoom.androidlib.data.emoji.CommonEmoji;
import us.zoom.androidlib.data.emoji.EmojiCategory;
import us.zoom.androidlib.data.emoji.MatchEmojiBean;
import us.zoom.androidlib.util.ZMLog;

public class EmojiParseHandler extends BaseEmojiParseHandler {
	private static final String TAG = "EmojiParseHandler";

	/**
	 * Filled only by rebuildCategories, so it stays empty until initConfEmojiSet succeeds.
	 */
	private List<EmojiCategory> categories = new ArrayList<EmojiCategory>();

	/**
	 * Non-empty means the subset is built; initConfEmojiSet uses this to run only once.
	 */
	private HashSet<CommonEmoji> confEmojis = new HashSet<CommonEmoji>();

	/**
	 * Copies the categories, keeping only emojis for which isConfEmoji(emoji) is true
	 */
	private void rebuildCategories() {
		categories.clear();
		for (EmojiCategory category : mEmojiCategories) {
			EmojiCategory eclone = new EmojiCategory();
			eclone.setName(category.getName());
			eclone.setIconResource(category.getIconResource());
			eclone.setLabel(category.getLabel());
			for (CommonEmoji emoji : category.getEmojis()) {
				// A category with no conf emojis is still copied, just empty.
				if (isConfEmoji(emoji)) {
					eclone.getEmojis().add(emoji);
				}
			}
			categories.add(eclone);
		}
	}

	public boolean isConfEmoji(CommonEmoji emoji) {
		return confEmojis.contains(emoji);
	}

	/**
	 * Collects the emojis listed in ZmConfEmojiSet and rebuilds the categories from them
	 */
	public void initConfEmojiSet() {
		if (!isEmojiInstalled()) {
			ZMLog.d(TAG,
					"should init conf emoji subset after emoji installed");
			return;
		}
		
		// already set!
		if (!confEmojis.isEmpty()) {
			return;
		}

		CharSequence emojis = ZmConfEmojiSet.emojis;
		if (emojis == null || emojis.length() == 0
				|| getEmojiTypeFace() == null) {
			return;
		}

		// Keyed by the first char of each emoji, with the candidate sequences that start with it.
		Map<Character, MatchEmojiBean> map = getMatchedEmojiOneUnicodes();
		for (int i = 0, length = emojis.length(); i < length; i++) {
			char ch = emojis.charAt(i);
			MatchEmojiBean subBean = map.get(ch);
			if (subBean == null) {
				continue;
			}
			// try the longest match first
			int len = Math.min(subBean.getEmojiMaxLength(), length - i);
			for (int low = len; low > 0; low--) {
				Map<String, CommonEmoji> mapBean = subBean.getEmojis();
				CharSequence key = emojis.subSequence(i, i + low);
				CommonEmoji emoji = mapBean.get(key.toString());
				if (emoji != null) {
					confEmojis.add(emoji);
					List<CommonEmoji> diversityEmojis = emoji.getDiversityEmojis();
					if (diversityEmojis != null && !diversityEmojis.isEmpty()) {
						// Variants of a matched emoji count as conf emojis too.
						confEmojis.addAll(diversityEmojis);
					}
					// Skips the matched chars; the loop's i++ supplies the last step, so a 2-char
					// match moves i on by 2.
					i += low - 1;
					break;
				}
			}
		}
		ZMLog.d(TAG, "initConfEmojiSet: " + confEmojis.size());
		rebuildCategories();
	}

	@Override
	protected File getCommonEmojiDir() {
		return new File(AppUtil.getDataPath(), "emoji_one_path");
	}

	@Override
	public boolean parseEmoji(String zipFilePath) {
		if (parseEmojiPackage(zipFilePath)) {
			parseConfigFile(VideoBoxApplication.getGlobalContext());
			// Done only after the package parses; a missing pending version is saved as null.
			PreferenceUtil.saveStringValue("common_emoji_version",
					PreferenceUtil.readStringValue(
							"common_emoji_peding_version", null));
			return true;
		}
		return false;
	}

	public List<EmojiCategory> getCategories() {
		return categories;
	}
}
