/*
 * Holds process-wide meeting state and reacts to conference callbacks. Status changes, command
 * events, session events and user changes arrive here and are either passed first to ConfInstMgr
 * or VideoStatusMgr or handled locally. Flags set by these callbacks (started, pending state
 * change, declined call, suppressed end message, stopping) steer later decisions, above all which
 * end-of-meeting message onConfLeaveComplete shows. The leave-complete path also keeps a persisted
 * count of good meetings and tears down the conference services. reset clears the per-meeting
 * flags between meetings but leaves pendingStateChange as it is.
 */
package com.belrozo.videobox.confstatus;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.belrozo.videobox.MeetingEndMessageActivity;
import com.belrozo.videobox.PTService;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.broadcast.ZmPtBroadCastReceiver;
import com.belrozo.videobox.broadcast.model.BroadcastEvent;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import com.belrozo.videobox.confapp.meeting.confhelper.ZoomRateHelper;
import com.belrozo.videobox.confapp.meeting.vb.ZmVirtualBackgroundMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.confapp.qa.ZoomQAUI;
import com.belrozo.videobox.conference.context.ConfContextManager;
import com.belrozo.videobox.conference.model.event.ConfCmdStatus;
import com.belrozo.videobox.confinst.session.ConfInstMgr;
import com.belrozo.videobox.confui.ConfSettings;
import com.belrozo.videobox.sdk.ServiceLocator;
import com.belrozo.videobox.util.NotificationMgr;
import com.belrozo.videobox.util.ServiceStarter;

import java.util.List;
import java.util.Locale;

import us.zoom.androidlib.app.model.ZmActivityLifecycleMgr;
import us.zoom.androidlib.app.preference.ZMPreferencesStoreUtils;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAppUtils;
import us.zoom.androidlib.utils.ZmDeviceUtils;
import us.zoom.androidlib.utils.ZmLocaleUtils;
import us.zoom.androidlib.utils.ZmMimeTypeUtils;
import us.zoom.androidlib.utils.ZmNetworkUtils;
import us.zoom.androidlib.utils.ZmStringUtils;

public class ConfStatusMgr {
	private static final String TAG = "ZmConfStatusMgr";
	/**
	 * Created eagerly at class load, so every caller shares this one instance and its flags.
	 */
	private static ConfStatusMgr INSTANCE = new ConfStatusMgr();

	private boolean confStarted = false;
	private boolean pendingStateChange = false;
	private boolean virtualBgDisableRequested = false;
	private boolean needsRefresh = false;
	private int lastStatus = -1;
	private long startTime = 0;
	private boolean pendingCallback = false;
	/**
	 * When true, the numbered leave reasons show no end message; the default leave reason is
	 * governed by callDeclined instead.
	 */
	private boolean suppressEndMessage = false;
	/**
	 * Refreshed only on the main thread; other threads read the last value stored here.
	 */
	private transient int cachedUserCount = 0;
	/**
	 * Latched true by onUserStatusChanged once a second user is present, which makes
	 * isCallWaitingForUsers return false until reset.
	 */
	private transient boolean confStopping = false;
	/**
	 * Set by leaveConfByReason for reasons 47 and 48, and stops the default end message in
	 * onConfLeaveComplete.
	 */
	private boolean callDeclined = false;

    private ConfStatusMgr() {

	}

	public static ConfStatusMgr getInstance() {
		return INSTANCE;
	}

    private void reportOsArchInfo() {
        // Joins the release string and the preferred ABI with commas, for example
        // "android,13,arm64-v8a".
        String osType = "android," + Build.VERSION.RELEASE + "," + ZmDeviceUtils.getPreferredCpuABI();
        ConfMgr.getInstance().mmrMonitorLog("os_arch_info", osType);
    }

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void resetLastStatus() {
		this.lastStatus = -1;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	/**
	 * True while a call launched with reason 1 is still waiting for the other side, meaning it is
	 * either not connected or has fewer than two users. Example: a connected call with one user
	 * returns true; with two users it returns false.
	 */
	public boolean isCallWaitingForUsers() {
		// Once stopping is latched, the call is never reported as waiting, whatever the live
		// counts say.
		if (confStopping) {
			return false;
		}

		ConfMgr confMgr = ConfMgr.getInstance();
		CmmConfContext confContext = confMgr.getConfContext();
		if (confContext == null) {
			return false;
		}

		boolean connected = confMgr.isConfConnected();
		boolean isCall = confContext.isCall();
		int launchReason = confContext.getLaunchReason();
		int userCount = getUserCount();
		ZMLog.i(TAG, "isCall=%b, launchReason=%d, userCount=%d", isCall, launchReason, userCount);
		return isCall && launchReason == 1
				&& (!connected || userCount < 2);
	}

	public boolean isPendingStateChange() {
		return pendingStateChange;
	}

	public boolean isVirtualBgDisableRequested() {
		return virtualBgDisableRequested;
	}

	public boolean isConfStarted() {
		return confStarted;
	}

	public boolean isPendingCallback() {
		return pendingCallback;
	}

	public boolean isNeedsRefresh() {
		return needsRefresh;
	}

	/**
	 * Translates the helper's data network type into the code ConfMgr takes. For example, type 1
	 * becomes 2, types 2 and 3 become 3, type 4 becomes 1, and anything else becomes 0.
	 */
	public void updateNetworkType() {
		int dataNetworkType = ZmNetworkUtils.getDataNetworkType(VideoBoxApplication.getInstance());
		int netyworkType = 0;
		// map the data network type to the value ConfMgr expects
		switch (dataNetworkType) {
			case 1:
				netyworkType = 2;
				break;

			case 2:
			case 3:
				netyworkType = 3;
				break;

			case 4:
				netyworkType = 1;
				break;

			default:
				netyworkType = 0;
				break;
		}
		ConfMgr.getInstance().setAndroidNetworkType(netyworkType, 0);
	}

	public void notifyWifiSignal() {
		Context context = VideoBoxApplication.getInstance();
		if (context == null) {
			return;
		}

		try {
			Context applicationContext = context.getApplicationContext();
			WifiManager wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return;
			}
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				// With 101 levels, the RSSI maps onto a scale from 0 to 100.
				int signalLevel = WifiManager.calculateSignalLevel(info.getRssi(), 101);
				ConfMgr.getInstance().setWifiSignalQuality(signalLevel);
			}
		} catch (Throwable e) {
			ZMLog.w(TAG, e, "notifyWifiSignal failure");
		}
	}

	public void disableVirtualBackground() {
		// Records the request first, then asks the virtual background manager to apply it against
		// the current lifecycle.
		virtualBgDisableRequested = true;
		ZmVirtualBackgroundMgr.getInstance().checkDisableVBAccordingToLifecycle();
	}

	private void handleSpecialStatus(int status) {
		// Status codes 1, 59, 50 and 51 reset the ConfSettings times to zero; every other code
		// leaves them alone.
		if (status == 1
				|| status == 59
				|| status == 50
				|| status == 51) {
			ConfSettings.resetTimes(0, 0);
		}
	}

	public void setPendingCallback(boolean pendingCallback) {
		this.pendingCallback = pendingCallback;
	}

	public void setSuppressEndMessage(boolean suppressEndMessage) {
		this.suppressEndMessage = suppressEndMessage;
	}

	/**
	 * On the main thread, returns 0 without touching the cache until ConfMgr is initialised; after
	 * that it reads a fresh count and caches it. Off the main thread it returns the cached count,
	 * which may be stale.
	 */
	public int getUserCount() {
		if (ZmAppUtils.isMainThread()) {
			if (!ConfMgr.getInstance().isInitialForMainboard()) {
				return 0;
			}
			cachedUserCount = ConfMgr.getInstance().getUserCount(true);
		}
		return cachedUserCount;
	}

	public void onUserStatusChanged(int amendment, long userId, int result) {
		int count = getUserCount();
		cachedUserCount = count;
		// Amendment 0 with at least two users latches confStopping; only reset clears the latch.
		if (amendment == 0 && count >= 2) {
			confStopping = true;
		}

		// A notification is only considered while the app is not in front.
		if (ZmActivityLifecycleMgr.getInstance().isAtFront()) {
			return;
		}

		//check for silent mode
		boolean isSilentMode = isSilentModeUser(amendment, userId);
		if (!isSilentMode) {
			return;
		}

		// show a notification for the users on hold
		List<CmmUser> listSilientUser = ConfMgr.getInstance().getClientOnHoldUserList();
		NotificationMgr.showOnHoldUsersNotification(VideoBoxApplication.getGlobalContext(),
				listSilientUser);
	}

	public void onConfEventUpdate(ConfCmdStatus status) {
		// Commands not listed here are ignored.
		switch (status.getCmd()) {
			case 1:
				confStarted = true;
				break;
			case 156:
				// Admit-all is enabled for any value other than 1.
				ConfDataHelper.getInstance().setmEnableAdmitAll(status.getValue() != 1);
				break;
			case 8:
				pendingStateChange = true;
				break;
			case 22:
				ConfSettings.resetTimes(0, 0);
				break;
		}
	}

	/**
	 * Statuses 47 and 48 count as skippable while ConfSettings says call ends should be ignored. A
	 * skipped status is not recorded in lastStatus; every other status is.
	 */
	public boolean shouldSkipStatus(int status) {
		if ((status == 47
				|| status == 48)
				&& ConfSettings.shouldIgnoreCallEnd()) {
			return true;
		}

		this.lastStatus = status;
		return false;
	}

	public void leaveConfByReason(int reason) {
		ConfMgr confMgr = ConfMgr.getInstance();
		// Reasons 0 and 10 send the reason as text and leave. Reasons 47 and 48 mark the call
		// declined and end the whole conference. Reason 6 only sends a broadcast, and any other
		// reason does nothing.
		switch (reason) {
			case 0:
				confMgr.notifyConfLeaveReason(String.valueOf(reason), true);
				confMgr.leaveConference();
				break;
			case 47:
			case 48:
				ZMLog.i(TAG, "onCallDeclined");
				callDeclined = true;
				confMgr.endConference();
				break;

			case 10:
				confMgr.notifyConfLeaveReason(String.valueOf(reason), true);
				confMgr.leaveConference();
				break;
			case 6:
				ZmPtBroadCastReceiver.sendBroadcast(VideoBoxApplication.getNonNullInstance(),
						new BroadcastEvent(0, null));
				break;
		}
	}

	/**
	 * Handlers run in a fixed order, and the first one that returns true consumes the event. A
	 * command claimed by ConfInstMgr or VideoStatusMgr therefore never reaches the switch below.
	 */
	public void dispatchConfEvent(ConfCmdStatus status) {
		if (ConfInstMgr.getInstance().onConfCmd(status)) {
			return;
		}

		if (VideoStatusMgr.getInstance().onConfEvent(status)) {
			return;
		}

		int cmd = status.getCmd();
		switch (cmd) {
			case 1:
				// For this command, the value carries the leave reason.
				onConfLeaveComplete(status.getValue());
				break;
			case 2:
				ConfEventDispatcher.getInstance().dispatch();
				break;
			case 49:
				ConfSettings.setConfEventPending(true);
				break;
		}
	}

	public void onConfStatusChanged(int confStatus) {
		switch (confStatus) {
			case 13:
				CmmConfStatus confStatusObj = ConfMgr.getInstance().getConfStatusObj();
				if (confStatusObj != null) {
					Locale locale = ZmLocaleUtils.getLocalDefault();
					// Builds a language-country tag from the default locale, for example "en-US".
					confStatusObj.setLangcode(locale.getLanguage() + "-" + locale.getCountry());
				}
				// The background service is only started outside SDK mode.
				if (!ServiceLocator.getInstance().isSdkMode()) {
					ServiceStarter.start(PTService.ACTION_START, PTService.class);
				}

				ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
				if (qaComponent != null) {
					qaComponent.setZoomQAUI(ZoomQAUI.getInstance());
				}
                reportOsArchInfo();
				break;
			case 23:
				VideoBoxApplication.getInstance().setConfUIPreloaded(false);
				ConfContextManager.getInstance().handleConfClosed();
				break;
		}

		// Every status, whether handled above or not, is forwarded to the dispatcher after the
		// local work.
		ConfEventDispatcher.getInstance().dispatch(confStatus);
	}

	/**
	 * Updates the good-meeting counter, shows the end message that fits the leave reason, and may
	 * broadcast the rating prompt. It then resets instance state and, unless the context manager
	 * handles the close, releases conference services.
	 */
	private void onConfLeaveComplete(long leaveReason) {
		ZMLog.i(TAG, "onConfLeaveComplete");
		// count good-quality meetings
		ZoomRateHelper zoomRateHelper = new ZoomRateHelper();
		int times = ZMPreferencesStoreUtils.getInt(VideoBoxApplication.getInstance(), "PREFERENCE_PROVIDER_DEFAULT_SP_NAME", ZoomRateHelper.getGoodQualityMeetingTimesKey(VideoBoxApplication.getInstance()), 0, false);
		boolean needShow = false;
		// The counter stops changing once it reaches 3. Reason 2 or 0 with a score above 90 adds
		// one only if the meeting ran at least ten minutes; a shorter good meeting leaves the
		// counter unchanged, and any other reason or score resets it to 0. Example: stored 2,
		// reason 0, score 95 and 12 minutes give 3, and with the store app present, needShow
		// becomes true.
		if (times < 3) {
			if ((leaveReason == 2 || leaveReason == 0) && zoomRateHelper.getMeetingScore() > 90) {
				if (zoomRateHelper.getMeetingElapsedMinute() >= 10) {
					++times;
					ZMPreferencesStoreUtils.putInt(VideoBoxApplication.getInstance(), "PREFERENCE_PROVIDER_DEFAULT_SP_NAME", ZoomRateHelper.getGoodQualityMeetingTimesKey(VideoBoxApplication.getInstance()), times, false);
					if (times == 3) {
						if (ZmMimeTypeUtils.hasGooglePlayStoreApp(VideoBoxApplication.getInstance())) {
							needShow = true;
						}
					}
				}
			} else {
				ZMPreferencesStoreUtils.putInt(VideoBoxApplication.getInstance(), "PREFERENCE_PROVIDER_DEFAULT_SP_NAME", ZoomRateHelper.getGoodQualityMeetingTimesKey(VideoBoxApplication.getInstance()), 0, false);
			}
		}

		// Reasons 1, 3, 6, 9, 10 and 11 share the plain end message, while 2, 4 and 7 have their
		// own branches; all of these honour suppressEndMessage.
		switch ((int) leaveReason) {
			case 1:
			case 3:
			case 6:
			case 9:
			case 10:
			case 11:
				if (!suppressEndMessage) {
					MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getInstance(), (int) leaveReason);
				}
				break;
			case 2: {
				if (!suppressEndMessage) {
					CmmConfContext contextIntent = ConfMgr.getInstance().getConfContext();
					boolean show = false;
					if (contextIntent != null && contextIntent.getOrginalHost()) {
						int giftMeetingTimes = contextIntent.getGiftMeetingCount();
						String upgradeUrl = contextIntent.getUpgradeUrl();
						if (giftMeetingTimes > 0 && giftMeetingTimes < 3 && !ZmStringUtils.isEmptyOrNull(upgradeUrl)) {
							MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getInstance(), (int) leaveReason);
							show = true;
						}
					}
					if (!show) {
						MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getInstance(), (int) leaveReason);
					}
				}
				break;
			}
			case 7: {
				if (!suppressEndMessage) {
					// Reason 7 passes ConfMgr's last network error code along with the message.
					MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getInstance(), (int) leaveReason, ConfMgr.getInstance().getLastNetworkErrorCode());
				}
				break;
			}
			case 4: {
				if (!suppressEndMessage) {
					CmmConfContext contextIntent = ConfMgr.getInstance().getConfContext();
					boolean show = false;
					int giftMeetingTimes;
					String upgradeUrl;
					if (contextIntent != null && contextIntent.getOrginalHost()) {
						giftMeetingTimes = contextIntent.getGiftMeetingCount();
						upgradeUrl = contextIntent.getUpgradeUrl();
						// For the original host, when the prompt is enabled and the gift count is
						// 0 or at least 3, the upgrade message is shown with flag true. Otherwise,
						// a positive gift count with a non-empty URL shows it with flag false.
						// Example: prompt enabled, count 1 and URL set give flag false. If neither
						// case applies, the plain end message follows.
						if (ConfSettings.isUpgradePromptEnabled()
								&& (giftMeetingTimes == 0 || giftMeetingTimes >= 3)) {
							MeetingEndMessageActivity.showUpgradeMessage(VideoBoxApplication.getNonNullInstance(), giftMeetingTimes, upgradeUrl, true);
							show = true;
						} else if (giftMeetingTimes > 0 && !ZmStringUtils.isEmptyOrNull(upgradeUrl)) {
							MeetingEndMessageActivity.showUpgradeMessage(VideoBoxApplication.getNonNullInstance(), giftMeetingTimes, upgradeUrl, false);
							show = true;
						}
					}
					if (!show) {
						MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getInstance(), (int) leaveReason);
					}
				}
				break;
			}
			default: {
				// The fallback ignores suppressEndMessage and is skipped only for a declined call.
				if (!callDeclined) {
					MeetingEndMessageActivity.showEndMessage(VideoBoxApplication.getNonNullInstance(), null);
				}
				break;
			}
		}
		// The rating broadcast goes out after the end message, and only on the leave where the
		// counter reached 3.
		if (needShow) {
			ZmPtBroadCastReceiver.sendBroadcast(VideoBoxApplication.getNonNullInstance(),
					new BroadcastEvent(7, null));
		}

		ConfInstMgr.getInstance().reset();
		// When the context manager does not take over the close, services are released; outside
		// SDK mode, the conference is also cleaned up and its service stopped.
		if (!ConfContextManager.getInstance().handleConfClosed()) {
			ServiceLocator.getInstance().getConfServicesHelper().release();

			if (!ServiceLocator.getInstance().isSdkMode()) {
				ConfMgr.getInstance().cleanupConf();
				VideoBoxApplication.getNonNullInstance().stopConfService();
			}
		}
	}

	/**
	 * Special status resets run first, even when ConfInstMgr then consumes the event. Otherwise,
	 * VideoStatusMgr gets the status together with the computed silence flag.
	 */
	public void onSessionEvent(int eventType, int statusCode, long userId, int extendValue) {
		//处理特殊情况
		handleSpecialStatus(statusCode);

		boolean bSilence = ConfSettings.isSilentModeEvent(eventType, userId);

		if (ConfInstMgr.getInstance().onSessionEvent(statusCode, bSilence, extendValue)) {
			return;
		}

		VideoStatusMgr.getInstance().onConfStatusChanged(statusCode, userId, bSilence);
	}


	/**
	 * Always false while silent-mode notifications are disabled. Amendment 0 asks whether the
	 * current user is silent, 1 looks the user up among those who left and skips failover users,
	 * and 2 is true when the user is present but not silent; any other amendment gives false.
	 */
	private boolean isSilentModeUser(int amendment, long userId) {
		if (!ConfSettings.isSilentModeNotificationEnabled()) {
			return false;
		}
		switch (amendment) {
			case 0: {
				CmmUser user = ConfMgr.getInstance().getUserById(userId);
				if (user != null && user.inSilentMode()) {
					return true;
				}
				return false;
			}
			case 1: {
				CmmUserList userlist = ConfMgr.getInstance().getUserList();
				CmmUser user = null;
				if (userlist != null) {
					user = userlist.getLeftUserById(userId);
				}
				if (user != null && !user.isFailoverUser() && user.inSilentMode()) {
					return true;
				}
				return false;
			}
			case 2: {
				CmmUser user = ConfMgr.getInstance().getUserById(userId);
				if (user != null && !user.inSilentMode()) {
					return true;
				}
				return false;
			}
			default:
				return false;
		}
	}

	/**
	 * Returns per-meeting state to its initial values; pendingStateChange is not touched here.
	 */
	public void reset() {
		confStarted = false;
		virtualBgDisableRequested = false;
		needsRefresh = false;
		lastStatus = -1;
		startTime = 0;
		pendingCallback = false;
		suppressEndMessage = false;
		cachedUserCount = 0;
		confStopping = false;
		callDeclined = false;
	}

}
