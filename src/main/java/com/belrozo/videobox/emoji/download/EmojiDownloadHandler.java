/*
 * Keeps the emoji package current by reading the "emojione" entry of a version JSON, comparing its
 * version with the one saved in preferences, and starting a download when they differ. There are
 * two paths. checkDownloadStatus downloads through the messenger and registers a listener for its
 * progress callbacks. installEmoji enqueues a request with the Android DownloadManager and then
 * has the base class check progress. When the messenger reports the tracked download,
 * onDownloadIndicated may record the new version and then unregisters the listener.
 */
package com.belrozo.videobox.emoji.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.emoji.BaseDownloadEmojiHandler;
import com.belrozo.videobox.emoji.EmojiManager;
import com.belrozo.videobox.hiddensession.IMUtils;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.ZoomMessengerUI;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.util.PreferenceUtil;

import java.io.File;

import org.json.JSONObject;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public class EmojiDownloadHandler extends BaseDownloadEmojiHandler {

    private static final String TAG3 = "PTDownloadEmojiHandler";

    /**
     * Id returned by the messenger for the current package download; onDownloadIndicated matches
     * callback urls against it.
     */
    private String downloadId;

    /**
     * Registered only after a messenger download starts; forwards each progress callback to
     * onDownloadIndicated.
     */
    private ZoomMessengerUI.IZoomMessengerUIListener progressListener = new ZoomMessengerUI.SimpleZoomMessengerUIListener() {

        @Override
        public void Indicate_DownloadFileByUrlIml(String url, int percent) {
            onDownloadIndicated(url, percent);
        }

    };

    /**
     * Runs only when the base handler reports the emoji package installed. It returns quietly if
     * the messenger, the version JSON or its version is missing, or if the version equals the
     * saved common_emoji_version. Otherwise it downloads the package for that version to
     * emojione.zip in the cache path. Any JSON or download error is logged, not thrown.
     */
    public void checkDownloadStatus() {
        if (EmojiManager.getInstance().getEmojiHandler().isEmojiInstalled()) {
            ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            String emojiVersions = zoomMessenger.emojiVersionGetJsonStr();
            if (ZmStringUtils.isEmptyOrNull(emojiVersions)) {
                return;
            }

            try {
                JSONObject root = new JSONObject(emojiVersions);
                // getJSONObject throws when the key is absent, which lands in the catch below;
                // optString yields an empty string for a missing version, caught by the next
                // check.
                JSONObject jsonObject = root.getJSONObject("emojione");
                String version = jsonObject.optString("version");
                if (ZmStringUtils.isEmptyOrNull(version)) {
                    return;
                }
                final String currentVersion = PreferenceUtil.readStringValue("common_emoji_version", null);
                if (ZmStringUtils.isSameString(currentVersion, version)) {
                    return;
                }
                String url = IMUtils.getEmojiPackageUrl(version);
                String filePath = AppUtil.getCachePath() + File.separator + "emojione.zip";
                downloadId = zoomMessenger.downloadFileByUrl(url, filePath, true);
                // The listener is added only when a non-empty id comes back, so no callbacks are
                // awaited when the download did not start.
                if (!ZmStringUtils.isEmptyOrNull(downloadId)) {
                    ZoomMessengerUI.getInstance().addListener(progressListener);
                }
            } catch (Exception e) {
                ZMLog.w(TAG3, "checkUpgradePkg failed", e);
            }
        }
    }

    @Override
    public void installEmoji(String emojiVersions) {
        ZMLog.d(TAG3, "installEmoji  versionInfo=%s", emojiVersions);
        // A progress value from 0 to 99 means a download is under way, so it only resumes progress
        // checks instead of enqueueing again; e.g. 45 resumes, while 100 or a negative value falls
        // through to the version check.
        int process = getDownloadProcess();
        if (process >= 0 && process < 100) {
            startCheckDownloadProgress();
            return;
        }
        // parse the versions
        try {
            JSONObject root = new JSONObject(emojiVersions);
            JSONObject jsonObject = root.getJSONObject("emojione");
            String version = jsonObject.optString("version");
            if (ZmStringUtils.isEmptyOrNull(version)) {
                return;
            }
            final String currentVersion = PreferenceUtil.readStringValue("common_emoji_version", null);
            // Stops only when the saved version matches and the package is also installed; a
            // matching version with no installed package still downloads again.
            if (ZmStringUtils.isSameString(currentVersion, version)
                    && EmojiManager.getInstance().getEmojiHandler().isEmojiInstalled()) {
                return;
            }
            Context context = VideoBoxApplication.getGlobalContext();
            if (context == null) {
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                return;
            }
            Uri fileUri = Uri.parse(IMUtils.getEmojiPackageUrl(version));
            DownloadManager.Request request = new DownloadManager.Request(fileUri);
            // The file goes to the app's external files directory under the subdirectory and name
            // given here, titled from a string resource.
            request.setDestinationInExternalFilesDir(context, "file", "zoomEmojiPkg");
            request.setTitle(context.getString(R.string.zm_lbl_emoji_pkg_title_23626));
            long downloadId = downloadManager.enqueue(request);
            // Persists the pending version and the DownloadManager id in preferences before
            // progress checks start.
            PreferenceUtil.saveStringValue("common_emoji_peding_version", version);
            PreferenceUtil.saveLongValue("common_emoji_download_id", downloadId);
            if (VideoBoxApplication.getNonNullInstance().isConfProcessReady()) {
                PreferenceUtil.saveLongValue("common_emoji_download_id", downloadId);
            }

            startCheckDownloadProgress();
        } catch (Exception e) {
            ZMLog.w(TAG3, "installEmoji ,parse json failed", e);
        }
    }

    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public void startCheckDownloadProgress() {
        super.startCheckDownloadProgress();
    }

    /**
     * Acts only on callbacks whose url equals the stored downloadId. When percent is 0 and
     * startParseEmojiPackage returns true, it reads the version JSON again and saves its emojione
     * version as common_emoji_version; a missing messenger, JSON or version, or a parse error,
     * leaves the saved version unchanged.
     */
    private void onDownloadIndicated(String url, int percent) {
        if (ZmStringUtils.isSameString(url, downloadId)) {
            if (percent == 0 && startParseEmojiPackage()) {
                ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
                if (zoomMessenger == null) {
                    return;
                }
                String emojiVersions = zoomMessenger.emojiVersionGetJsonStr();
                if (ZmStringUtils.isEmptyOrNull(emojiVersions)) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(emojiVersions);
                    JSONObject jsonObject = root.getJSONObject("emojione");
                    String version = jsonObject.optString("version");
                    if (ZmStringUtils.isEmptyOrNull(version)) {
                        return;
                    }
                    // Once saved, checkDownloadStatus and installEmoji treat this version as
                    // current and skip further downloads of it.
                    PreferenceUtil.saveStringValue("common_emoji_version", version);
                } catch (Exception e) {
                    ZMLog.w(TAG3, "Indicate_DownloadFileByUrlIml failed", e);
                }
            }
            // Reached for any percent on a matching callback unless an early return above fired,
            // so the listener stops after the first matching callback.
            ZoomMessengerUI.getInstance().removeListener(progressListener);
        }
    }


}
