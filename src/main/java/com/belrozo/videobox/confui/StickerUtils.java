package com.belrozo.videobox.confui;

import com.belrozo.nydus.VideoCapturer;

/** Camera use outside my meeting video (stickers and avatars take pictures through the capturer). */
public final class StickerUtils {
    private StickerUtils() { }
    public static boolean isCameraInUse() { return VideoCapturer.getInstance().isCapturing(); }
}
