/*
 * Puts the app's singletons back to a known state before each test and returns a fresh conference
 * manager for the test to drive and inspect.
 */
package com.belrozo.videobox;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import com.belrozo.videobox.confinst.session.ActiveConfInstMgr;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.tracking.TrackingEvent;
import org.robolectric.RuntimeEnvironment;

/** A fresh stand-in engine and host for each test: the pieces keep their state in singletons. */
public final class MeetingTestSupport {
    /**
     * Private so the class is used only through its static method.
     */
    private MeetingTestSupport() { }

    public static ConfMgr reset() {
        VideoBoxApplication.attach(RuntimeEnvironment.getApplication());
        PTApp.resetForTest();
        ConfStatusMgr.getInstance().reset();
        ConfDataHelper.getInstance().setMyVideoStarted(false);
        ActiveConfInstMgr.getInstance().setActiveConfInstType(1);
        AppSdkMode.setSDKMode(false);
        ConfSettings.disabledFeatures.clear();
        ConfSettings.recordingReminderSuppressed = false;
        TrackingEvent.setSender(null);
        TrackingEvent.drainOutbox();
        // Built after the other singletons are reset; tests read its recorded fields, such as
        // leaveCalled and networkType, to check what the code did.
        ConfMgr conf = ConfMgr.resetForTest();
        com.belrozo.videobox.confinst.session.ConfInstMgr.getInstance().reset();
        return conf;
    }
}
