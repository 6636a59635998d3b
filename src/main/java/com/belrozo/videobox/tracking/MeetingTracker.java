/*
 * Turns meeting and scheduling actions into tracking events and sends each one at once. Every
 * public method builds a new TrackingEvent through its builder: setEvent with fixed numeric codes,
 * then key/value pairs added with put, then build and send. Two private helpers read the current
 * conference context from ConfMgr each time they are called, to attach a meeting id and a webinar
 * flag. Other values come from the PTApp meeting helper, MeetingInfoHelper, a scheduled meeting
 * item or the local user's audio status. No mutable state is kept between calls, so the methods
 * can be called in any order.
 */
package com.belrozo.videobox.tracking;

import com.belrozo.videobox.confui.MeetingInfoHelper;
import com.belrozo.videobox.confui.VideoUtils;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.ptapp.MeetingHelper;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.ScheduledMeetingItem;
import com.belrozo.videobox.view.video.ShareVideoView;
import com.belrozo.videobox.view.video.ActiveVideoView;
import com.belrozo.videobox.view.video.VideoScene;

import us.zoom.androidlib.utils.ZmStringUtils;

public class MeetingTracker
{
  public static final String WEB_GOOGLE_CALENDAR = "web google calendar";

  public static void sendCopyInviteEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 16, 86, 117
    ).build().send();
  }

  public static void sendShareLinkEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 16, 87, 117
    ).build().send();
  }

  /**
   * The caller's action code becomes the fourth setEvent value unchanged, and the meeting id is
   * read from the conference context at send time.
   */
  public static void sendMeetingStatusEvent(int action)
  {
    new TrackingEvent.Builder().setEvent(
        0, 13, 91, action
    ).put(
        11, getCurrentMeetingId()
    ).build().send();
  }

  public static void sendCaptionEvent(int action)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 81, action
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Several toggle methods follow this pattern: true maps to subtype 51 and false to 52, and the
   * webinar flag (key 63) and meeting id (key 11) are attached.
   */
  public static void sendRecordToggleEvent(boolean isStart)
  {
    int subType = isStart ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 58, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendEndForAllEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 12, 109, 117
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendLeaveOptionsEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 112, 113
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendReactionEvent(int action)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 48, action
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendRaiseHandEvent(int action)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 78, action
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendMeetingLockEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 12, 59, 117
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendMeetingUnlockEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 13, 5, 117
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendMeetingReportEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 112, 45
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Sends nothing when PTApp has no meeting helper or the helper finds no meeting for this number,
   * so an unknown number is dropped without error.
   */
  public static void sendMeetingByNumberEvent(long meetingNumber)
  {
    MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
    if (meetingHelper == null) {
      return;
    }

    MeetingInfoProtos.MeetingInfoProto meetingItem = meetingHelper.getMeetingItemByNumber(meetingNumber);
    if (meetingItem == null) {
      return;
    }

    // Keys 19 and 20 invert the stored flags: a meeting with host video off sends false under key
    // 19. Duration is widened to long for key 16.
    new TrackingEvent.Builder().setEvent(
        0, 0, 0, 3
    ).put(
        12, false
    ).put(
        18, meetingItem.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT ? true : false
    ).put(
        19, meetingItem.getHostVideoOff() ? false : true
    ).put(
        20, meetingItem.getAttendeeVideoOff() ? false : true
    ).put(
        25, meetingItem.getCanJoinBeforeHost()
    ).put(
        27, meetingItem.getUsePmiAsMeetingID()
    ).put(
        22, MeetingInfoHelper.getJoinBeforeHostInfo(
            meetingItem.getCanJoinBeforeHost(), meetingItem.getUsePmiAsMeetingID(),
            meetingItem.getMeetingHostID()
        )
    ).put(
        21, MeetingInfoHelper.getHostInfo(meetingItem.getMeetingHostID(), meetingItem)
    ).put(
        15, meetingItem.getStartTime()
    ).put(
        16, (long) meetingItem.getDuration()
    ).put(1, meetingItem.getTimeZoneId()).build().send();
  }

  /**
   * The fourth setEvent value is 0 for a host and 1 otherwise. Key 24 carries the current
   * scheduled meeting number only when the call comes from scheduling, and an empty string in
   * every other case.
   */
  public static void sendPasswordEvent(boolean isHost, boolean isCallFromSchedMeeting)
  {
    new TrackingEvent.Builder().setEvent(
        0, 0, 0, isHost ? 0 : 1
    ).put(
        12, false
    ).put(
        14, isHost
    ).put(
        24, isCallFromSchedMeeting ? getScheduledMeetingNumber() : ""
    ).build().send();
  }

  public static void sendHostEvent(boolean isHost)
  {
    int subType = isHost ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 52, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendAttendeeEvent(int subType)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 27, subType
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * The second setEvent value is 0 for cloud calls and 2 otherwise, and the caller's source string
   * is stored under key 11, where most other events put the meeting id.
   */
  public static void sendCallEvent(
      boolean isCloud, boolean isFeature, boolean isH323, String from
  )
  {
    new TrackingEvent.Builder().setEvent(
        0, isCloud ? 0 : 2, 0, 2
    ).put(
        13, isFeature
    ).put(
        14, isH323
    ).put(
        11, from
    ).build().send();
  }

  /**
   * Unlike sendMeetingByNumberEvent, this takes the meeting proto directly and does not check it
   * for null, so a null item throws NullPointerException at the first getter. setEvent receives
   * only three codes here.
   */
  public static void sendMeetingInfoEvent(
      MeetingInfoProtos.MeetingInfoProto item, String fromTag
  )
  {
    TrackingEvent.Builder builder = new TrackingEvent.Builder().setEvent(
        0, 0, 1
    ).put(
        12, false
    ).put(
        18, item.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT ? true : false
    ).put(
        19, item.getHostVideoOff() ? false : true
    ).put(
        20, item.getAttendeeVideoOff() ? false : true
    ).put(
        25, item.getCanJoinBeforeHost()
    ).put(
        27, item.getUsePmiAsMeetingID()
    ).put(
        22, MeetingInfoHelper.getJoinBeforeHostInfo(
            item.getCanJoinBeforeHost(), item.getUsePmiAsMeetingID(), item.getMeetingHostID()
        )
    ).put(
        21, MeetingInfoHelper.getHostInfo(item.getMeetingHostID(), item)
    ).put(
        15, item.getStartTime()
    ).put(
        16, (long) item.getDuration()
    ).put(1, item.getTimeZoneId());
    // The source tag is added under key 26 only when it is non-null and non-empty, so events
    // without a tag carry no key 26 at all.
    if (!ZmStringUtils.isEmptyOrNull(fromTag)) {
      builder.put(26, fromTag);
    }
    builder.build().send();
  }

  public static void sendAudioEvent(boolean isAudio, boolean isFeature)
  {
    // Audio maps to subtype 15 and anything else to 16. No meeting id is attached to this event.
    new TrackingEvent.Builder()
        .setEvent(0, 1, 8, isAudio ? 15 : 16)
        .put(35, isFeature)
        .build()
        .send();
  }

  /**
   * Returns the current scheduled meeting's number as decimal text, for example 123456789 becomes
   * "123456789", or an empty string when MeetingInfoHelper has no current scheduled meeting.
   */
  private static String getScheduledMeetingNumber()
  {
    ScheduledMeetingItem item = MeetingInfoHelper.getCurrentScheduledMeeting();
    if (item != null) {
      return item.getMeetingNo() + "";
    }
    return "";
  }

  /**
   * Sends nothing when there is no local user in the conference or that user has no audio status.
   * A null share option type would throw when toString is called.
   */
  public static void sendShareOptionEvent(ShareOptionType type)
  {
    final CmmUser proximateUser = ConfMgr.getInstance().getMyself();
    if (proximateUser == null) {
      return;
    }

    final ConfAppProtos.CmmAudioStatus audioStatus = proximateUser.getAudioStatusObj();
    if (audioStatus == null) {
      return;
    }
    long audioType = audioStatus.getAudiotype();
    // Key 13 is true for any audio type other than 2. For example, type 0 gives true and type 2
    // gives false. The option type's toString text goes under key 38.
    new TrackingEvent.Builder().setEvent(0, 1, 10, 19).put(13, audioType != 2L).put(38, type.toString())
        .build().send();
  }

  /**
   * The -1 sentinel marks a scene that is neither an ActiveVideoView nor a ShareVideoView. No
   * event is sent for such scenes, and none for null, because instanceof is false for null.
   */
  public static void sendVideoViewEvent(VideoScene scene)
  {
    int subType = -1;
    if (scene instanceof ActiveVideoView) {
      subType = 17;
    } else if (scene instanceof ShareVideoView) {
      subType = 18;
    }
    if (subType != -1) {
      new TrackingEvent.Builder().setEvent(0, 1, 9, subType).build().send();
    }
  }

  public static void onEventNoop()
  {
    // nop
  }

  public static void onEventNoopJ(boolean isAudio)
  {
    // nop
  }

  public static void onEventNoopD()
  {
    // nop
  }

  public static void onEventNoopC()
  {
    // nop
  }

  /**
   * The caller's subtype is passed through unchanged, with the same webinar flag and meeting id
   * keys as the toggle events.
   */
  public static void sendSelectionEvent(int subType)
  {
    new TrackingEvent.Builder().setEvent(
        0, 11, 29, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Speaker view uses subtypes 8 and 9, and gallery view below uses 6 and 7. Both set key 12 to
   * true and attach no meeting id.
   */
  public static void sendSpeakerViewEvent(boolean isOn)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 4, isOn ? 8 : 9
    ).put(12, true).build().send();
  }

  public static void sendGalleryViewEvent(boolean isOn)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 4, isOn ? 6 : 7
    ).put(12, true).build().send();
  }

  public static void sendMeetingInviteEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 0, 117
    ).build().send();
  }

  public static void sendMeetingSettingsEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 3, 4).build().send();
  }

  public static void sendJoinMeetingEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 82, 117
    ).build().send();
  }

  public static void sendLeaveMeetingEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 84, 117
    ).build().send();
  }

  public static void sendWhiteboardEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 16, 88, 117
    ).build().send();
  }

  public static void sendRemoteControlEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 16, 83, 117
    ).build().send();
  }

  public static void sendAnnotationEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 16, 3, 117
    ).build().send();
  }

  public static void sendMeetingChatEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 76, 117
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendReportEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 85, 117
    ).build().send();
  }

  public static void sendFeedbackEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 27, 47
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendSupportEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 27, 68
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendHelpEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 27, 72
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendAboutEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 27, 69
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Fills the same keys as sendMeetingByNumberEvent from a ScheduledMeetingItem, whose accessors
   * differ. getHostInfo receives the item first here, the opposite argument order from the proto
   * version. The item must be non-null.
   */
  public static void sendScheduledMeetingEvent(ScheduledMeetingItem item)
  {
    new TrackingEvent.Builder().setEvent(0, 0, 0, 3).put(12, false).put(18, item.isRecurring())
        .put(19, !item.isHostVideoOff()).put(20, !item.isAttendeeVideoOff()).put(25, item.getCanJoinBeforeHost())
        .put(27, item.isUsePmiAsMeetingID()).put(22, MeetingInfoHelper
            .getJoinBeforeHostInfo(item.getCanJoinBeforeHost(), item.isUsePmiAsMeetingID(), item.getHostId()))
        .put(21, MeetingInfoHelper.getHostInfo(item, item.getHostId())).put(15, item.getStartTime())
        .put(16, (long) item.getDuration()).put(1, item.getTimeZoneId()).build().send();
  }

  /**
   * Identical to sendScheduledMeetingEvent except for subtype 4 instead of 3. A change to the key
   * set should be made in both methods so the two events stay aligned.
   */
  public static void sendEditScheduledMeetingEvent(ScheduledMeetingItem item)
  {
    new TrackingEvent.Builder().setEvent(0, 0, 0, 4).put(12, false).put(18, item.isRecurring())
        .put(19, !item.isHostVideoOff()).put(20, !item.isAttendeeVideoOff()).put(25, item.getCanJoinBeforeHost())
        .put(27, item.isUsePmiAsMeetingID()).put(22, MeetingInfoHelper
            .getJoinBeforeHostInfo(item.getCanJoinBeforeHost(), item.isUsePmiAsMeetingID(), item.getHostId()))
        .put(21, MeetingInfoHelper.getHostInfo(item, item.getHostId())).put(15, item.getStartTime())
        .put(16, (long) item.getDuration()).put(1, item.getTimeZoneId()).build().send();
  }

  public static void sendVideoEvent(boolean isOn)
  {
    int subType = isOn ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 55, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendMuteEvent(boolean isMuteOn)
  {
    int subType = isMuteOn ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 54, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendNotificationEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 13, 29, 117
    ).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendPrivacyEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 15, 83, 117
    ).build().send();
  }

  public static void sendAudioMuteEvent(boolean on)
  {
    int subType = on ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 53, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendAudioUnmuteEvent(boolean on)
  {
    int subType = on ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 56, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendCameraOnEvent(boolean on)
  {
    int subType = on ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 9, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendCameraOffEvent(boolean on)
  {
    int subType = on ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 10, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  public static void sendVirtualBackgroundEvent(boolean enable)
  {
    int subType = enable ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 57, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Poll, breakout and record events forward the caller's subtype and attach no meeting id or
   * webinar flag.
   */
  public static void sendPollEvent(int subType)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 5, subType
    ).build().send();
  }

  public static void sendBreakoutEvent(int subType)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 50, subType
    ).build().send();
  }

  public static void sendRecordEvent(int subType)
  {
    // The second setEvent value here is 0, while most other in-meeting events use 1 or 11.
    new TrackingEvent.Builder().setEvent(
        0, 0, 49, subType
    ).build().send();
  }

  /**
   * Key 62 holds the orientation reported by VideoUtils at send time, next to the meeting id.
   */
  public static void sendShareEvent(int subType)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 10, subType
    ).put(62, VideoUtils.getVideoOrientation()).put(
        11, getCurrentMeetingId()
    ).build().send();
  }

  public static void sendVideoToggleEvent(boolean isOn)
  {
    int subType = isOn ? 51 : 52;
    new TrackingEvent.Builder().setEvent(
        0, 11, 51, subType
    ).put(63, getWebinarFlag()).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Returns "1" only when a conference context exists and reports a webinar. When there is no
   * context it returns "0", so events sent outside a meeting still carry the flag.
   */
  private static String getWebinarFlag()
  {
    final CmmConfContext context = ConfMgr.getInstance().getConfContext();
    return context != null && context.isWebinar() ? "1" : "0";
  }

  /**
   * Falls back to an empty string when there is no conference context, so key 11 is always filled
   * with a String and never null.
   */
  private static String getCurrentMeetingId()
  {
    final CmmConfContext context = ConfMgr.getInstance().getConfContext();
    return context != null ? context.getMeetingId() : "";
  }


  public static void sendChatToggleEvent(boolean isOpen)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 77, isOpen ? 73 : 74
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * The open or closed state selects the third setEvent value (79 or 80) instead of the subtype,
   * which stays at 117.
   */
  public static void sendParticipantsToggleEvent(boolean isOpen)
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, isOpen ? 79 : 80, 117
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Locking maps to subtype 61 and unlocking to 59, both under the same third code 64.
   */
  public static void sendLockMeetingEvent(boolean isLock)
  {
    new TrackingEvent.Builder().setEvent(
        0, 13, 64, isLock ? 61 : 59
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Uses the three-argument setEvent form with key 12 set to true and no meeting id.
   */
  public static void sendMeetingStartEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 0, 2
    ).put(12, true).build().send();
  }

  public static void sendMeetingEndEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 1, 4, 5
    ).put(11, getCurrentMeetingId()).build().send();
  }

  /**
   * Sends a fixed code set with the current meeting id and no other keys.
   */
  public static void sendDefaultEvent()
  {
    new TrackingEvent.Builder().setEvent(
        0, 13, 92, 96
    ).put(11, getCurrentMeetingId()).build().send();
  }
}
