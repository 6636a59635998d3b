package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat messenger: keeps buddies, groups, sessions, giphy infos and the
// account's chat options in fields; downloads are recorded (the engine would fetch them) and reported through
// ZoomMessengerUI by whoever completes them.
import com.belrozo.videobox.ptapp.IMProtos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoomMessenger {
    public final Map<String, ZoomBuddy> buddies = new HashMap<>();
    public final Map<String, ZoomGroup> groups = new HashMap<>();
    public final Map<String, ZoomChatSession> sessions = new HashMap<>();
    public final Map<String, IMProtos.GiphyMsgInfo> giphies = new HashMap<>();
    /** jid -> organisation id, for isRealNotSameOrg. */
    public final Map<String, String> orgByJid = new HashMap<>();
    public final List<String[]> downloads = new ArrayList<>();
    public ZoomBuddy myself;
    public long maxRawFileSizeInByte = 512L * 1024 * 1024;
    public int myNotesOption, fileTransferInReceiverOption, imChatOption, e2eMyOption, playableVideoOption = 1, searchKeyMinLength = 3;
    public boolean enableRecordMessage, disableReply, disableReaction, addContactDisable, needMigrateDB;
    public String emojiVersionJson;
    public Map<String, Boolean> fileTransferResumeBySession = new HashMap<>();

    public ZoomBuddy getMyself() { return myself; }
    public ZoomBuddy getBuddyWithJID(String jid) { return jid == null ? null : buddies.get(jid); }
    public ZoomGroup getGroupById(String id) { return id == null ? null : groups.get(id); }
    public ZoomChatSession getSessionById(String id) { return id == null ? null : sessions.get(id); }
    public IMProtos.GiphyMsgInfo getGiphyInfo(String id) { return giphies.get(id); }
    public int getBuddyCount() { return buddies.size(); }
    public int getGroupCount() { return groups.size(); }
    public long getMaxRawFileSizeInByte() { return maxRawFileSizeInByte; }
    public int myNotesGetOption() { return myNotesOption; }
    public int getFileTransferInReceiverOption() { return fileTransferInReceiverOption; }
    public int imChatGetOption() { return imChatOption; }
    public int e2eGetMyOption() { return e2eMyOption; }
    public int getPlayableVideoOption() { return playableVideoOption; }
    public int getSearchKeyMinLength() { return searchKeyMinLength; }
    public boolean isFileTransferResumeEnabled(String sessionId) { return Boolean.TRUE.equals(fileTransferResumeBySession.get(sessionId)); }
    public boolean isEnableRecordMessage() { return enableRecordMessage; }
    public boolean isDisableReply() { return disableReply; }
    public boolean isDisableReaction() { return disableReaction; }
    public boolean isAddContactDisable() { return addContactDisable; }
    /** True when both users are known and belong to different organisations. */
    public boolean isRealNotSameOrg(String jid1, String jid2) {
        String a = orgByJid.get(jid1), b = orgByJid.get(jid2);
        return a != null && b != null && !a.equals(b);
    }
    public String emojiVersionGetJsonStr() { return emojiVersionJson; }
    /** Records the download and returns its id (the url). */
    public String downloadFileByUrl(String url, String filePath, boolean overwrite) { downloads.add(new String[]{url, filePath}); return url; }
    public void setNeedMigrateDB(boolean need) { needMigrateDB = need; }
}
