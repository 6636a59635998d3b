package us.zoom.sdk;

// Stand-in for the meeting SDK's public render rectangle (percent of the view).
public class MobileRTCRenderInfo {
    public int xPercent, yPercent, widthPercent, heightPercent;
    public MobileRTCRenderInfo(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent; this.yPercent = yPercent; this.widthPercent = widthPercent; this.heightPercent = heightPercent;
    }
}
