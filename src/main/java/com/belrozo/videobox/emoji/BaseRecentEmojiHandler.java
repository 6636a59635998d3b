/*
 * Keeps a most-recent-first list of at most 15 emoji keys and mirrors it into a "frequently used"
 * category placed at the front of the subclass's category list. Subclasses supply that list, the
 * preference key where the keys are stored as a JSON array, and a filter for emojis to leave out.
 * Loading the stored keys rebuilds the category.
 */
package com.belrozo.videobox.emoji;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.data.emoji.CommonEmoji;
import us.zoom.androidlib.data.emoji.EmojiCategory;
import us.zoom.androidlib.data.emoji.IEmojiRecentHandler;
import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.videomeetings.R;

public abstract class BaseRecentEmojiHandler implements IEmojiRecentHandler {

	protected static final int MAX_FREQUENT_COUNT = 15;
	
	/**
	 * Newest key first; loading from preferences replaces this list with the parsed one.
	 */
	protected List<String> frequentKeys = new ArrayList<String>();
	
	private EmojiCategory recentCategory;

	protected abstract List<EmojiCategory> getCategories();
	
	protected abstract boolean isConfEmoji(CommonEmoji emoji);
	
	protected CommonEmoji getEmojiByKey(String emojiKey) {
		return EmojiManager.getInstance().getEmojiParseHandler().getCommonEmojiByKey(emojiKey);
	}

	protected abstract String getPrefsKey();

	@Override
	public void addFrequentUsedEmoji(String emojiKey, boolean isUpdateRecentCategory) {
		if (TextUtils.isEmpty(emojiKey)) {
			return;
		}
		
		// Removing before inserting keeps each key once: adding b to [a, b, c] gives [b, a, c].
		frequentKeys.remove(emojiKey);
		frequentKeys.add(0, emojiKey);
		
		// At most one key over the limit after an insert, so this drops only the oldest.
		if (frequentKeys.size() > MAX_FREQUENT_COUNT) {
			// Copy the 15 most recent keys into a new list.
			frequentKeys = new ArrayList<String>(frequentKeys.subList(0, MAX_FREQUENT_COUNT));
		}
		if (isUpdateRecentCategory) {
			updateRecentCategory();
		}
	}
	
	protected void updateRecentCategory() {
		if (ZmCollectionsUtils.isCollectionEmpty(frequentKeys)) {
			return;
		}
		// Built once and inserted at index 0; later calls reuse it, so it is never added twice.
		if (recentCategory == null) {
			Context context = VideoBoxApplication.getGlobalContext();
			if (context == null) {
				return;
			}
			
			recentCategory = new EmojiCategory();
			recentCategory.setIconResource(R.drawable.zm_mm_emoji_category_recent);
			recentCategory.setLabel(context.getResources().getString(
					R.string.zm_lbl_frequently_used_88133));
			recentCategory.setName(context.getResources().getString(
					R.string.zm_lbl_frequently_used_88133));
			getCategories().add(0, recentCategory);
		}
		
		List<CommonEmoji> frequentEmojis = recentCategory.getEmojis();
		
		frequentEmojis.clear();
		
		for (String emojiKey : frequentKeys) {
			CommonEmoji emoji = getEmojiByKey(emojiKey);
			// Keys with no known emoji, and emojis the subclass marks as conf emojis, are skipped.
			if (emoji != null && !isConfEmoji(emoji)) {
				frequentEmojis.add(emoji);
			}
		}
		
		Context context = VideoBoxApplication.getGlobalContext();
		if (context == null) {
			return;
		}
		
		// pad with empty emojis so the category is at least as tall as its label
		int rows = (int)Math.ceil(frequentEmojis.size() / 5.0);
		int emojisViewHeight = rows * (ZmUIUtils.sp2px(context, 22) + ZmUIUtils.dip2px(context, 10));
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(ZmUIUtils.sp2px(context, 12));
		float textViewHeight = textPaint.measureText(context.getText(R.string.zm_lbl_frequently_used_88133).toString()) 
				+ ZmUIUtils.dip2px(context, 30);
		int paddingRows = (int)Math.ceil((textViewHeight - emojisViewHeight) / (float)ZmUIUtils.dip2px(context, 10)) - 1;
		if (paddingRows > 0) {
			for (int i = 0; i < paddingRows * 5; i++) {
				frequentEmojis.add(new CommonEmoji());
			}
		}
	}

	@Override
	public void getFrequentUsedEmoji() {
		String frequentJSON = PreferenceUtil.readStringValue(getPrefsKey(), null);
		if (ZmStringUtils.isEmptyOrNull(frequentJSON)) {
			return;
		}
		Gson gson = new Gson();
		@SuppressWarnings("unchecked")
		List<String> frequents = gson.fromJson(frequentJSON, ArrayList.class);
		if (frequents != null) {
			frequentKeys = frequents;
		}
		updateRecentCategory();
	}
	
	@Override
	public List<String> getFrequentUsedEmojiKeys() {
		// Reads preferences fresh rather than the in-memory list, and gives null when nothing is
		// stored.
		String frequentJSON = PreferenceUtil.readStringValue(getPrefsKey(), null);
		if (ZmStringUtils.isEmptyOrNull(frequentJSON)) {
			return null;
		}
		Gson gson = new Gson();
		@SuppressWarnings("unchecked")
		List<String> frequents = gson.fromJson(frequentJSON, ArrayList.class);
		return frequents;
	}
}
