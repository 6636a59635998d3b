/*
 * Shows a 300 by 300 pixel popup holding a sticker's picture, read from the StickerItem tag on the
 * pressed view, and remembers which id it shows until it is dismissed.
 */
package com.belrozo.videobox.view.mm.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/** A larger preview of a sticker above the pressed cell. */
public class StickerPreviewPopup extends PopupWindow {
    private final ImageView image;
    private String currentId;
    public StickerPreviewPopup(Context context) {
        super(new ImageView(context), 300, 300);
        image = (ImageView) getContentView();
    }
    public void show(View anchor, String id) {
        currentId = id;
        Object tag = anchor.getTag();
        String path = tag instanceof StickerItem ? ((StickerItem) tag).getPath() : null;
        image.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        // An open popup moves to the new anchor. A new one opens with a vertical offset of minus
        // the anchor height and the popup height, which places it just above the anchor's top
        // edge.
        if (isShowing()) update(anchor, getWidth(), getHeight()); else showAsDropDown(anchor, 0, -anchor.getHeight() - getHeight());
    }
    public String getCurrentId() { return currentId; }
    @Override
    public void dismiss() { currentId = null; super.dismiss(); }
}
