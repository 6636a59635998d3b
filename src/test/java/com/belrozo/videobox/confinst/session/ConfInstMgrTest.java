/*
 * Checks how conference instances are looked up by type, how a breakout master's share sink is set
 * up and torn down, and how the active instance decides which share object callers get. The test
 * walks one sequence: it registers the instances, makes type 2 active, then sends a conference
 * command that hands control back to type 1. Every step uses process-wide singletons, so
 * MeetingTestSupport.reset() runs first to drop state left by earlier tests.
 */
package com.belrozo.videobox.confinst.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.conference.jni.confinst.ZmBoMasterConfInst;
import com.belrozo.videobox.conference.jni.share.ZmBoMasterShareSink;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main conference and a breakout master, with their sinks. */
@RunWith(RobolectricTestRunner.class)
public class ConfInstMgrTest {
    // A breakout master has its own share and sink; leaving it makes the main conference active again
    @Test
    public void breakoutInstanceHasItsOwnShareAndEndsBackInTheMain() {
        ConfMgr main = MeetingTestSupport.reset();
        // After reset, type 1 resolves to the same ConfMgr that reset returned, and type 2
        // resolves to the breakout master singleton.
        assertSame(main, ConfInstMgr.getInstance().getConfInst(1));
        assertSame(ZmBoMasterConfInst.getInstance(), ConfInstMgr.getInstance().getConfInst(2));

        // Init and uninit take the same pair of arguments. The assertions show that the pair
        // reaches the breakout master's share sink and that uninit clears its init flag.
        ConfInstStateMgr.getInstance().initConfInstSink(2, 3);
        assertTrue(ZmBoMasterShareSink.getInstance().isInit());
        ConfInstStateMgr.getInstance().unInitConfInstSink(2, 3);
        assertFalse(ZmBoMasterShareSink.getInstance().isInit());

        // The breakout master is registered and made active before getActiveShareObj is asked, so
        // the call returns that master's share object.
        ConfInstMgr.getInstance().putConfInst(2, ZmBoMasterConfInst.getInstance());
        ActiveConfInstMgr.getInstance().setActiveConfInstType(2);
        assertSame(ZmBoMasterConfInst.getInstance().getShareObj(), ConfInstMgr.getInstance().getActiveShareObj());
        // The first command returns true and moves the active type back to 1, so the active share
        // object becomes the main conference's again. Sending the identical command a second time
        // returns false.
        assertTrue(ConfInstMgr.getInstance().onConfCmd(new ConfCmdStatus(1, 0)));
        assertEquals(1, ActiveConfInstMgr.getInstance().getActiveConfInstType());
        assertSame(main.getShareObj(), ConfInstMgr.getInstance().getActiveShareObj());
        assertFalse(ConfInstMgr.getInstance().onConfCmd(new ConfCmdStatus(1, 0)));
    }
}
