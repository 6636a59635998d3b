/*
 * Builds bitmaps and rectangles for video render units. createUserAvatarBitmap looks the user up
 * through ConfMgr and chooses, in order, a phone or H.323 icon, a decoded local or small picture,
 * or the no-avatar drawable as the last fallback. computeMinSizeRenderRect enlarges a small video
 * to a 60dp minimum and then calls computeAlignedRect, which shrinks the video to fit the area and
 * places it by an alignment code. setUnitImage and setUnitDrawableResource turn an image file or a
 * drawable resource into a bitmap that covers the unit's whole area and add it to the unit at a
 * given layer.
 */
package com.belrozo.videobox.confui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomLayoutAlignment;
import com.belrozo.videobox.confapp.meeting.scene.ZmBaseRenderUnit;
import com.belrozo.videobox.confapp.meeting.scene.ZmRenderUnitArea;
import com.belrozo.videobox.util.ZMBitmapFactory;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.videomeetings.R;

public class VideoRenderUnitUtils {

    private static final String LOG_TAG = "ZmVideoRenderUnitUtils";

    /**
     * Pixel budget passed to ZMBitmapFactory.decodeFile when decoding avatar pictures, 400 * 400 =
     * 160000 pixels.
     */
    private static final int MAX_DECODE_PIXELS = 400 * 400;

    /**
     * Returns null when the user id is unknown, when the fallback bitmap cannot be allocated, or
     * when the chosen bitmap has a zero dimension; otherwise returns an icon, a picture or the
     * no-avatar image.
     */
    public static Bitmap createUserAvatarBitmap(long userId, int width, int height) {
        CmmUser userById = ConfMgr.getInstance().getUserById(userId);
        if (userById == null) {
            return null;
        }
        String smallPicPath = userById.getSmallPicPath();
        String localPicPath = userById.getLocalPicPath();
        boolean isPureCallInUser = userById.isPureCallInUser();
        boolean isH323User = userById.isH323User();
        Bitmap bmp = null;
        Resources resources = VideoBoxApplication.getNonNullInstance().getResources();
        CmmConfStatus userStatusObj = ConfMgr.getInstance().getConfStatusObj();
        // Icons and pictures are considered only when the conference status object exists and
        // allows avatars; otherwise control drops straight to the no-avatar fallback.
        if (userStatusObj != null && userStatusObj.isAvatarAllowed()) {
            if (isPureCallInUser || isH323User) {
                Drawable drawable;
                if (isPureCallInUser) {
                    drawable = resources.getDrawable(R.drawable.zm_phone_inmeeting);
                } else {
                    drawable = resources.getDrawable(R.drawable.zm_h323_inmeeting);
                }
                // The icon is drawn into a square whose side is the smallest of the requested
                // width, the requested height and the drawable's intrinsic width, e.g. a 200x120
                // request with a 96px icon gives a 96x96 bitmap.
                int w = width;
                int h = height;
                w = Math.min(w, h);
                w = Math.min(w, drawable.getIntrinsicWidth());
                bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, w, w);
                drawable.draw(canvas);
            } else if (!ZmStringUtils.isEmptyOrNull(localPicPath)) {
                try {
                    bmp = ZMBitmapFactory.decodeFile(localPicPath, MAX_DECODE_PIXELS, false, false);
                } catch (Exception e) {
                    ZMLog.d(LOG_TAG, "createAvatarBitmapForUser: ZMBitmapFactory.decodeFile failed! exception=" + e);
                }
                if (bmp == null && !ZmStringUtils.isEmptyOrNull(smallPicPath)) {
                    try {
                        bmp = ZMBitmapFactory.decodeFile(smallPicPath, MAX_DECODE_PIXELS, false, false);
                    } catch (Exception e) {
                        ZMLog.d(LOG_TAG, "createAvatarBitmapForUser: ZMBitmapFactory.decodeFile failed! exception=" + e);
                    }
                }
            } else if (!ZmStringUtils.isEmptyOrNull(smallPicPath)) {
                try {
                    bmp = ZMBitmapFactory.decodeFile(smallPicPath, MAX_DECODE_PIXELS, false, false);
                } catch (Exception e) {
                    ZMLog.d(LOG_TAG, "createAvatarBitmapForUser: ZMBitmapFactory.decodeFile failed! exception=" + e);
                }
                if (bmp == null && !ZmStringUtils.isEmptyOrNull(localPicPath)) {
                    try {
                        bmp = ZMBitmapFactory.decodeFile(localPicPath, MAX_DECODE_PIXELS, false, false);
                    } catch (Exception e) {
                        ZMLog.d(LOG_TAG, "createAvatarBitmapForUser: ZMBitmapFactory.decodeFile failed! exception=" + e);
                    }
                }
            }
        }
        // Catches every earlier miss: the no-avatar drawable is rendered at its intrinsic size,
        // and an OutOfMemoryError during allocation is swallowed and leaves bmp null.
        if (bmp == null) {
            Drawable drawable = resources.getDrawable(R.drawable.zm_conf_no_avatar);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            try {
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
        }
        // A bitmap with zero width or height is recycled and replaced by null, so callers receive
        // null rather than an empty bitmap.
        if (bmp != null && (bmp.getWidth() == 0 || bmp.getHeight() == 0)) {
            bmp.recycle();
            bmp = null;
        }
        return bmp;
    }

    public static Rect computeMinSizeRenderRect(int areaWidth, int areaHeight, int videoWidth, int videoHeight) {
        // 60dp converted to pixels for the current display density.
        int size = ZmUIUtils.dip2px(VideoBoxApplication.getNonNullInstance(), 60);
        // A video narrower than the minimum is widened to it, with the height scaled by the same
        // factor; if the height is then still below the minimum it is raised too and the width
        // rescaled. With 60dp = 150px, 100x50 becomes 150x75, then 300x150.
        if (videoWidth < size) {
            videoHeight = videoHeight * size / videoWidth;
            videoWidth = size;
            if (videoHeight < size) {
                videoWidth = videoWidth * size / videoHeight;
                videoHeight = size;
            }
        }
        // centered horizontally and vertically
        int alignment = 262148;
        // 262148 equals 262144 + 4, the vertical and horizontal center codes listed in
        // computeAlignedRect, so the rect is centered both ways.
        return computeAlignedRect(areaWidth, areaHeight, videoWidth, videoHeight, alignment);
    }

    /**
     * Shrinks the video first to the area width, then to the area height, keeping the aspect ratio
     * with integer division; smaller videos are not enlarged. Example: area 300x200 and video
     * 600x600 give 300x300, then 200x200, and centered it lands at (50,0)-(250,200). An axis whose
     * code is none of the listed values keeps 0 for both edges.
     */
    public static Rect computeAlignedRect(int areaWidth, int areaHeight, int videoWidth, int videoHeight,
            int alignment) {
        if (videoWidth > areaWidth) {
            videoHeight = videoHeight * areaWidth / videoWidth;
            videoWidth = areaWidth;
        }
        if (videoHeight > areaHeight) {
            videoWidth = videoWidth * areaHeight / videoHeight;
            videoHeight = areaHeight;
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // 1: left, 2: right, 4: center
        int horizontal = CustomLayoutAlignment.getXAlignment(alignment);
        if (horizontal == 1) {
            left = 0;
            right = videoWidth;
        } else if (horizontal == 2) {
            left = areaWidth - videoWidth;
            right = areaWidth;
        } else if (horizontal == 4) {
            left = (areaWidth - videoWidth) / 2;
            right = left + videoWidth;
        }
        // 65536: top, 131072: bottom, 262144: center
        int vertical = CustomLayoutAlignment.getYAlignment(alignment);
        if (vertical == 65536) {
            top = 0;
            bottom = videoHeight;
        } else if (vertical == 131072) {
            top = areaHeight - videoHeight;
            bottom = areaHeight;
        } else if (vertical == 262144) {
            top = (areaHeight - videoHeight) / 2;
            bottom = top + videoHeight;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Decodes the file with the display area as the pixel budget and adds the result at the given
     * layer with a rect covering the unit's full area; a failed decode returns without touching
     * the unit.
     */
    public static void setUnitImage(ZmBaseRenderUnit unit, String logoPath,
            int layer) {
        int maxSize = ZmUIUtils.getDisplayArea(VideoBoxApplication.getNonNullInstance());
        Bitmap finalBmp = null;
        ZMLog.i(LOG_TAG, "setUnitFG, before decode image");
        try {
            finalBmp = ZMBitmapFactory.decodeFile(logoPath, maxSize, false, false);
        } catch (Exception e) {
            ZMLog.d(LOG_TAG, "setUnitImageFG: ZMBitmapFactory.decodeFile failed! exception=" + e);
        }
        ZMLog.i(LOG_TAG, "setUnitFG, after decode image");
        if (finalBmp == null) {
            return;
        }
        ZmRenderUnitArea area = unit.getRenderUnitArea();
        Rect rect = new Rect(0, 0, area.getWidth(), area.getHeight());
        unit.addRenderImage(finalBmp, rect, layer);
    }

    /**
     * Renders the drawable into a bitmap exactly the size of the unit's area and adds it at the
     * given layer; a missing resource, a non-positive area size or an OutOfMemoryError leaves the
     * unit unchanged.
     */
    public static void setUnitDrawableResource(ZmBaseRenderUnit unit, int logoId, int layer) {
        ZmRenderUnitArea area = unit.getRenderUnitArea();
        Rect rect = new Rect(0, 0, area.getWidth(), area.getHeight());
        Bitmap finalBmp = null;
        Drawable drawable = null;
        // Lookup exceptions are swallowed, so an invalid resource id just means no image is added.
        try {
            drawable = VideoBoxApplication.getNonNullInstance().getDrawable(logoId);
        } catch (Exception e) {
        }
        if (drawable == null) {
            return;
        }
        int w = rect.width();
        int h = rect.height();
        if (w > 0 && h > 0) {
            try {
                finalBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                ZMLog.e(LOG_TAG, e, "");
            }
            if (finalBmp == null) {
                return;
            }
            Canvas canvas = new Canvas(finalBmp);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

            unit.addRenderImage(finalBmp, rect, layer);
        }
    }
}
