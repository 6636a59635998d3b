package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's user list: present users, users who left, and the peer.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CmmUserList {
    private final Map<Long, CmmUser> users = new LinkedHashMap<>();
    private final Map<Long, CmmUser> leftUsers = new LinkedHashMap<>();
    public void addUser(CmmUser u) { users.put(u.getNodeId(), u); leftUsers.remove(u.getNodeId()); }
    public void removeUser(long id) { CmmUser u = users.remove(id); if (u != null) leftUsers.put(id, u); }
    public CmmUser getUserById(long id) { return users.get(id); }
    public CmmUser getLeftUserById(long id) { return leftUsers.get(id); }
    public List<CmmUser> getUsers() { return new ArrayList<>(users.values()); }
    public int getUserCount(boolean includeSilent) {
        int n = 0;
        for (CmmUser u : users.values()) if (includeSilent || !u.inSilentMode()) n++;
        return n;
    }
    /** The other user in a two-person meeting (the first present user who is not me). */
    public CmmUser getPeerUser(boolean isLeft, boolean onlyFromRawData) {
        long me = ConfMgr.getInstance().myselfId;
        for (CmmUser u : (isLeft ? leftUsers : users).values()) if (u.getNodeId() != me) return u;
        return null;
    }
}
