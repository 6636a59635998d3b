/*
 * A text span that measures and draws its text with the emoji typeface loaded by the parse
 * handler, leaving the paint unchanged while no typeface is loaded. The parcel creator rebuilds
 * spans through TypefaceSpan's parcel constructor.
 */
package com.belrozo.videobox.emoji;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CommonEmojiSpan extends TypefaceSpan {
	
	public static final Parcelable.Creator<CommonEmojiSpan> CREATOR = new Parcelable.Creator<CommonEmojiSpan>() {

		@Override
		public CommonEmojiSpan createFromParcel(Parcel source) {
			return new CommonEmojiSpan(source);
		}

		@Override
		public CommonEmojiSpan[] newArray(int size) {
			return new CommonEmojiSpan[size];
		}
	};

	public CommonEmojiSpan(Parcel src) {
		super(src);
	}

	public CommonEmojiSpan() {
		super("CommonEomji");
	}

	private static void applyEmojiTypeface(Paint paint) {
		Typeface mEmojiTypeface = EmojiManager.getInstance().getEmojiParseHandler().getEmojiTypeFace();
		if (mEmojiTypeface != null) {
			// Full opacity makes emoji glyphs draw solid, whatever alpha the text paint carried.
			paint.setAlpha(255);
			paint.setTypeface(mEmojiTypeface);
		}
	}

	@Override
	public void updateDrawState(TextPaint drawState) {
		applyEmojiTypeface(drawState);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same typeface keeps layout widths in step with the drawn glyphs.
		applyEmojiTypeface(paint);
	}
}
