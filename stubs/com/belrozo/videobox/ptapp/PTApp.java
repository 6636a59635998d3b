package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's main application object (PTApp): keeps in fields what the callers read
// (the messenger, the user profile, the admin's chat file-type policy, the domain). No native calls.
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.SearchMgr;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PTApp {
    public static boolean isEnableFullLog = false;
    private static PTApp instance = new PTApp();

    private ZoomMessenger zoomMessenger;
    private PTUserProfile currentUserProfile;
    private final MeetingHelper meetingHelper = new MeetingHelper();
    private final SearchMgr searchMgr = new SearchMgr();
    private MMFileContentMgr fileContentMgr = new MMFileContentMgr();
    private String zoomDomain = "https://localhost";
    /** Extensions (lower case) the admin blocks; empty allows all. */
    public final Set<String> blockedSendTypes = new HashSet<>();
    /** Download option per extension (lower case): 0 blocked, 1 allowed (the default), 2 allowed after a prompt. */
    public final java.util.Map<String, Integer> downloadOptions = new java.util.HashMap<>();
    private int logoutType = -1;

    public static PTApp getInstance() { return instance; }
    public static void resetForTest() { instance = new PTApp(); isEnableFullLog = false; }

    public ZoomMessenger getZoomMessenger() { return zoomMessenger; }
    public void setZoomMessenger(ZoomMessenger m) { zoomMessenger = m; }
    public boolean hasZoomMessenger() { return zoomMessenger != null; }
    public PTUserProfile getCurrentUserProfile() { return currentUserProfile; }
    public void setCurrentUserProfile(PTUserProfile p) { currentUserProfile = p; }
    public MeetingHelper getMeetingHelper() { return meetingHelper; }
    public SearchMgr getSearchMgr() { return searchMgr; }
    public MMFileContentMgr getZoomFileContentMgr() { return fileContentMgr; }
    public String getZoomDomain() { return zoomDomain; }
    public void setZoomDomain(String d) { zoomDomain = d; }
    public Object getZoomProductHelper() { return null; }
    public boolean isFileTypeAllowSendInChat(String ext) { return ext == null || !blockedSendTypes.contains(ext.toLowerCase(Locale.ROOT)); }
    public int isFileTypeAllowDownloadInChat(String ext, String ownerJid) {
        Integer option = downloadOptions.get(ext == null ? "" : ext.toLowerCase(Locale.ROOT));
        return option == null ? 1 : option;
    }
    public boolean isValidJoinMeetingLink(String link) { return link != null && link.matches("https?://\\S+/j/\\d{9,11}\\S*"); }
    public void logout(int type, boolean force) { logoutType = type; zoomMessenger = null; currentUserProfile = null; }
    public int getLastLogoutType() { return logoutType; }
}
