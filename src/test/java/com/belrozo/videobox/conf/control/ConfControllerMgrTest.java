/*
 * Drives the conference controller and status manager under Robolectric and checks what reaches
 * the UI, the conference manager, system services and broadcasts. Each test starts from
 * MeetingTestSupport.reset, which returns the conference manager whose recorded fields the
 * assertions read. Only the first test opens a conference screen.
 */
package com.belrozo.videobox.conf.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.MeetingEndMessageActivity;
import com.belrozo.videobox.MeetingTestSupport;
import com.belrozo.videobox.PTService;
import com.belrozo.videobox.common.process.ZmProcessStateImpl;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAUI;
import com.belrozo.videobox.confstatus.ConfEventDispatcher;
import com.belrozo.videobox.confstatus.ConfStatusMgr;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.conference.model.handler.ZmConfUIHandler;
import com.belrozo.videobox.conference.model.message.ConfNativeMsg;
import com.belrozo.videobox.conference.model.message.ConfUICommand;
import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.confui.ConfUiCommandHelper;
import com.belrozo.videobox.sdk.ConfServicesHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import us.zoom.androidlib.app.model.ZmActivityLifecycleMgr;

/** The engine's callbacks as the native callback sink delivers them, and the meeting's status bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class ConfControllerMgrTest {
    private ConfMgr conf;
    /**
     * Set only by the test that needs a conference screen; tearDown skips it when it is null.
     */
    private ActivityController<ConfActivity> screen;

    @Before
    public void setUp() { conf = MeetingTestSupport.reset(); }

    @After
    public void tearDown() { if (screen != null) screen.pause().stop().destroy(); }

    // A conference command goes to the status managers and to the UI handlers registered for it
    @Test
    public void nativeCommandReachesRegisteredUiHandlerUnlessSilent() {
        screen = Robolectric.buildActivity(ConfActivity.class).setup();
        List<Object> received = new ArrayList<>();
        // Registered on the screen's Dialog session for status-change commands only; the handler
        // records each command's data and claims it.
        ConfUiCommandHelper.addConfUICommand(screen.get(), ZmUISessionType.Dialog, new ZmConfUIHandler<Object>(null) {
            @Override
            public <T> boolean handleUICommand(ConfUICommand<T> cmd) { received.add(cmd.getData()); return true; }
        }, ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);

        ConfCmdStatus adminAll = new ConfCmdStatus(156, 0);
        // The command with code 156 reaches the handler and is also expected to turn on the
        // admit-all flag in ConfDataHelper.
        assertTrue(ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_CMD_STATUS_CHANGED, adminAll)));
        assertEquals(1, received.size());
        assertTrue(com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper.getInstance().isEnableAdmitAll());

        // In silent mode onConfNativeMsg returns false and the handler is not called, so the count
        // stays at 1.
        conf.confContext.inSilentMode = true;
        assertFalse(ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_CMD_STATUS_CHANGED, new ConfCmdStatus(5, 0))));
        assertEquals(1, received.size());
    }

    // The host registers the receivers; a connectivity change is then reported to the engine
    @Test
    public void registeredReceiversReportNetworkType() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi network before registering, so the later
        // broadcast reads that state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Besides the receivers, registration is expected to install the process state
        // implementation and create the zm_meeting notification channel.
        ConfControllerMgr.getInstance().registerReceivers(app);
        assertTrue(ZmActivityLifecycleMgr.getInstance().getProcessStateImpl() instanceof ZmProcessStateImpl);
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("zm_meeting"));

        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Robolectric queues the broadcast on the main looper; idling it runs the receiver before
        // the network type is read, which the test expects to be 2 for Wi-Fi.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, conf.networkType);
    }

    // Asked to leave with reason 0, then told the leave completed with a network error (reason 7)
    @Test
    public void leaveShowsEndMessageAndReleasesTheConference() {
        ConfStatusMgr.getInstance().leaveConfByReason(0);
        assertTrue(conf.leaveCalled);
        assertEquals("0", conf.leaveReason);

        // Recorded before the leave completes so the end message can carry it in ARG_NET_ERROR.
        conf.lastNetworkErrorCode = 5003;
        // Read before the event because reset does not clear this counter; the test then checks
        // for exactly one more release.
        int releases = ConfServicesHelper.getInstance().getReleaseCount();
        ConfStatusMgr.getInstance().dispatchConfEvent(new ConfCmdStatus(1, 7));
        // Completing the leave starts MeetingEndMessageActivity with the event's reason, 7, and
        // the stored error code, 5003.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingEndMessageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(7, shown.getIntExtra(MeetingEndMessageActivity.ARG_REASON, -1));
        assertEquals(5003, shown.getIntExtra(MeetingEndMessageActivity.ARG_NET_ERROR, -1));
        assertEquals(releases + 1, ConfServicesHelper.getInstance().getReleaseCount());
        assertTrue(conf.cleanupCalled);
    }

    // Conference ready: language code, background service, Q&A sink, device log, status listeners
    @Test
    public void confReadyDoesItsHousekeeping() {
        List<Integer> statuses = new ArrayList<>();
        ConfEventDispatcher.Listener l = statuses::add;
        // Added just around the ready message and removed at once, so the singleton dispatcher
        // does not keep this listener for later tests.
        ConfEventDispatcher.getInstance().addListener(l);
        ConfControllerMgr.getInstance().onConfNativeMsg(new ConfNativeMsg<>(ZmConfNativeMsgType.CONF_STATUS_CHANGED, 13));
        ConfEventDispatcher.getInstance().removeListener(l);

        assertEquals("en-US", conf.getConfStatusObj().langcode);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PTService.class.getName(), service.getComponent().getClassName());
        assertEquals(PTService.ACTION_START, service.getAction());
        assertEquals(ZoomQAUI.getInstance(), conf.qaComponent.getZoomQAUI());
        assertTrue(conf.monitorLogs.get(0).startsWith("os_arch_info=android,"));
        // The listener is told exactly once, with the status value 13 from the message.
        assertEquals(List.of(13), statuses);
    }

    // The connectivity listener reports Wi-Fi quality on a 0..100 scale
    @Test
    public void wifiQualityIsReportedAsPercent() {
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        // Quality is read when notified: a level of 0.25 gives 25.
        ConfStatusMgr.getInstance().notifyWifiSignal();
        // Changing the level after notifying leaves the reported 25 in place, which shows the
        // value was taken at notify time.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        assertEquals(25, conf.wifiSignalQuality);
    }

    // A user put on hold while the app is in the background gives a notification
    @Test
    public void onHoldUserNotifiesWhileInBackground() {
        CmmUser waiting = new CmmUser(7, "Dana");
        // The user is put in silent mode before being added to the list; no conference screen is
        // started in this test.
        waiting.silentMode = true;
        conf.getUserList().addUser(waiting);
        // The event names user 7 twice, matching the id given to Dana above.
        ConfControllerMgr.getInstance().onUserEvent(0, 7, 7, 0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's text extra carries the user's name.
        assertEquals("Dana", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
    }
    // Rating prompt rule: the third good meeting in a row (score over 90, at least 10 minutes) asks for a rating
    @Test
    public void thirdGoodMeetingAsksForRating() {
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        // A package named com.android.vending is installed before the meeting ends, so the shadow
        // package manager reports it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_PROVIDER_DEFAULT_SP_NAME", Context.MODE_PRIVATE)
                .edit().putInt("good_quality_meeting_times", 2).commit();
        // An 11-minute meeting passes the 10-minute minimum.
        ConfStatusMgr.getInstance().setStartTime(System.currentTimeMillis() - 11 * 60000L);
        ConfStatusMgr.getInstance().dispatchConfEvent(new ConfCmdStatus(1, 0));
        Intent prompt = null;
        // Keeps the last broadcast with the receiver's action, since other broadcasts may be sent
        // during the test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (com.belrozo.videobox.broadcast.ZmPtBroadCastReceiver.ACTION.equals(i.getAction())) prompt = i;
        }
        assertNotNull(prompt);
        com.belrozo.videobox.broadcast.model.BroadcastEvent event = prompt.getParcelableExtra(com.belrozo.videobox.broadcast.ZmPtBroadCastReceiver.EXTRA_EVENT);
        // The prompt broadcast carries an event of type 7.
        assertEquals(7, event.getType());
    }
}
