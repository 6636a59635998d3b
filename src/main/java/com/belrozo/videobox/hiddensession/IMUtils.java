/*
 * Static helpers for the chat screens. Most of them fetch the messenger, file-content manager or
 * search manager from the PTApp singleton, return a fixed default when that object is null, and
 * otherwise pass a policy or lookup question to it. The checks over a message item walk its file
 * IDs and resolve each one through getMessageFile. They test size, type, presence or download
 * policy, and at the first failing file they show the matching dialog and return false. Other
 * helpers format durations, map the locale to a language code, match meeting ids, links and phone
 * numbers, and build a package path.
 */
package com.belrozo.videobox.hiddensession;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.dialog.FileDownloadDialog;
import com.belrozo.videobox.fragment.JoinErrorDialog;
import com.belrozo.videobox.ptapp.ABContactsCache;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.ZoomLogEventTracking;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.SearchMgr;
import com.belrozo.videobox.ptapp.mm.ZMBuddySyncInstance;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomFile;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.util.ActivityLauncher;
import com.belrozo.videobox.util.AlertDialogUtils;
import com.belrozo.videobox.view.IMAddrBookItem;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMZoomFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import us.google.protobuf.ByteString;
import us.google.protobuf.GeneratedMessageLite;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.data.FileInfo;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAccessibilityUtils;
import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmFileUtils;
import us.zoom.androidlib.utils.ZmLocaleUtils;
import us.zoom.androidlib.utils.ZmMimeTypeUtils;
import us.zoom.androidlib.utils.ZmOsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

/**
 * Holds only static members and no instance state. Each call reads the current PTApp objects
 * afresh, so a result reflects the messenger's state at the moment of the call.
 */
public class IMUtils {
    private static final String TAG = "ZmIMUtils";

    /**
     * Appended by addAtAllSuffix to turn a jid into its at-all form, for example "abc" becomes
     * "abc.atall".
     */
    public static final String AT_ALL_SUFFIX = ".atall";
    /**
     * Matches a dial string made of optional leading pluses, 6 to 13 digits, one or more commas, 9
     * to 11 digits and a '#'. An optional tail adds commas, digits and '#', then commas, 6 to 11
     * digits and '#'. With String.matches the whole text must fit, so "1234567,,123456789#"
     * matches but the same text with a trailing space does not.
     */
    public static final String MEETING_DIAL_NUMBER_REGEX = "\\+*\\d{6,13}(,+)\\d{9,11}#((,+)\\d+?#(,+)\\d{6,11}#)?";
    /**
     * The dial-string pattern is the first alternative. Four more forms follow: a '+' country code
     * with three-digit groups, an area code in optional parentheses, two groups of 3 or 4 digits
     * then 4 digits, and a leading-zero number. isPhoneNumber matches the same pattern written
     * inline.
     */
    public static final String PHONE_NUMBER_REGEX = "\\+*\\d{6,13}(,+)\\d{9,11}#((,+)\\d+?#(,+)\\d{6,11}#)?|\\+\\d{1,3}\\s*\\(?\\d{3}\\)?\\s*\\d{3}(?:\\s*|-)\\d{4}|\\(?\\d{3,4}\\)?\\s*\\d{3,4}(?:\\s*|-)\\d{4}|\\d{3,4}(?:\\s*|-)\\d{4}|(?<!\\d)(?:^0\\d{2,3}(?:\\s*|-)\\d{7,8})(?!\\d)";

    /**
     * Maps the message type to the category string that is logged. Types 0, 1, 34 and 35 give
     * "text", 4 and 5 give "image", 10 and 11 give "file", 27 and 28 give "gif", and 32 and 33
     * give "giphy". Any other type logs an empty type and an empty extension. A null item logs
     * nothing.
     */
    public static void trackDeleteMessage(@Nullable MMMessageItem messageItem, boolean deleteForAll) {
        if (messageItem == null) {
            return;
        }
        int messageType = messageItem.messageType;
        String type = "";
        String extension;
        // Types 0 and 1 skip the whole chain and go to the else branch, which logs "text".
        if (messageType != 0 && messageType != 1) {
            if (messageType == 4 || messageType == 5) {
                type = "image";
                extension = "";
            } else if (messageType == 10 || messageType == 11) {
                // Only file messages carry an extension, taken from the local path. When no
                // extension is found it stays "", so a file with no local path is still logged as
                // "file".
                String fileExtendName = ZmMimeTypeUtils.getFileExtendName(messageItem.localFilePath);
                extension = "";
                if (!ZmStringUtils.isEmptyOrNull(fileExtendName)) {
                    // Every dot is stripped, so an extension returned as ".pdf" is logged as
                    // "pdf".
                    extension = fileExtendName.replaceAll("[.]", "");
                }
                type = "file";
            } else if (messageType == 27 || messageType == 28) {
                type = "gif";
                extension = "";
            } else {
                switch (messageType) {
                    case 32:
                    case 33:
                        type = "giphy";
                        extension = "";
                        break;
                    case 34:
                    case 35:
                        type = "text";
                        extension = "";
                        break;
                    default:
                        extension = "";
                        break;
                }
            }
        } else {
            type = "text";
            extension = "";
        }
        ZoomLogEventTracking.eventTrackDeleteMessage(deleteForAll, type, extension);
    }

    public static boolean isJoinMeetingLink(String link) {
        // The validity test is left to PTApp. This helper only gives it a shorter name.
        return PTApp.getInstance().isValidJoinMeetingLink(link);
    }

    /**
     * The limit is inclusive, so a size equal to the maximum passes. With no messenger, no size
     * passes, not even zero.
     */
    public static boolean isFileSizeAllowed(long fileSize) {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        return zoomMessenger != null && fileSize <= zoomMessenger.getMaxRawFileSizeInByte();
    }

    /**
     * Does nothing when the activity or the messenger is missing, so a caller that counts on the
     * dialog appearing must make sure both exist.
     */
    public static void showFileTooLargeDialog(@Nullable FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        // Integer division rounds the shown limit down. For example 10485760 bytes shows as 10,
        // and 10000000 bytes shows as 9.
        long maxRawFileSizeInByte = zoomMessenger.getMaxRawFileSizeInByte();
        // size limit shown in megabytes
        JoinErrorDialog.newInstance(fragmentActivity.getString(R.string.zm_msg_file_too_large_168763, Long.valueOf(maxRawFileSizeInByte / 1048576L)))
                .show(fragmentActivity.getSupportFragmentManager(), JoinErrorDialog.class.getName());
    }

    /**
     * Same as showFileTooLargeDialog but names the rejected file and adds a second string as the
     * dialog's title text.
     */
    public static void showFileTooLargeDialogWithName(@Nullable FragmentActivity fragmentActivity, String fileName) {
        if (fragmentActivity == null) {
            return;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        long maxRawFileSizeInByte = zoomMessenger.getMaxRawFileSizeInByte();
        // size limit shown in megabytes
        JoinErrorDialog.newInstance(fragmentActivity.getString(R.string.zm_msg_file_too_large_137127, fileName, Long.valueOf(maxRawFileSizeInByte / 1048576L)),
                fragmentActivity.getString(R.string.zm_msg_cannot_send_file_137127))
                .show(fragmentActivity.getSupportFragmentManager(), JoinErrorDialog.class.getName());
    }

    /**
     * Returns false, with no dialog, when the activity, item, file ID list or file manager is
     * missing. An empty file ID list returns true. Files that getMessageFile cannot resolve are
     * skipped rather than rejected.
     */
    public static boolean canSendFilesBySize(@Nullable FragmentActivity fragmentActivity, @Nullable MMMessageItem messageItem) {
        if (fragmentActivity != null && messageItem != null && messageItem.fileIds != null) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            String tooLargeFileName = "";
            boolean allowed = true;
            for (ZoomMessage.FileID fileID : messageItem.fileIds) {
                MMZoomFile messageFile = getMessageFile(fileContentMgr, messageItem.sessionId, messageItem.messageId, fileID.fileIndex, fileID.fileWebID);
                // Stops at the first oversized file, so only that file's name reaches the dialog
                // even if later files are also too large.
                if (messageFile != null && !isFileSizeAllowed(messageFile.getFileSize())) {
                    tooLargeFileName = messageFile.getFileName();
                    allowed = false;
                    break;
                }
            }
            if (!allowed) {
                // Only message type 59 with a known file name gets the dialog that names the file.
                // Every other failure gets the generic size dialog.
                if (messageItem.messageType == 59 && !ZmStringUtils.isEmptyOrNull(tooLargeFileName)) {
                    showFileTooLargeDialogWithName(fragmentActivity, tooLargeFileName);
                    return allowed;
                }
                showFileTooLargeDialog(fragmentActivity);
            }
            return allowed;
        }
        return false;
    }

    /**
     * Always looks at file index 0 of the message. An unresolved file counts as not allowed.
     */
    public static boolean isMessageFileSizeAllowed(String sessionId, String messageId, String webFileId) {
        MMZoomFile messageFile = getMessageFile(sessionId, messageId, 0L, webFileId);
        if (messageFile == null) {
            return false;
        }
        return isFileSizeAllowed(messageFile.getFileSize());
    }

    /**
     * Reports only whether the file manager holds a record for this web id. It says nothing about
     * whether the file is on disk.
     */
    public static boolean hasWebFile(String webFileId) {
        if (TextUtils.isEmpty(webFileId)) {
            return false;
        }
        MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
        if (fileContentMgr == null) {
            return false;
        }
        ZoomFile fileWithWebFileID = fileContentMgr.getFileWithWebFileID(webFileId);
        if (fileWithWebFileID != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when either id is empty or when any step of the lookup (messenger, session,
     * message, transfer info) yields null. Callers therefore cannot tell a missing file from a
     * real state 0. isFileTransferDone builds on this result.
     */
    public static int getFileTransferState(String sessionId, String messageId, long fileIndex) {
        ZoomChatSession sessionById;
        ZoomMessage messageById;
        ZoomMessage.FileTransferInfo fileTransferInfo;
        if (!ZmStringUtils.isEmptyOrNull(sessionId) && !ZmStringUtils.isEmptyOrNull(messageId)) {
            ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
            if (zoomMessenger == null || (sessionById = zoomMessenger.getSessionById(sessionId)) == null || (messageById = sessionById.getMessageById(messageId)) == null || (fileTransferInfo = messageById.getFileTransferInfo(fileIndex)) == null) {
                return 0;
            }
            return fileTransferInfo.state;
        }
        return 0;
    }

    /**
     * Only option value 1 counts as enabled. Any other value, or no messenger, gives false.
     */
    public static boolean isMyNotesEnabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger != null && zoomMessenger.myNotesGetOption() == 1) {
            return true;
        }
        return false;
    }

    /**
     * An empty jid or an extended email jid is refused. A jid the messenger has no buddy for is
     * allowed. Only a known buddy's own can-chat flag can refuse an ordinary jid. No messenger
     * gives false.
     */
    public static boolean isChatAllowedWithContact(String jid) {
        if (ZmStringUtils.isEmptyOrNull(jid) || IMAddrBookItem.isExtendEmailJid(jid)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger != null) {
            ZoomBuddy buddyWithJID = zoomMessenger.getBuddyWithJID(jid);
            if (buddyWithJID != null) {
                return buddyWithJID.isContactCanChat();
            }
            return true;
        }
        return false;
    }

    /**
     * Gives false at the first missing piece (empty jid, messenger, buddy), so an unknown jid is
     * never treated as an audit robot.
     */
    public static boolean isAuditRobot(String jid) {
        if (ZmStringUtils.isEmptyOrNull(jid)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomBuddy buddyWithJID = zoomMessenger.getBuddyWithJID(jid);
        if (buddyWithJID == null) {
            return false;
        }
        return buddyWithJID.isAuditRobot();
    }

    /**
     * Asks hasExternalGroupAdminOrOwner with the signed-in user's jid, so the result is true when
     * any admin or the owner is outside the user's own org.
     */
    public static boolean isMyGroupExternal(String groupId) {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomBuddy myself = zoomMessenger.getMyself();
        if (myself != null) {
            return hasExternalGroupAdminOrOwner(myself.getJid(), groupId);
        }
        return false;
    }

    /**
     * Paths with a content: or file: scheme are judged by the MIME type the app context guesses
     * for the URI, which must start with "video/". All other strings are judged from the path by
     * ZmMimeTypeUtils. An unknown MIME type gives false.
     */
    public static boolean isVideoFile(String path) {
        boolean isUri;
        if (ZmStringUtils.isEmptyOrNull(path)) {
            return false;
        }
        if (!path.startsWith("content:") && !path.startsWith("file:")) {
            isUri = false;
        } else {
            isUri = true;
        }
        if (isUri) {
            String guessContentTypeFromUri = ZmFileUtils.guessContentTypeFromUri(VideoBoxApplication.getNonNullInstance(), Uri.parse(path));
            if (!ZmStringUtils.isEmptyOrNull(guessContentTypeFromUri)) {
                return guessContentTypeFromUri.startsWith("video/");
            }
            return false;
        }
        return ZmMimeTypeUtils.isVideoFile(path);
    }

    public static boolean isZoomMeetingLink(String link) {
        // The match covers the whole string and ignores case, and only https is accepted. The path
        // must be j/, w/ or s/ followed by a 9 to 11 digit id that does not start with 0, or j/v2/
        // or s/v2/ with such an id, or my/ with a personal name. One trailing slash is allowed. A
        // null link throws, because matches is called on it.
        return link.matches("^(?i)(https://(([a-z0-9]+\\.)*zoomdev\\.(us|com|com\\.cn)){1,255}/((([jws])/([1-9][0-9]{8,10}))|(([js])/v2/([1-9][0-9]{8,10}))|(my/[A-Za-z0-9.]+)))(/)?$");
    }

    /**
     * An empty id, a missing messenger and an unknown group all return true, so the caller permits
     * posting in those cases. Only a known group can refuse, through its own announcer flag.
     */
    public static boolean isGroupAnnouncer(String groupId) {
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return true;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return true;
        }
        ZoomGroup groupById = zoomMessenger.getGroupById(groupId);
        if (groupById == null) {
            return true;
        }
        return groupById.amIAnnouncer();
    }

    /**
     * Only the option value 2 counts as limited. No messenger gives false.
     */
    public static boolean isReceiverFileTransferLimited() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        return 2 == zoomMessenger.getFileTransferInReceiverOption();
    }

    public static boolean isMeetingId(String text) {
        // The text must be 9 to 11 digits and nothing else. For example "123456789" passes, while
        // "12345678" and "123 456 789" fail.
        if (!ZmStringUtils.isEmptyOrNull(text) && text.matches("^[0-9]{9,11}$")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike most of the flag getters here, a missing messenger counts as disabled. canUseIM
     * applies the same rule.
     */
    public static boolean isImChatDisabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        return zoomMessenger == null || zoomMessenger.imChatGetOption() == 2;
    }

    /**
     * The session id is passed through unchecked. Only a missing messenger is handled here.
     */
    public static boolean isFileTransferResumeEnabled(String sessionId) {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        return zoomMessenger != null && zoomMessenger.isFileTransferResumeEnabled(sessionId);
    }

    /**
     * Gives false for an empty jid, a missing messenger or an unknown buddy, so only a known buddy
     * flagged as a room returns true.
     */
    public static boolean isZoomRoomBuddy(String jid) {
        ZoomMessenger zoomMessenger;
        if (ZmStringUtils.isEmptyOrNull(jid) || (zoomMessenger = PTApp.getInstance().getZoomMessenger()) == null) {
            return false;
        }
        ZoomBuddy buddyWithJID = zoomMessenger.getBuddyWithJID(jid);
        return buddyWithJID != null && buddyWithJID.isZoomRoom();
    }

    /**
     * A file still downloading counts as available. Otherwise the downloaded flag, a non-empty
     * local path and an existing file on disk are all required, so a downloaded file later deleted
     * from storage gives false.
     */
    public static boolean isFileLocallyAvailable(String sessionId, String messageId, long fileIndex, String webFileId) {
        MMZoomFile messageFile = getMessageFile(sessionId, messageId, fileIndex, webFileId);
        if (messageFile == null) {
            return false;
        }
        if (messageFile.isFileDownloading()) {
            return true;
        }
        if (messageFile.isFileDownloaded() && !ZmStringUtils.isEmptyOrNull(messageFile.getLocalPath()) && new File(messageFile.getLocalPath()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * No messenger gives false, so recording counts as off until the messenger exists.
     */
    public static boolean isRecordMessageEnabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        return zoomMessenger.isEnableRecordMessage();
    }

    /**
     * A file counts as missing only when it has a non-empty local path with nothing on disk there.
     * Files with no local path and unresolved files are passed over. The first missing file stops
     * the scan and its name goes into the not-exist dialog.
     */
    public static boolean areLocalFilesPresent(@Nullable FragmentActivity fragmentActivity, @Nullable MMMessageItem messageItem) {
        if (fragmentActivity != null && messageItem != null && messageItem.fileIds != null) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            String missingFileName = "";
            boolean present = true;
            for (ZoomMessage.FileID fileID : messageItem.fileIds) {
                MMZoomFile messageFile = getMessageFile(fileContentMgr, messageItem.sessionId, messageItem.messageId, fileID.fileIndex, fileID.fileWebID);
                if (messageFile == null) {
                    continue;
                }
                String localPath = messageFile.getLocalPath();
                if (!ZmStringUtils.isEmptyOrNull(localPath) && !new File(localPath).exists()) {
                    missingFileName = messageFile.getFileName();
                    present = false;
                    break;
                }
            }
            if (!present) {
                showFileNotExistDialog(fragmentActivity, missingFileName);
            }
            return present;
        }
        return false;
    }

    /**
     * No messenger gives false, which isReplyEnabled turns into replies being on.
     */
    public static boolean isReplyDisabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        return zoomMessenger.isDisableReply();
    }

    public static boolean isSpanRangeValid(Spanned spanned, int start, int end) {
        // Both indices must lie inside the text, and start may not exceed end. For text of length
        // 5, (1, 4) and (2, 2) are valid, but (1, 5) is rejected because end must be below the
        // length. Empty text is always rejected.
        if (TextUtils.isEmpty(spanned) || start < 0 || end < 0 || end < start || start >= spanned.length() || end >= spanned.length()) {
            return false;
        }
        return true;
    }

    /**
     * True as soon as any admin, or failing that the owner, is flagged by isRealNotSameOrg
     * against jid. An empty id, unknown group or no admins or owner gives false.
     */
    public static boolean hasExternalGroupAdminOrOwner(String jid, String groupId) {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        // Both ids must be non-empty before the group is looked up. Each admin and then the owner
        // is passed to isRealNotSameOrg as the first argument, with jid as the second.
        if (!ZmStringUtils.isEmptyOrNull(groupId) && !ZmStringUtils.isEmptyOrNull(jid)) {
            ZoomGroup groupById = zoomMessenger.getGroupById(groupId);
            if (groupById == null) {
                return false;
            }
            List<String> groupAdmins = groupById.getGroupAdmins();
            String groupOwner = groupById.getGroupOwner();
            if (!ZmCollectionsUtils.isListEmpty(groupAdmins)) {
                for (String adminJid : groupAdmins) {
                    if (zoomMessenger.isRealNotSameOrg(adminJid, jid)) {
                        return true;
                    }
                }
            }
            if (!ZmStringUtils.isEmptyOrNull(groupOwner)) {
                if (zoomMessenger.isRealNotSameOrg(groupOwner, jid)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * For each resolvable file that has a name, the type check runs only when its transfer state
     * is 0, 1, 2, 3 or 18. Files in other states pass without a check. The loop stops at the first
     * file whose extension PTApp refuses for sending. Missing inputs return false with no dialog.
     */
    public static boolean canSendMessageFiles(@Nullable Activity activity, @Nullable MMMessageItem messageItem) {
        if (activity != null && messageItem != null && messageItem.fileIds != null) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            Iterator<ZoomMessage.FileID> it = messageItem.fileIds.iterator();
            String name = "";
            boolean allowed = true;
            while (it.hasNext()) {
                // The name is reset at the top of each pass, so the value left after the loop
                // belongs to the file that failed.
                name = "";
                ZoomMessage.FileID next = it.next();
                MMZoomFile messageFile = getMessageFile(fileContentMgr, messageItem.sessionId, messageItem.messageId, next.fileIndex, next.fileWebID);
                if (messageFile != null) {
                    String fileName = messageFile.getFileName();
                    if (fileName == null) {
                        continue;
                    } else {
                        if (ZmMimeTypeUtils.getFileExtendName(fileName) != null) {
                            // The extension becomes the key for the policy check. When there is no
                            // extension, the key stays "".
                            name = ZmMimeTypeUtils.getFileExtendName(fileName);
                        }
                        if ((messageFile.getFileTransferState() == 0 || messageFile.getFileTransferState() == 1 || messageFile.getFileTransferState() == 3 || messageFile.getFileTransferState() == 2 || messageFile.getFileTransferState() == 18) && !PTApp.getInstance().isFileTypeAllowSendInChat(name)) {
                            // After a failure, the extension is replaced by the full file name so
                            // the type-59 dialog can show which file was refused.
                            name = fileName;
                            allowed = false;
                            break;
                        }
                    }
                }
            }
            if (!allowed) {
                // Type 59 gets the dialog that names the file. Every other message type gets the
                // generic sending dialog.
                if (messageItem.messageType == 59) {
                    showFileTypeNotSupportedDialog(activity, name);
                    return allowed;
                }
                showFileNotSupportedSendingDialog(activity);
            }
            return allowed;
        }
        return false;
    }

    /**
     * An existing session is end-to-end when the user's own option is 2. Otherwise a group session
     * follows its group's force flag, found by treating the session id as the group id. A
     * one-to-one session follows the buddy's ability for the user's option, treating the session
     * id as the buddy jid. A missing session gives false.
     */
    public static boolean isE2EEnabledSession(String sessionId) {
        ZoomChatSession sessionById;
        ZoomBuddy buddyWithJID;
        if (ZmStringUtils.isEmptyOrNull(sessionId)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null || (sessionById = zoomMessenger.getSessionById(sessionId)) == null) {
            return false;
        }
        int myOption = zoomMessenger.e2eGetMyOption();
        if (myOption == 2) {
            return true;
        }
        if (sessionById.isGroup()) {
            ZoomGroup groupById = zoomMessenger.getGroupById(sessionId);
            if (groupById == null || !groupById.isForceE2EGroup()) {
                return false;
            }
            return true;
        }
        // The ability is asked for the user's own option value, so the same buddy can give
        // different answers when that option changes.
        if ((buddyWithJID = zoomMessenger.getBuddyWithJID(sessionId)) != null && buddyWithJID.getE2EAbility(myOption) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Formats seconds as minutes:seconds with no hours field. For example 125 gives "2:05" and
     * 3700 gives "61:40", since 3700 / 60 = 61 with 40 left over. Any negative input gives "0:00".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            return "0:00";
        }
        long minutes = seconds / 60;
        long remainder = seconds % 60;
        // Pads single-digit seconds, so 65 gives "1:05" rather than "1:5".
        if (remainder < 10) {
            return minutes + ":0" + remainder;
        }
        return minutes + ":" + remainder;
    }

    public static boolean isPlayableVideoOptionOn() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        // Only the option value 1 turns playable video on.
        return zoomMessenger != null && zoomMessenger.getPlayableVideoOption() == 1;
    }

    /**
     * Silently does nothing when the search manager is missing, and getAllFilesSortType then
     * returns its default of 2.
     */
    public static void setAllFilesSortType(int sortType) {
        SearchMgr searchMgr = PTApp.getInstance().getSearchMgr();
        if (searchMgr != null) {
            searchMgr.setAllFilesSortType(sortType);
        }
    }

    /**
     * Needs a session id, file info with a non-empty name, and transfer info for the index. Resend
     * is then allowed unless the state is 13 or 4 and the file is also locally available. For
     * example, state 4 with the file deleted from disk returns true. The item's single webFileId
     * is used for every index.
     */
    public static boolean canResendFile(@Nullable MMMessageItem messageItem, long fileIndex) {
        if (messageItem == null) {
            return false;
        }
        ZoomMessage.FileInfo fileInfo = messageItem.getFileInfo(fileIndex);
        ZoomMessage.FileTransferInfo transferInfo = messageItem.getFileTransferInfo(fileIndex);
        if (!ZmStringUtils.isEmptyOrNull(messageItem.sessionId) && fileInfo != null && transferInfo != null && !ZmStringUtils.isEmptyOrNull(fileInfo.name)) {
            int state = transferInfo.state;
            if ((state != 13 && state != 4) || !isFileLocallyAvailable(messageItem.sessionId, messageItem.messageId, fileIndex, messageItem.webFileId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null jid gives "" rather than a bare suffix.
     */
    public static String addAtAllSuffix(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        return jid + AT_ALL_SUFFIX;
    }

    /**
     * The large picture path is preferred and the local path is the fallback. Each is used only if
     * the file exists on disk. Returns null when neither exists or when the id, messenger or info
     * is missing.
     */
    public static File getGiphyFile(String giphyId) {
        IMProtos.GiphyMsgInfo giphyInfo;
        if (TextUtils.isEmpty(giphyId)) {
            return null;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        File file = null;
        if (zoomMessenger == null || (giphyInfo = zoomMessenger.getGiphyInfo(giphyId)) == null) {
            return null;
        }
        if (!TextUtils.isEmpty(giphyInfo.getBigPicPath()) && new File(giphyInfo.getBigPicPath()).exists()) {
            file = new File(giphyInfo.getBigPicPath());
        } else if (!TextUtils.isEmpty(giphyInfo.getLocalPath()) && new File(giphyInfo.getLocalPath()).exists()) {
            file = new File(giphyInfo.getLocalPath());
        }
        return file;
    }

    /**
     * Compares the jid with the signed-in user's jid by string equality. An empty jid or a missing
     * messenger or self record gives false.
     */
    public static boolean isMyself(String jid) {
        ZoomMessenger zoomMessenger;
        ZoomBuddy myself;
        if (ZmStringUtils.isEmptyOrNull(jid) || (zoomMessenger = PTApp.getInstance().getZoomMessenger()) == null || (myself = zoomMessenger.getMyself()) == null) {
            return false;
        }
        return ZmStringUtils.isSameString(myself.getJid(), jid);
    }

    /**
     * Only files whose type is 100, 1, 4 or 5 are checked against the sending policy. A name
     * without an extension is checked as "". The first refused file stops the scan and shows the
     * generic dialog. Unresolved and unnamed files are skipped.
     */
    public static boolean canSendAllFileTypes(@Nullable Activity activity, @Nullable MMMessageItem messageItem) {
        if (activity != null && messageItem != null && messageItem.fileIds != null) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            boolean allowed = true;
            for (ZoomMessage.FileID fileID : messageItem.fileIds) {
                MMZoomFile messageFile = getMessageFile(fileContentMgr, messageItem.sessionId, messageItem.messageId, fileID.fileIndex, fileID.fileWebID);
                if (messageFile != null) {
                    String fileName = messageFile.getFileName();
                    if (fileName != null) {
                        if (messageFile.getFileType() == 100 || messageFile.getFileType() == 1 || messageFile.getFileType() == 1 || messageFile.getFileType() == 4 || messageFile.getFileType() == 5) {
                            String fileExtendName = ZmMimeTypeUtils.getFileExtendName(fileName);
                            if (fileExtendName == null) {
                                fileExtendName = "";
                            }
                            if (!PTApp.getInstance().isFileTypeAllowSendInChat(fileExtendName)) {
                                allowed = false;
                                break;
                            }
                        }
                    }
                }
            }
            if (!allowed) {
                showFileNotSupportedSendingDialog(activity);
            }
            return allowed;
        }
        return false;
    }

    /**
     * Only one-to-one sessions can be active. The buddy is read from the buddy sync cache by the
     * session id, and account status 1 or 2 counts as active. Group sessions and unknown buddies
     * give false.
     */
    public static boolean isBuddyActive(String sessionId) {
        if (ZmStringUtils.isEmptyOrNull(sessionId)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(sessionId);
        if (sessionById == null) {
            return false;
        }
        if (!sessionById.isGroup()) {
            IMAddrBookItem buddyByJid = ZMBuddySyncInstance.getInsatance().getBuddyByJid(sessionId);
            if (buddyByJid != null) {
                return buddyByJid.getAccountStatus() == 1 || buddyByJid.getAccountStatus() == 2;
            }
            return false;
        }
        return false;
    }

    /**
     * No messenger gives false, so adding contacts is not treated as disabled before the messenger
     * exists.
     */
    public static boolean isAddContactDisabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        return zoomMessenger.isAddContactDisable();
    }

    /**
     * Silently does nothing when the search manager is missing, and getSearchMessageSortType then
     * returns its default of 2.
     */
    public static void setSearchMessageSortType(int sortType) {
        SearchMgr searchMgr = PTApp.getInstance().getSearchMgr();
        if (searchMgr != null) {
            searchMgr.setSearchMessageSortType(sortType);
        }
    }

    public static int getSearchMessageSortType() {
        SearchMgr searchMgr = PTApp.getInstance().getSearchMgr();
        if (searchMgr != null) {
            return searchMgr.getSearchMessageSortType();
        }
        // Returns the same default of 2 as getAllFilesSortType when there is no search manager.
        return 2;
    }

    public static boolean isPhoneNumber(String text) {
        // The whole text must match one alternative of the phone pattern. The leading-zero
        // alternative is also anchored with ^ and guarded against adjacent digits.
        if (ZmStringUtils.isEmptyOrNull(text) || !text.matches("\\+*\\d{6,13}(,+)\\d{9,11}#((,+)\\d+?#(,+)\\d{6,11}#)?|\\+\\d{1,3}\\s*\\(?\\d{3}\\)?\\s*\\d{3}(?:\\s*|-)\\d{4}|\\(?\\d{3,4}\\)?\\s*\\d{3,4}(?:\\s*|-)\\d{4}|\\d{3,4}(?:\\s*|-)\\d{4}|(?<!\\d)(?:^0\\d{2,3}(?:\\s*|-)\\d{7,8})(?!\\d)")) {
            return false;
        }
        return true;
    }

    public static boolean isMeetingDialNumber(String text) {
        // Uses only the dial-string pattern, so a plain number such as "555-1234" passes
        // isPhoneNumber but not this check.
        if (ZmStringUtils.isEmptyOrNull(text) || !text.matches(MEETING_DIAL_NUMBER_REGEX)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null, not an empty list, when the id is empty or the messenger, group or property is
     * missing. Callers must handle null.
     */
    public static List<String> getGroupAnnouncers(String groupId) {
        ZoomGroup groupById;
        IMProtos.zGroupProperty groupProperty;
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return null;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null || (groupById = zoomMessenger.getGroupById(groupId)) == null || (groupProperty = groupById.getGroupProperty()) == null) {
            return null;
        }
        return groupProperty.getAnnouncersList();
    }

    public static void announceForAccessibility(View view, String text) {
        // The announcement is made only while spoken feedback is on, so no event is sent when no
        // screen reader is listening. The view must not be null, because its context is read.
        if (ZmAccessibilityUtils.isSpokenFeedbackEnabled(view.getContext())) {
            ZmAccessibilityUtils.announceForAccessibilityCompat(view, text);
        }
    }

    /**
     * True only when the messenger exists, its IM chat option is not 2, and PTApp also reports a
     * messenger.
     */
    public static boolean canUseIM() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        boolean disabled = false;
        if (zoomMessenger == null || zoomMessenger.imChatGetOption() == 2) {
            disabled = true;
        }
        if (zoomMessenger != null) {
            zoomMessenger.e2eGetMyOption();
        }
        if (!disabled && PTApp.getInstance().hasZoomMessenger()) {
            return true;
        }
        return false;
    }

    public static void openLink(Context context, String url) {
        if (context != null && !ZmStringUtils.isEmptyOrNull(url)) {
            Uri parse = Uri.parse(url);
            // Builds a plain view intent for the parsed URL and lets the launcher pick the
            // handler.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(parse);
            try {
                ActivityLauncher.startActivity(context, intent);
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isReplyEnabled() {
        // A missing messenger makes isReplyDisabled false, so replies count as enabled.
        return !isReplyDisabled();
    }

    public static boolean isReactionEnabled() {
        // A missing messenger makes isReactionDisabled false, so reactions count as enabled.
        return !isReactionDisabled();
    }

    public static boolean isContactListEmpty() {
        ABContactsCache instance = ABContactsCache.getInstance();
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        // Empty means zero buddies, zero groups and no cached address-book contacts all at once. A
        // missing messenger gives false, so the list is never reported empty before the messenger
        // exists.
        return zoomMessenger != null && zoomMessenger.getBuddyCount() == 0 && zoomMessenger.getGroupCount() == 0 && ZmCollectionsUtils.isCollectionEmpty(instance.getAllCacheContacts());
    }

    /**
     * True when the signed-in user is the owner or is among the admins of the session's group.
     * One-to-one sessions, unknown sessions and a group the session cannot resolve give false.
     */
    public static boolean isCurrentUserGroupManager(String sessionId) {
        ZoomGroup sessionGroup;
        if (ZmStringUtils.isEmptyOrNull(sessionId)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomBuddy myself = zoomMessenger.getMyself();
        if (myself == null) {
            return false;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(sessionId);
        if (sessionById == null) {
            return false;
        }
        if (sessionById.isGroup() && (sessionGroup = sessionById.getSessionGroup()) != null) {
            String groupOwner = sessionGroup.getGroupOwner();
            List<String> groupAdmins = sessionGroup.getGroupAdmins();
            if (ZmStringUtils.isSameString(groupOwner, myself.getJid()) || (!ZmCollectionsUtils.isListEmpty(groupAdmins) && groupAdmins.contains(myself.getJid()))) {
                return true;
            }
            return false;
        }
        return false;
    }

    // In a broadcast group only managers may post; elsewhere announcers may.
    public static boolean canPostInGroup(String groupId) {
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return false;
        }
        // && binds tighter than ||. In a broadcast group, an announcer who is neither owner nor
        // admin gets false. In a non-broadcast group, the same user gets true. An unknown group
        // counts as not broadcast, and isGroupAnnouncer then returns true.
        return isBroadcastGroup(groupId) && isCurrentUserGroupManager(groupId) || !isBroadcastGroup(groupId) && isGroupAnnouncer(groupId);
    }

    public static boolean isReactionDisabled() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        return zoomMessenger.isDisableReaction();
    }

    /**
     * Gives false for an empty id, a missing messenger or an unknown group, so canPostInGroup
     * falls back to the announcer rule in those cases.
     */
    public static boolean isBroadcastGroup(String groupId) {
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return false;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomGroup groupById = zoomMessenger.getGroupById(groupId);
        if (groupById == null) {
            return false;
        }
        return groupById.isBroadcast();
    }

    // Maps the default locale's language to the language type code.
    public static int getCurrentLanguageType() {
        Locale localDefault = ZmLocaleUtils.getLocalDefault();
        String language = localDefault.getLanguage();
        if (ZmStringUtils.isEmptyOrNull(language)) {
            return 0;
        }
        // The language is trimmed and lower-cased before matching. An empty language returns 0 and
        // any unlisted one, such as "en", returns 1. For "zh" the country decides: "CN" in any
        // case gives 2 and every other country gives 3.
        switch (language.trim().toLowerCase()) {
            case "de":
                return 7;
            case "es":
                return 5;
            case "fr":
                return 6;
            case "it":
                return 11;
            case "ja":
                return 4;
            case "ko":
                return 10;
            case "pt":
                return 8;
            case "ru":
                return 9;
            case "vi":
                return 12;
            case "zh":
                return !"cn".equals(localDefault.getCountry().toLowerCase()) ? 3 : 2;
            default:
                return 1;
        }
    }

    public static String getEmojiPackageUrl(String version) {
        if (ZmStringUtils.isEmptyOrNull(version)) {
            return null;
        }
        // The domain is followed by the version twice. For example, version 3 gives a path ending
        // in /emoji/3/emojione_android_3.zip. An empty version returns null rather than a path.
        return String.format("%s/emoji/%s/emojione_android_%s.zip", PTApp.getInstance().getZoomDomain(), version, version);
    }

    /**
     * Returns false with no dialog for a null activity or an empty path. A dialog appears only
     * when the type policy refuses the file.
     */
    public static boolean canSendFile(@Nullable Activity activity, String path) {
        FileInfo dumpImageMetaData;
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // From Android Q the path is treated as a content URI. The extension comes from the URI's
        // metadata, then from a resolved file path, and last from the MIME type the content
        // resolver reports.
        if (ZmOsUtils.isAtLeastQ()) {
            String extension = "";
            dumpImageMetaData = ZmFileUtils.dumpImageMetaData(VideoBoxApplication.getNonNullInstance(), Uri.parse(path));
            if (dumpImageMetaData != null) {
                extension = dumpImageMetaData.getExt();
            }
            if (ZmStringUtils.isEmptyOrNull(extension)) {
                String pathFromUri = ZmFileUtils.getPathFromUri(VideoBoxApplication.getNonNullInstance(), Uri.parse(path));
                if (!ZmStringUtils.isEmptyOrNull(pathFromUri)) {
                    extension = ZmMimeTypeUtils.getFileExtendName(pathFromUri);
                } else {
                    extension = ZmMimeTypeUtils.getFileExtendNameFromMimType(VideoBoxApplication.getNonNullInstance().getContentResolver().getType(Uri.parse(path)));
                }
            }
            if (!PTApp.getInstance().isFileTypeAllowSendInChat(extension)) {
                showFileNotSupportedSendingDialog(activity);
                return false;
            }
            return true;
        }
        // Before Q the path must name an existing regular file. A missing file or a directory
        // returns false without a dialog. A name without an extension is checked as "".
        File file = new File(path);
        String name = file.getName();
        if (ZmStringUtils.isEmptyOrNull(name) || !file.exists() || !file.isFile()) {
            return false;
        }
        String extension;
        if (ZmMimeTypeUtils.getFileExtendName(name) != null) {
            extension = ZmMimeTypeUtils.getFileExtendName(name);
        } else {
            extension = "";
        }
        if (PTApp.getInstance().isFileTypeAllowSendInChat(extension)) {
            return true;
        }
        showFileNotSupportedSendingDialog(activity);
        return false;
    }

    /**
     * Applies the same type filter as canSendAllFileTypes (types 100, 1, 4 and 5) to the single
     * file found by web id. Files of other types are allowed. Returns false with no dialog when
     * the file or its name cannot be found.
     */
    public static boolean canSendFileByWebId(@Nullable Activity activity, String webFileId) {
        if (activity != null && !ZmStringUtils.isEmptyOrNull(webFileId)) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            MMZoomFile webFile = getWebFile(fileContentMgr, webFileId);
            if (webFile == null) {
                return false;
            }
            String fileName = webFile.getFileName();
            if (fileName == null) {
                return false;
            }
            boolean allowed = true;
            if (webFile.getFileType() == 100 || webFile.getFileType() == 1 || webFile.getFileType() == 1 || webFile.getFileType() == 4 || webFile.getFileType() == 5) {
                String fileExtendName = ZmMimeTypeUtils.getFileExtendName(fileName);
                if (fileExtendName == null) {
                    fileExtendName = "";
                }
                if (!PTApp.getInstance().isFileTypeAllowSendInChat(fileExtendName)) {
                    allowed = false;
                }
            }
            if (!allowed) {
                showFileNotSupportedSendingDialog(activity);
            }
            return allowed;
        }
        return false;
    }

    /**
     * The download policy is asked only when the transfer state is 0, 12, 11 or 18. Other states
     * are allowed with no dialog. Policy 1 allows the download. Policy 0 shows the unsupported
     * dialog. Policy 2 opens the download dialog and returns false.
     */
    public static boolean canDownloadFileByWebId(@Nullable Activity activity, String webFileId) {
        boolean allowed = false;
        if (activity != null && !ZmStringUtils.isEmptyOrNull(webFileId)) {
            MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
            if (fileContentMgr == null) {
                return false;
            }
            MMZoomFile webFile = getWebFile(fileContentMgr, webFileId);
            if (webFile == null) {
                return false;
            }
            // Starts at 1 so that states which skip the policy check fall through to no dialog.
            int downloadOption = 1;
            if (webFile.getFileTransferState() == 0 || webFile.getFileTransferState() == 12 || webFile.getFileTransferState() == 11 || webFile.getFileTransferState() == 18) {
                String fileName = webFile.getFileName();
                if (fileName == null) {
                    return false;
                }
                String extension;
                if (ZmMimeTypeUtils.getFileExtendName(fileName) != null) {
                    extension = ZmMimeTypeUtils.getFileExtendName(fileName);
                } else {
                    extension = "";
                }
                downloadOption = PTApp.getInstance().isFileTypeAllowDownloadInChat(extension, webFile.getOwnerJid());
                if (downloadOption == 1) {
                    allowed = true;
                }
            } else {
                allowed = true;
            }
            if (downloadOption == 0) {
                showFileNotSupportedDownloadingDialog(activity);
            } else if (downloadOption == 2) {
                // A web file has no session or message here, so empty ids and index 0 are passed,
                // and the prompt flag is off.
                FileDownloadDialog.showDownloadDialog(activity, "", "", 0L, webFileId, webFile.getFileName(), webFile.getOwnerName(), false);
            }
        }
        return allowed;
    }

    public static boolean canDownloadMessageFiles(@Nullable Activity activity, @Nullable MMMessageItem messageItem) {
        // Same check with the prompt flag off for the download dialog.
        return canDownloadMessageFilesWithPrompt(activity, messageItem, false);
    }

    /**
     * Empty ids and a missing messenger give false. Otherwise the answer is the inverse of
     * isRealNotSameOrg for the pair.
     */
    public static boolean isSameOrg(String jid, String otherJid) {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        if (!ZmStringUtils.isEmptyOrNull(jid) && !ZmStringUtils.isEmptyOrNull(otherJid)) {
            return !zoomMessenger.isRealNotSameOrg(jid, otherJid);
        }
        return false;
    }

    /**
     * Returns the messenger's minimum search key length and logs it. With no messenger, it uses 3.
     */
    public static int getWebSearchMinLength() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger != null) {
            int minLength = zoomMessenger.getSearchKeyMinLength();
            ZMLog.d(TAG, "filterMinLengthForWebSearch: " + minLength);
            return minLength;
        }
        return 3;
    }

    public static int getAllFilesSortType() {
        SearchMgr searchMgr = PTApp.getInstance().getSearchMgr();
        if (searchMgr != null) {
            return searchMgr.getAllFilesSortType();
        }
        // Returns 2 when there is no search manager, the same default as getSearchMessageSortType.
        return 2;
    }

    public static void showFileNotSupportedSendingDialog(Activity activity) {
        // The activity is cast to the app's base activity type, so it must be one. The OK listener
        // is empty, so the dialog only closes.
        AlertDialogUtils.showAlertDialog((ZMActivity) activity, activity.getString(R.string.zm_msg_file_format_not_support_sending_title_151901), activity.getString(R.string.zm_msg_file_format_not_support_sending_msg_151901), R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
    }

    public static void showFileTypeNotSupportedDialog(Activity activity, String fileName) {
        // Uses the cannot-send title and puts the given name in the message. canSendMessageFiles
        // passes a full file name here.
        AlertDialogUtils.showAlertDialog((ZMActivity) activity, activity.getString(R.string.zm_msg_cannot_send_file_137127), activity.getString(R.string.zm_msg_file_format_not_support_sending_msg_137127, fileName), R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
    }

    public static void showFileNotExistDialog(Activity activity, String fileName) {
        // Called by areLocalFilesPresent with the first file whose local copy is gone.
        AlertDialogUtils.showAlertDialog((ZMActivity) activity, activity.getString(R.string.zm_msg_cannot_send_file_137127), activity.getString(R.string.zm_msg_file_format_not_exist_msg_137127, fileName), R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
    }

    public static void showFileNotSupportedDownloadingDialog(Activity activity) {
        // Shown when the download policy returns 0, for both message files and web files.
        AlertDialogUtils.showAlertDialog((ZMActivity) activity, activity.getString(R.string.zm_msg_file_format_not_support_downloading_title_151901), activity.getString(R.string.zm_msg_file_format_not_support_downloading_msg_151901), R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
    }

    public static boolean isFileTransferDone(String sessionId, String messageId, long fileIndex) {
        // Only states 11 and 2 count as done. The 0 returned for a missing session, message or
        // transfer info therefore counts as not done.
        int fileTransferState = getFileTransferState(sessionId, messageId, fileIndex);
        if (fileTransferState != 11 && fileTransferState != 2) {
            return false;
        }
        return true;
    }

    @NonNull
    public static <T extends GeneratedMessageLite<T, ?>> ArrayList<ByteString> toByteStringList(List<T> list) {
        ArrayList<ByteString> arrayList = new ArrayList<>();
        for (T message : list) {
            arrayList.add(message.toByteString());
        }
        return arrayList;
    }

    /**
     * Asks the download policy for each resolvable, named file in state 0, 12, 11 or 18, and stops
     * at the first answer other than 1. Policy 0 shows the unsupported dialog and policy 2 opens
     * the download dialog; both return false. Missing inputs also return false, and an empty file
     * list returns true.
     */
    public static boolean canDownloadMessageFilesWithPrompt(@Nullable Activity activity, @Nullable MMMessageItem messageItem, boolean prompt) {
        if (activity == null || messageItem == null || messageItem.fileIds == null) {
            return false;
        }
        MMFileContentMgr fileContentMgr = PTApp.getInstance().getZoomFileContentMgr();
        if (fileContentMgr == null) {
            return false;
        }
        int downloadOption = 1;
        MMZoomFile zoomFile = null;
        ZoomMessage.FileID blockedFileID = null;
        for (ZoomMessage.FileID fileID : messageItem.fileIds) {
            zoomFile = getMessageFile(fileContentMgr, messageItem.sessionId, messageItem.messageId, fileID.fileIndex, fileID.fileWebID);
            if (zoomFile != null && (zoomFile.getFileTransferState() == 0 || zoomFile.getFileTransferState() == 12 || zoomFile.getFileTransferState() == 11 || zoomFile.getFileTransferState() == 18)) {
                String fileName = zoomFile.getFileName();
                if (fileName == null) {
                    continue;
                } else {
                    if (ZmMimeTypeUtils.getFileExtendName(fileName) != null) {
                        // The extension, or "" when there is none, becomes the key for the policy
                        // check, along with the file owner's jid.
                        fileName = ZmMimeTypeUtils.getFileExtendName(fileName);
                    } else {
                        fileName = "";
                    }
                    downloadOption = PTApp.getInstance().isFileTypeAllowDownloadInChat(fileName, zoomFile.getOwnerJid());
                    if (downloadOption != 1) {
                        blockedFileID = fileID;
                        break;
                    }
                }
            }
        }
        if (downloadOption == 0) {
            showFileNotSupportedDownloadingDialog(activity);
            return false;
        } else if (downloadOption == 2) {
            // Because the loop breaks right after setting blockedFileID, zoomFile and
            // blockedFileID describe the same refused file when option 2 is reached.
            FileDownloadDialog.showDownloadDialog(activity, messageItem.sessionId, messageItem.messageId, blockedFileID.fileIndex, blockedFileID.fileWebID, zoomFile.getFileName(), zoomFile.getOwnerName(), prompt);
            return false;
        }
        return true;
    }

    /**
     * Wraps the manager's record for the web id. Returns null for a null manager, an empty id or
     * an unknown file.
     */
    @Nullable
    public static MMZoomFile getWebFile(@Nullable MMFileContentMgr fileContentMgr, String webFileId) {
        ZoomFile fileWithWebFileID;
        if (fileContentMgr != null && !ZmStringUtils.isEmptyOrNull(webFileId) && (fileWithWebFileID = fileContentMgr.getFileWithWebFileID(webFileId)) != null) {
            return MMZoomFile.initWithZoomFile(fileWithWebFileID, fileContentMgr);
        }
        return null;
    }

    /**
     * With both a session id and a message id, looks the file up by message and index. If that
     * lookup finds nothing, it builds the wrapper from the message itself rather than trying the
     * web id. The web id is used only when either of the other ids is empty. A null manager gives
     * null.
     */
    @Nullable
    public static MMZoomFile getMessageFile(@Nullable MMFileContentMgr fileContentMgr, String sessionId, String messageId, long fileIndex, String webFileId) {
        ZoomFile fileWithMsgIDAndFileIndex;
        if (fileContentMgr == null) {
            return null;
        }
        if (!ZmStringUtils.isEmptyOrNull(messageId) && !ZmStringUtils.isEmptyOrNull(sessionId)) {
            ZoomFile messageZoomFile = fileContentMgr.getFileWithMsgIDAndFileIndex(sessionId, messageId, fileIndex);
            if (messageZoomFile == null) {
                return MMZoomFile.initWithMessage(sessionId, messageId, fileIndex);
            }
            fileWithMsgIDAndFileIndex = messageZoomFile;
        } else {
            fileWithMsgIDAndFileIndex = fileContentMgr.getFileWithWebFileID(webFileId);
        }
        if (fileWithMsgIDAndFileIndex != null) {
            return MMZoomFile.initWithZoomFile(fileWithMsgIDAndFileIndex, fileContentMgr);
        }
        return null;
    }

    @Nullable
    public static MMZoomFile getMessageFile(String sessionId, String messageId, long fileIndex, String webFileId) {
        // Returns null when the messenger is missing, even if a file manager exists. Otherwise it
        // defers to the overload that takes the manager.
        if (PTApp.getInstance().getZoomMessenger() == null) {
            return null;
        }
        return getMessageFile(PTApp.getInstance().getZoomFileContentMgr(), sessionId, messageId, fileIndex, webFileId);
    }
}
