package com.belrozo.videobox.conference.model.event.announce;

/** Text that the UI announces (accessibility): its kind and its string resource. */
public class AnnounceTextData {
    private final int type;
    private final int textRes;
    public AnnounceTextData(int type, int textRes) { this.type = type; this.textRes = textRes; }
    public int getType() { return type; }
    public int getTextRes() { return textRes; }
}
