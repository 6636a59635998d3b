/*
 * Stacks a full-size image with a centred text view on top of it. setAvatar fills one or the other
 * from an AvatarParamsBuilder, and getInitial reports the letter currently shown.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A round avatar: the picture at a path, or else the name's initial on a plain background. */
public class AvatarView extends FrameLayout {
    public static class AvatarParamsBuilder {
        String name, path;
        public AvatarParamsBuilder setName(String name) { this.name = name; return this; }
        public AvatarParamsBuilder setPath(String path) { this.path = path; return this; }
    }
    private final ImageView image;
    private final TextView initial;

    public AvatarView(Context context) { this(context, null); }
    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        initial = new TextView(context);
        initial.setGravity(Gravity.CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Because the text view is added second, the initial draws above the picture; it is
        // emptied whenever a picture is set.
        addView(initial, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAvatar(AvatarParamsBuilder params) {
        // The file is decoded at full size. A null params, a null path or an unreadable file
        // clears the image.
        Bitmap bmp = params == null || params.path == null ? null : BitmapFactory.decodeFile(params.path);
        image.setImageBitmap(bmp);
        String name = params == null || params.name == null ? "" : params.name.trim();
        // Example: the name "  ann " trims to "ann" and shows "A"; Locale.ROOT keeps the capital
        // letter from depending on the device language.
        initial.setText(bmp != null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(java.util.Locale.ROOT));
    }
    public CharSequence getInitial() { return initial.getText(); }
}
