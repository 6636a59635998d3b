package com.belrozo.videobox.confstatus;

import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;

/** Keeps the loudspeaker choice in line with the meeting: an audio-only meeting prefers the loudspeaker off. */
public class AudioStatusMgr {
    private static final AudioStatusMgr INSTANCE = new AudioStatusMgr();
    public static AudioStatusMgr getInstance() { return INSTANCE; }
    public void refreshLoudSpeakerStatus() {
        AudioSessionMgr audio = ConfMgr.getInstance().getAudioObj();
        CmmConfContext ctx = ConfMgr.getInstance().getConfContext();
        if (audio != null) audio.setPreferedLoudSpeakerStatus(ctx != null && ctx.isAudioOnlyMeeting() ? 0 : 1);
    }
}
