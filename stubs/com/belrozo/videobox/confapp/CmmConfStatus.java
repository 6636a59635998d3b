package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's conference status object: the language code set, live-stream channel
// names, same-user and myself checks over node ids.
import java.util.ArrayList;
import java.util.List;

public class CmmConfStatus {
    public String langcode;
    public final List<String> liveChannels = new ArrayList<>();
    public long myNodeId;
    public boolean avatarAllowed = true, shareDisabledByInfoBarrier;

    public void setLangcode(String code) { langcode = code; }
    public String getLiveChannelsName(int index) { return index >= 0 && index < liveChannels.size() ? liveChannels.get(index) : null; }
    public boolean isMyself(long nodeId) { return nodeId != 0 && nodeId == myNodeId; }
    public boolean isSameUser(int confInstType1, long nodeId1, int confInstType2, long nodeId2) { return confInstType1 == confInstType2 && nodeId1 == nodeId2; }
    public boolean isAvatarAllowed() { return avatarAllowed; }
    public boolean isShareDisabledByInfoBarrier() { return shareDisabledByInfoBarrier; }
}
