package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's audio session: the preferred loudspeaker state.
public class AudioSessionMgr {
    public int preferedLoudSpeakerStatus = -1;
    public void setPreferedLoudSpeakerStatus(int status) { preferedLoudSpeakerStatus = status; }
}
