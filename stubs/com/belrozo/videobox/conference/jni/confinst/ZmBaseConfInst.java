package com.belrozo.videobox.conference.jni.confinst;

// Stand-in for the native meeting engine's conference instance (JNI): the default or breakout-master conference, with
// its status object, share manager, users and per-type sinks kept in fields.
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confinst.session.ConfInstSession;
import java.util.HashMap;
import java.util.Map;

public class ZmBaseConfInst {
    protected CmmConfStatus confStatus = new CmmConfStatus();
    protected ShareSessionMgr shareObj = new ShareSessionMgr();
    protected CmmUserList userList = new CmmUserList();
    public final Map<Integer, ConfInstSession> sessions = new HashMap<>();

    public CmmConfStatus getConfStatusObj() { return confStatus; }
    public ShareSessionMgr getShareObj() { return shareObj; }
    public CmmUserList getUserList() { return userList; }
    public CmmUser getUserById(long userId) { return userList.getUserById(userId); }
    public ConfInstSession getConfInstSession(int confInstSessionType) { return sessions.get(confInstSessionType); }
}
