package com.belrozo.videobox.confapp.meeting.immersive;

// Stand-in for the native meeting engine's immersive-scene manager: the layout data store (resource path and the
// layout XML loaded, checked only for being well-formed XML), the users placed in the scene, and its flags.
import com.belrozo.videobox.confapp.ConfMgr;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import org.xmlpull.v1.XmlPullParser;
import us.zoom.androidlib.app.ZMActivity;

public class ZmImmersiveMgr {
    public static class DataMgr {
        public String resBasePath, layoutXml;
        public void refreshResBasePath(String layoutId) { resBasePath = "immersive/" + layoutId; }
        public boolean loadCustomLayoutByXmlString(String xml) {
            if (xml == null || xml.isEmpty()) return false;
            try {
                XmlPullParser p = android.util.Xml.newPullParser();
                p.setInput(new StringReader(xml));
                while (p.next() != XmlPullParser.END_DOCUMENT) { }
                layoutXml = xml;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    private static final ZmImmersiveMgr INSTANCE = new ZmImmersiveMgr();
    private final DataMgr dataMgr = new DataMgr();
    public final Set<Long> inSceneUsers = new HashSet<>(), eraseBackgroundUsers = new HashSet<>();
    public boolean immerseModeDisabled, sceneController, galleryLocked;
    public static ZmImmersiveMgr getInstance() { return INSTANCE; }
    public DataMgr getDataMgr() { return dataMgr; }
    public boolean isImmerseModeDisabled() { return immerseModeDisabled; }
    public boolean isSceneController() { return sceneController; }
    public void clearData() { dataMgr.layoutXml = null; inSceneUsers.clear(); }
    public void clearInSceneUserSet() { inSceneUsers.clear(); }
    public void clearEraseBackgroundUserSet() { eraseBackgroundUsers.clear(); }
    /** Locks the gallery when the meeting is view-only. */
    public void checkLockImmersiveGalleryView(ZMActivity activity) { galleryLocked = ConfMgr.getInstance().isViewOnlyMeeting(); }
}
