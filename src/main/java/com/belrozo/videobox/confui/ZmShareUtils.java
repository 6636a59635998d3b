/*
 * Wraps the active share session from ConfInstMgr.getActiveShareObj(): each query or command
 * fetches it afresh and answers false, or does nothing, when none exists, and the status
 * predicates only compare its numeric share status and session type. Other helpers fill the
 * viewer's share title bar, show focus-mode tips depending on host role, and check whether a cloud
 * file source may be shared. Sharing a camera picture runs onShareBitmap, which rotates and
 * downsizes the frame in rotateAndScaleBitmap, writes it to a fixed file through saveShareImage,
 * then hands it to the share component.
 */
package com.belrozo.videobox.confui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.TipMessageType;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.confapp.component.ZmBaseConfShareComponent;
import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.confinst.session.ConfInstMgr;
import com.belrozo.videobox.confinst.session.ConfUserManager;
import com.belrozo.videobox.conference.jni.confinst.ZmBaseConfInst;
import com.belrozo.videobox.dialog.ShareFocusDialog;
import com.belrozo.videobox.util.BitmapFileUtils;
import com.belrozo.videobox.view.TipMessageHelper;

import java.io.File;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmFileUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public class ZmShareUtils {
  private static final String TAG = "ZmShareUtils";

  /**
   * 设置观看共享窗口的标题栏
   *
   * @param shareView 共享视图
   */
  public static void setSharingTitle(Context context,
                                     int confinstType, long userId, View shareView) {
    // The full background is set first; further down it is replaced with the half background only
    // when the own screen name is shown.
    shareView.setBackgroundResource(R.color.zm_sharing_title_bg);

    ZmBaseConfInst conf = ConfInstMgr.getInstance().getConfInst(confinstType);
    // A non-positive user id returns before the title text and the own-name label are touched, so
    // both keep whatever they showed before.
    if (userId <= 0) {
      return;
    }
    CmmUser userInfo = conf.getUserById(userId);
    if (userInfo != null) {
      String userName = ZmStringUtils.safeString(userInfo.getScreenName());
      TextView txtSharingTitle = shareView.findViewById(R.id.txtSharingTitle);
      // A name ending in lowercase "s", such as "Glass", gets the zm_msg_sharing_s string;
      // endsWith is case-sensitive, so "GLASS" uses zm_msg_sharing.
      if (userName.endsWith("s")) {
        txtSharingTitle.setText(context.getString(R.string.zm_msg_sharing_s, userName));
      } else {
        txtSharingTitle.setText(context.getString(R.string.zm_msg_sharing, userName));
      }
    }

    TextView txtMyScreenName = shareView.findViewById(R.id.txtMyScreenName);
    // The label is hidden on every call first, so it only stays visible while the setting is on
    // and the local user is known.
    txtMyScreenName.setVisibility(View.GONE);
    if (ConfSettings.needShowMyScreenName()) {
      shareView.setBackgroundResource(R.color.zm_sharing_title_half_bg);
      CmmUser inUser = ConfMgr.getInstance().getMyself();
      if (inUser != null) {
        txtMyScreenName.setVisibility(View.VISIBLE);
        txtMyScreenName.setText(inUser.getScreenName());
      }
    }
  }

  /**
   * Does nothing when no share component is available.
   */
  public static void notifyShareActiveUser() {
    ZmBaseConfShareComponent component = ZMConfComponentMgr.getInstance().getConfShareComponent();
    if (component == null) {
      return;
    }
    component.onShareActiveUser();
  }

  /**
   * 是否在共享
   */
  public static boolean isSharing() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    // True for status 3 or 2; isScreenSharing and isSharePaused each test one of these alone.
    return status == 3 || status == 2;
  }

  public static boolean isViewingPureAudio() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    // False without a session; otherwise whatever the session reports about viewing pure computer
    // audio.
    return null != sessionMgr && sessionMgr.isViewingPureComputerAudio();
  }

  /**
   * 是否正在共享状态
   */
  public static boolean isScreenSharing() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    // Same test as isShareLive: only status 3 counts.
    return status == 3;
  }

  public static boolean isShareActive() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (sessionMgr == null) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    // True for status 2 or 1, the same pair isShareOngoing checks; status 3 does not count here.
    return status == 2 || status == 1;
  }

  /**
   * 是否在共享状态
   */
  public static boolean isShareLive() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    return 3 == status;
  }


  public static boolean isSpecialShareActive() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (sessionMgr == null) {
      return false;
    }

    int status = sessionMgr.getShareStatus();

    // Needs both session type 5 and status 2 or 1; type 5 with status 3 returns false.
    if (sessionMgr.getShareSessionType() == 5
        && (status == 2
        || status == 1)) {
      return true;
    }

    return false;
  }

  /**
   * 是否是暂停的状态
   */
  public static boolean isSharePaused() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    // Only status 2 counts.
    return status == 2;
  }

  /**
   * is sharing ongoing
   *
   * @return the status of sharing
   */
  public static boolean isShareOngoing() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }
    // The status is read twice; true for 2 or 1.
    return 2 == sessionMgr.getShareStatus()
        || 1 == sessionMgr.getShareStatus();
  }

  /**
   * 暂停共享
   */
  public static boolean pauseScreenShare() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (sessionMgr != null) {
      // Returns the session's own result, and false when no session exists.
      return sessionMgr.pauseShare();
    }
    return false;
  }

  /**
   * 恢复共享
   */
  public static boolean resumeScreenShare() {
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (sessionMgr != null) {
      // Mirrors pauseScreenShare: the session's result, or false without a session.
      return sessionMgr.resumeShare();
    }
    return false;
  }

  /**
   * @return is share started successfully or not
   */
  public static boolean startShareSession() {
    ZMLog.i(TAG, "startShareSession");
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    // False both when no session exists and when the session refuses to start, so callers cannot
    // tell the two apart.
    if (null == sessionMgr) {
      return false;
    }
    return sessionMgr.startShare();
  }

  /**
   * @return is share stopped successfully or not
   */
  public static boolean stopShareSession() {
    ZMLog.i(TAG, "stopShareSession");
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    // As with starting, a missing session and a refused stop both give false.
    if (null == sessionMgr) {
      return false;
    }
    return sessionMgr.stopShare();
  }

  /**
   * 在专注模式下，自已开始共享之后，显示提示
   */
  public static void checkShowSelfShareMsgUnderFocusMode(FragmentManager fragmentManager) {
    ZMLog.i(TAG, "checkShowSelfShareMsgUnderShareFocusMode");
    // Only non-hosts with focus mode enabled get a message: focus mode 1 opens ShareFocusDialog
    // with argument 3, mode 2 shows a tip with duration argument 3000, and any other mode shows
    // nothing.
    if (!ConfSettings.isShareFocusModeEnabled()) {
      return;
    }
    if (ConfSettings.isHost()) {
      return;
    }

    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return;
    }
    int focusMode = sessionMgr.getShareFocusMode();
    if (focusMode == 1) {
      ShareFocusDialog.show(fragmentManager, 3);
    } else if (focusMode == 2) {
      TipMessageHelper.show(fragmentManager, TipMessageType.TIP_SHARE_FOCUS_MODE_SHARE_SEEN_BY_ALL.name(), null,
          VideoBoxApplication.getNonNullInstance().getString(R.string.zm_tip_focus_mode_my_share_can_be_seen_by_anyone_271449),
          3000);
    }
  }

  public static boolean isShareFileUrlAvailable(ShareOptionType type) {
    CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
    if (confContext == null) {
      return false;
    }
    // For each of the four cloud sources a URL is read only if the source is not switched off and
    // its in-meeting flag, queried with 0, is on; any other type, or a missing conference context,
    // gives false.
    String url = null;
    switch (type) {
      case SHARE_BOX:
        url = !confContext.isShareBoxComOFF() && confContext.isBoxInMeetingOn(0)
            ? confContext.getShareBoxFileInASUrl() : null;
        break;
      case SHARE_GOOGLE_DRIVE:
        url = !confContext.isShareGoogleDriveOFF() && confContext.isGoogleDriveInMeeting(0)
            ? confContext.getShareGoogleDriveFileInASUrl() : null;
        break;
      case SHARE_DROPBOX:
        url = !confContext.isShareDropBoxOFF() && confContext.isDropBoxInMeetingOn(0)
            ? confContext.getShareDropboxFileInASUrl() : null;
        break;
      case SHARE_ONE_DRIVE:
        url = !confContext.isShareOneDriveOFF() && confContext.isOneDriveInMeetingOn(0)
            ? confContext.getShareOneDriveFileInASUrl() : null;
        break;
      default:
        break;
    }
    // Null and empty URLs both count as unavailable.
    return ZmStringUtils.isEmptyOrNull(url) ?  false : true;
  }

  /**
   * 在专注模式下，别人开始共享之后，显示提示
   */
  public static void checkShowOtherShareMsgUnderFocusMode(FragmentManager fragmentManager) {
    ZMLog.i(TAG, "checkShowOtherShareMsgUnderShareFocusMode");
    if (!ConfSettings.isShareFocusModeEnabled()) {
      return;
    }
    // The reverse of the self-share check: only the host sees this tip, and only in focus mode 1.
    if (!ConfSettings.isHost()) {
      return;
    }

    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return;
    }
    int focusMode = sessionMgr.getShareFocusMode();
    if (focusMode == 1) {
      TipMessageHelper.show(fragmentManager, TipMessageType.TIP_SHARE_FOCUS_MODE_SHARE_SEEN_BY_ALL.name(), null,
          VideoBoxApplication.getNonNullInstance().getString(R.string.zm_tip_focus_mode_participant_start_share_271449),
          3000);
    }
  }

  public static void onShareBitmap(Bitmap bitmap, int cameraRotation, int cameraType) {
    ZMLog.d(TAG, "onShareBitmap start");
    VideoSessionMgr videoSessionMgr = ConfMgr.getInstance().getVideoObj();
    if (videoSessionMgr == null) {
      return;
    }
    // The rotation comes from the video session's camera action; without a video session the
    // picture is neither processed nor shared.
    int rotation = VideoUtils.toRotationDegrees(videoSessionMgr.getMcVideoAction());
    Point size = ZMCameraMgr.getBasePoint(cameraRotation, cameraType);
    // 4096 x 4096 = 16,777,216 pixels; dividing by 1.3 squared caps the base area at about 9.93
    // million pixels.
    int max = 4096 * 4096;
    int basePixels = (int) Math.min(size.x * size.y, max / Math.pow(1.3f, 2));
    // Example: a 1280 x 720 base gives 921,600 pixels; a 4032 x 3024 bitmap has 12,192,768, a
    // ratio of about 13.23 whose square root 3.64 shrinks it to about 1108 x 831.
    double scaleValue = bitmap.getWidth() * bitmap.getHeight() * 1.0f / basePixels;
    ZMLog.d(TAG, "onShareBitmap ratio=%f ratio sqrt=%f rotation =%d baseArea = %d, bitmap width=%d, height=%d",
        scaleValue, Math.sqrt(scaleValue), rotation, basePixels, bitmap.getWidth(), bitmap.getHeight());
    Bitmap destBitmap = rotateAndScaleBitmap(bitmap, rotation, (float) Math.sqrt(scaleValue));
    // A null result means the new bitmap could not be allocated, and the frame is then neither
    // saved nor shared.
    if (destBitmap == null) {
      return;
    }
    ZMLog.d(TAG, "onShareBitmap destBitmap width=%d, height=%d", destBitmap.getWidth(), destBitmap.getHeight());
    // The picture is written to disk before it reaches the share component.
    saveShareImage(destBitmap);
    ZMConfComponentMgr.getInstance().switchToShareCameraPicture(destBitmap);
    ZMLog.d(TAG, "onShareBitmap end");
  }

  private static Bitmap rotateAndScaleBitmap(Bitmap srcBitmap, int rotation, float scaleValue) {
    // Returns the source itself when no rotation is needed and its edge is at most 1.3 times the
    // base edge; images smaller than the base are never enlarged.
    if (rotation == 0 && scaleValue - 1 <= 0.3f) {
      return srcBitmap;
    }
    Matrix matrix = new Matrix();
    if (rotation != 0) {
      matrix.postRotate(rotation);
    }
    if (scaleValue - 1 > 0.3f) {
      // Inverting turns the edge ratio into a shrink factor, e.g. 3.64 becomes about 0.275.
      scaleValue = 1.0f / scaleValue;
      matrix.postScale(scaleValue, scaleValue);
    }
    Bitmap bitmap = null;
    try {
      bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
      // The source is recycled once the new bitmap exists, so callers must not use the bitmap they
      // passed in unless it came back unchanged; on OutOfMemoryError the source is left intact and
      // null is returned.
      srcBitmap.recycle();
    } catch (OutOfMemoryError oom) {
      return null;
    }
    if (bitmap == null) {
      return null;
    }
    return bitmap;
  }

  private static void saveShareImage(Bitmap bitmap) {
    String cameraFolder = ZmFileUtils.getPublicDataPath(VideoBoxApplication.getNonNullInstance());
    // A fixed file name, so each shared picture overwrites the previous one in the public data
    // folder; 60 is passed to saveToFile with the path.
    String destFileName = "123.jpeg";
    File destFile = new File(cameraFolder, destFileName);
    ZMLog.d(TAG, "processImage destFile=%s ", destFile.getAbsolutePath());
    BitmapFileUtils.saveToFile(bitmap, destFile.getAbsolutePath(), 60);
  }

  public static boolean hasRemoteControlPrivilege() {
    // 我的控制权限
    ShareSessionMgr sessionMgr = ConfInstMgr.getInstance().getActiveShareObj();
    if (null == sessionMgr) {
      return false;
    }

    int status = sessionMgr.getShareStatus();
    // Remote control is only considered while the status is 3 and the local user is known; the
    // check pairs the current conference's instance type with the local node id.
    if (status != 3) {
      return false;
    }
    ConfMgr confMgr = ConfMgr.getInstance();
    if (confMgr.getMyself() == null) {
      return false;
    }
    long myNodeId = confMgr.getMyself().getNodeId();
    return sessionMgr.hasRemoteControlPrivilegeWithUserId(
        ConfUserManager.getInstance().getCurrentConf().getConfInstType(), myNodeId);
  }

  public static boolean isShareBlockedByInfoBarrier(long changedPropFlags) {
    // Bit 0 of changedPropFlags must be set, e.g. 5 (binary 101) passes and 4 (100) does not; the
    // share must also be at status 2 and the conference status must report sharing disabled by the
    // information barrier.
    if ((changedPropFlags & 1L) == 1L
        && ConfInstMgr.getInstance().getActiveShareObj() != null
        && ConfInstMgr.getInstance().getActiveShareObj().getShareStatus() == 2) {
      CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
      if (confStatus != null && confStatus.isShareDisabledByInfoBarrier()) {
        return true;
      }
    }
    return false;
  }
}
