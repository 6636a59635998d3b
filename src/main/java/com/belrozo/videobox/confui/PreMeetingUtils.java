/*
 * Routes pre-meeting actions into a conference: scheduled items are started directly, opened by
 * their direct join link, or passed to ZmCheckExistingCall with a chosen link, while joins by
 * number build a ZMJoinById and call startConfrence. Launching the conference screen goes through
 * dismissAndLaunchConf, which clears the dialog tagged WAITING_DIALOG_TAG before
 * launchConfActivity builds and starts the intent. Some work is queued on the activity's event
 * task manager, so it runs against whichever ZMActivity the queued action receives. The shared
 * static Handler drives the polling in runWhenConfReady.
 */
package com.belrozo.videobox.confui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.confapp.meeting.premeeting.joinscene.ZMJoinById;
import com.belrozo.videobox.confapp.meeting.premeeting.joinscene.ZMStartMeeting;
import com.belrozo.videobox.confapp.meeting.premeeting.joinscene.ZmCheckExistingCall;
import com.belrozo.videobox.hiddensession.IMUtils;
import com.belrozo.videobox.fragment.JoinErrorDialog;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.tracking.MeetingTracker;
import com.belrozo.videobox.util.ActivityLauncher;
import com.belrozo.videobox.util.ErrorNotifier;
import com.belrozo.videobox.view.ScheduledMeetingItem;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.data.IUIElement;
import us.zoom.androidlib.data.event.EventAction;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmDialogUtils;
import us.zoom.androidlib.utils.ZmOsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;

public class PreMeetingUtils {
  private static final String TAG = "PreMeetingUtils";
  public static final String WAITING_DIALOG_TAG = "join_onzoom_waiting_dialog";
  /**
   * Created during class initialization with the no-argument constructor, so it posts to the
   * Looper of the thread that first loads this class, and runWhenConfReady's retries run on that
   * thread.
   */
  private static Handler handler = new Handler();

  private static void startScheduledMeeting(Context context, ScheduledMeetingItem item, boolean isEdit) {
    // Only a ZMActivity context can start; tracking fires only when the start returns 0, with isEdit
    // picking the edit event.
    if (context instanceof us.zoom.androidlib.app.ZMActivity) {
      int rstart = new ZMStartMeeting(item.getMeetingNo(), item.getId()).startConfrence(context);
      if (rstart == 0) {
        if (isEdit) {
          MeetingTracker.sendEditScheduledMeetingEvent(item);
        } else {
          MeetingTracker.sendScheduledMeetingEvent(item);
        }
      }
    }
  }

  /**
   * On Android Q and later, a resumed launch from a ZMActivity is queued under
   * "sinkConfProcessReadly" instead of running at once; when the action runs it launches from the
   * ZMActivity it is given, and does nothing if given anything else. Every other case launches
   * straight away.
   */
  public static void launchConfWhenReady(Context context, ZMConfIntentWrapper intentWrapper, boolean isResume) {
    if (isResume && (context instanceof ZMActivity) && ZmOsUtils.isAtLeastQ()) {
      ((ZMActivity) context).getNonNullEventTaskManagerOrThrowException()
          .pushLater("sinkConfProcessReadly", new EventAction("sinkConfProcessReadly") {
            @Override
            public void run(IUIElement iuiElement) {
              if (iuiElement instanceof ZMActivity) {
                ZMActivity activity = (ZMActivity) iuiElement;
                dismissAndLaunchConf(activity, intentWrapper, true);
              }
            }
          });
    } else {
      dismissAndLaunchConf(context, intentWrapper, isResume);
    }
  }

  /**
   * Runs the task on the calling thread if the conference process is ready, otherwise retries
   * through the handler, cutting 20 from delayMs per try. With delayMs 100 the checks fall at
   * about 0, 20, 40, 60, 80 and 100 ms; with 30 they fall at 0, 20 and 40, because the budget goes
   * 30, 10, -10.
   */
  public static void runWhenConfReady(Runnable runnable, long delayMs) {
    if (VideoBoxApplication.getInstance().isConfProcessReady()) {
      runnable.run();
    } else {
      if (delayMs > 0) {
        // poll every 20 ms until the conf process is ready or the time runs out
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            runWhenConfReady(runnable, delayMs - 20);
          }
        }, 20);
      } else {
        // Once the budget is used up the task is dropped without ever running, and the preloaded
        // flag is cleared.
        VideoBoxApplication.getInstance().setConfUIPreloaded(false);
      }
    }
  }

  /**
   * The waiting dialog is only dismissed for a resumed launch from an active activity, but the
   * conference is launched in every case.
   */
  private static void dismissAndLaunchConf(Context context, ZMConfIntentWrapper intentWrapper, boolean isResume) {
    if (isResume && (context instanceof ZMActivity)) {
      ZMActivity activity = (ZMActivity) context;
      if (activity.isActive()) {
        ZmDialogUtils.dismissWaitingDialog(activity.getSupportFragmentManager(), WAITING_DIALOG_TAG);
      }
    }
    launchConfActivity(context, intentWrapper);
  }

  /**
   * join meeting for a scheduled meeting.
   *
   * @param schedItem is a scheduled meeting item. It must not be null.
   */
  public static void joinScheduledMeeting(Context context, ScheduledMeetingItem schedItem, boolean isEdit) {
    // Example traces: a direct meeting with ticket join off is started by the host and opened by
    // its direct join URL for others; a host of a non-direct meeting with no join URL domain
    // starts it; a non-host of a non-direct meeting goes through the existing-call check with the
    // personal link.
    boolean isHost = schedItem.ismIsCanStartMeetingForMySelf();
    boolean canJoinByTicket = canJoinByTicket();
    boolean isDirect = schedItem.ismIsEventDirectMeeting();
    if (isDirect && !canJoinByTicket) {
      if (isHost) {
        startScheduledMeeting(context, schedItem, isEdit);
      } else {
        IMUtils.openLink(context, schedItem.getmEventDirectMeetingJoinUrl());
      }
      return;
    }
    // Reached for non-direct meetings, and for direct ones only when ticket join is enabled.
    if (isHost && ZmStringUtils.isEmptyOrNull(schedItem.getmJoinUrlDomain()) && !isDirect) {
      startScheduledMeeting(context, schedItem, isEdit);
    } else {
      String personal_link = schedItem.getPersonalLink();
      // With ticket join enabled, a direct meeting swaps the personal link for the host's join URL
      // or the event's direct join URL.
      if (isDirect) {
        personal_link = isHost ? schedItem.getJoinMeetingUrl() : schedItem.getmEventDirectMeetingJoinUrl();
      }
      // Non-activity contexts drop the join here with no feedback.
      if (context instanceof ZMActivity) {
        new ZmCheckExistingCall((ZMActivity) context, schedItem, personal_link);
      }
    }
  }

  /**
   * join meeting by meeting number
   */
  public static void joinById(Context context, final long sessionKey, String topic, final String meetingNo,
                              String pwd, String vanityId, boolean isVanity, String extend) {
    // Without a current profile the join still proceeds, with an empty user name.
    String userName;
    PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
    if (userProfile != null) {
      userName = userProfile.getUserName();
    } else {
      userName = "";
    }
    // A zero session key or a vanity join uses the constructor without session key, password and
    // vanity id, so pwd and vanityId are ignored in that case.
    if (sessionKey == 0 || isVanity) {
      new ZMJoinById(userName, topic, meetingNo, isVanity, extend).startConfrence(context);
    } else {
      new ZMJoinById(sessionKey, userName, meetingNo, pwd, vanityId, extend).startConfrence(context);
    }
  }

  /**
   * False whenever no current user profile exists.
   */
  public static boolean canJoinByTicket() {
    PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
    if (userProfile != null) {
      return userProfile.isJoinMeetingByTicketEnable();
    }
    return false;
  }


  public static void handleJoinOnZoomResult(final ZMActivity activity, final String meetingKey, final String topic,
                                            final String meetingNo, final int respStatus, final int retStatus) {
    ZMLog.i(TAG, "joinOnZoomResult");
    // The result is handled later by a queued action; inside it the activity it receives shadows
    // the one passed in, and the two may differ.
    activity.getNonNullEventTaskManagerOrThrowException()
        .pushLater("sinkJoinOnZoomResult", new EventAction("sinkJoinOnZoomResult") {
          @Override
          public void run(IUIElement iuiElement) {
            if (iuiElement instanceof ZMActivity) {
              ZMActivity activity = (ZMActivity) iuiElement;
              ZMLog.i(TAG, "joinOnZoomResult activity1==" + activity);
              // The waiting dialog is dismissed for every result, success included.
              ZmDialogUtils.dismissWaitingDialog(activity.getSupportFragmentManager(), WAITING_DIALOG_TAG);
              // A zero retStatus shows nothing further, and errors also stay silent when the
              // receiving activity is no longer active.
              if (retStatus != 0 && activity.isActive()) {
                if (retStatus == 6 && !ZmStringUtils.isEmptyOrNull(meetingNo)) {
                  ErrorNotifier.showError(activity, meetingNo, "");
                } else {
                  // show error message
                  JoinErrorDialog joinErrorDialog = null;
                  // The error dialog names the meeting when either the key or the topic is
                  // present; only when both are empty does it fall back to respStatus turned into
                  // its decimal string.
                  if (!ZmStringUtils.isEmptyOrNull(meetingKey) || !ZmStringUtils.isEmptyOrNull(topic)) {
                    joinErrorDialog = JoinErrorDialog.newInstance(topic, meetingKey);
                  } else {
                    joinErrorDialog = JoinErrorDialog.newInstanceWithErrorCode(respStatus + "");
                  }
                  joinErrorDialog.showNow(activity.getSupportFragmentManager(), JoinErrorDialog.class.getName());
                }
              }
            }
          }
        });
  }

  public static void launchConfActivity(Context context, ZMConfIntentWrapper intentWrapper) {
    try {
      Intent intent = intentWrapper.createIntent(context);
      if (intent != null) {
        ZMLog.d(TAG, "launchConfActivity");
        // The wrapper itself travels in the "confintent" extra, so it must be a type putExtra
        // accepts as an extra value.
        intent.putExtra("confintent", intentWrapper);
        ActivityLauncher.startActivity(context, intent);
      }
    } catch (Exception ex) {
      // Failures while building or starting the intent are only logged and the caller gets no
      // signal; a null intent is also skipped silently.
      ZMLog.e(TAG, "runOnConfProcessReady: e" + ex);
    }
  }
}
