package us.zoom.sdk;

// Stand-in for the meeting SDK's public video unit settings.
public class MobileRTCVideoUnitRenderInfo extends MobileRTCRenderInfo {
    public boolean is_username_visible = true, is_border_visible, is_show_audio_off = true;
    public int backgroud_color, aspect_mode;
    public MobileRTCVideoUnitRenderInfo(int xPercent, int yPercent, int widthPercent, int heightPercent) { super(xPercent, yPercent, widthPercent, heightPercent); }
}
