/*
 * Tracks one emoji package download held by Android's DownloadManager, whose id is kept in
 * preferences under "common_emoji_download_id" and read back as -2 when absent. While a download
 * runs, a runnable on a Handler checks the status about once a second and reports progress,
 * failure or success to EmojiManager. On success the file's local URI goes to the parse handler.
 * At startup checkDownloadingPkg resumes: a finished download is parsed at once, an unfinished one
 * restarts polling, and an unusable one has its id dropped. Failure, success and a vanished
 * download all clear the stored id, so later checks return at once.
 */
package com.belrozo.videobox.emoji;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.util.PreferenceUtil;

import java.io.File;

import us.zoom.androidlib.data.emoji.BaseEmojiParseHandler;
import us.zoom.androidlib.data.emoji.IDownloadEmojiHandler;
import us.zoom.androidlib.util.ZMLog;

public abstract class BaseDownloadEmojiHandler implements IDownloadEmojiHandler {

	private static final String TAG = "BaseDownloadEmojiHandler";

	public static final int DOWNLOAD_ID_NONE = -1;

	/**
	 * Returned by getDownloadProcess for a finished download; it equals a full percentage, so
	 * callers cannot tell it from a running download at 100%.
	 */
	public static final int DOWNLOAD_PROCESS_DONE = 100;
	
	/**
	 * Created with the no-argument constructor, so the polls run on the looper of the thread that
	 * builds this object.
	 */
	private Handler handler = new Handler();
	
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			checkDownloadStatus();
		}
	};

	private void checkDownloadStatus() {
		// Set to true once the download reaches an outcome that needs no further check; only when
		// it stays false is another poll scheduled.
		boolean checked = false;
		long downloadId = getDownloadId();
		// -2 means no download id is stored
		if (downloadId == -2L) {
			return ;
		}
		Context context = VideoBoxApplication.getGlobalContext();
		if (context == null) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null) {
			return;
		}
		Cursor c = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(downloadId);
			c = downloadManager.query(query);
		} catch (Exception e) {
			// A failed query reports failure and stops polling, but the stored id is kept.
			EmojiManager.getInstance().notifyInstallFailed();
			return ;
		}
		
		if (c != null) {
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_RUNNING:
				case DownloadManager.STATUS_PAUSED: {
					int totalColumn = c
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int currentBytesColumn = c
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int max = c.getInt(totalColumn);
					int progress = c.getInt(currentBytesColumn);
					int curValue = 0;
					// A running download with an unknown total size is treated as failed and
					// forgotten, rather than dividing by zero.
					if (max == 0) {
						checked = true;
						clearDownloadId();
						EmojiManager.getInstance().notifyInstallFailed();
						ZMLog.e(TAG, "onDowloadChange fileSize is 0");
						break;
					}
					// Integer percentage, for example 300000 of 1200000 bytes gives 30000000 /
					// 1200000 = 25.
					curValue = (progress * 100 / max);
					EmojiManager.getInstance().notifyDownloadProgress(curValue);
				}
					break;
				case DownloadManager.STATUS_FAILED:
					checked = true;
					EmojiManager.getInstance().notifyInstallFailed();
					clearDownloadId();
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					checked = true;
					handleDownloadById(downloadId);
					clearDownloadId();
					break;
				// Pending and other statuses leave checked false, so the loop checks again a
				// second later.
				default:
					break;
				}
			} else {
				// No row means the download manager no longer knows this id.
				checked = true;
				EmojiManager.getInstance().notifyInstallFailed();
				clearDownloadId();
			}
			c.close();
		}
		// keep polling until the download has finished, failed or disappeared
		if (!checked) {
			handler.postDelayed(progressRunnable, 1000);
		}
	}

	protected void clearDownloadId() {
		PreferenceUtil.removeValue("common_emoji_download_id");
	}

	@Override
	public void cancelInstallEmoji() {
		// Removes the download and forgets its id; any poll still scheduled then sees -2 and
		// returns without posting again, which ends the loop.
		long downloadId = getDownloadId();
		if (downloadId == -2L) {
			return;
		}
		Context context = VideoBoxApplication.getGlobalContext();
		if (context == null) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager != null) {
			downloadManager.remove(downloadId);
		}
		clearDownloadId();
	}

	@Override
	public void checkDownloadingPkg() {
		long downloadId = getDownloadId();
		if (downloadId == -2L) {
			return;
		}
		// Negative covers no id, no service, a failed query, a missing row, a failed, pending or
		// zero-size download; the id is dropped in each of these cases.
		int process = getDownloadProcess();
		if(process < 0){
			clearDownloadId();
			return;
		}
		if (process == DOWNLOAD_PROCESS_DONE) {
			handleDownloadById(downloadId);
		} else {
			startCheckDownloadProgress();
		}
	}

	/**
	 * @return 100 when the download has finished, the percentage while downloading, -1 otherwise
	 */
	@Override
	public int getDownloadProcess() {
		// Reads the same status as checkDownloadStatus but only returns it, with no notifications
		// and no change to the stored id.
		int process = -1;
		long downloadId = getDownloadId();
		if (downloadId == -2L) {
			return process;
		}
		Context context = VideoBoxApplication.getGlobalContext();
		if (context == null) {
			return process;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null) {
			return process;
		}
		Cursor c = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(downloadId);
			c = downloadManager.query(query);
		} catch (Exception e) {
			return process;
		}
		if (c != null) {
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_RUNNING:
				case DownloadManager.STATUS_PAUSED: {
					int max = c
							.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					int curSize = c
							.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					if (max == 0) {
						break;
					}
					process = (curSize * 100 / max);
				}
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					process = DOWNLOAD_PROCESS_DONE;
					break;
				default:
					break;
				}
			}			
		}
		if (c != null) {
			c.close();
		}
		return process;
	}

	@Override
	public void startCheckDownloadProgress() {
		//protect in case this is multi init progressRunnable 
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	@Override
	public boolean startParseEmojiPackage() {
		// Parses the fixed emojione.zip in the app cache; the config file is read only after the
		// package parses.
		boolean ret = false;
		BaseEmojiParseHandler parseHandler = EmojiManager.getInstance().getEmojiParseHandler();
		ret = parseHandler.parseEmojiPackage(AppUtil.getCachePath() + File.separator
				+ "emojione.zip");
		if (ret) {
			parseHandler.parseConfigFile(VideoBoxApplication.getGlobalContext());
		}
		return ret;
	}

	protected void handleDownloadById(long downloadId) {	
		//just finish, we dont need check now
		handler.removeCallbacks(progressRunnable);
		Context context = VideoBoxApplication.getGlobalContext();
		if (context == null) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null) {
			return;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		handleDownloadCursor(c);
		// The id is cleared even when the parse fails, so a broken download is not retried.
		clearDownloadId();
	}

	protected long getDownloadId() {
		// -2 is the default returned when no id is stored, and every caller checks for it.
		return PreferenceUtil.readLongValue("common_emoji_download_id", -2L);
	}

	private void handleDownloadCursor(Cursor c) {
		if (c != null) {
			if (c.moveToFirst()) {
				String fileUri = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				BaseEmojiParseHandler parseHandler = EmojiManager.getInstance().getEmojiParseHandler();
				if (parseHandler.parseEmoji(fileUri)) {
					EmojiManager.getInstance().notifyInstallSuccess();
				} else {
					EmojiManager.getInstance().notifyInstallFailed();
				}
			} else {
				EmojiManager.getInstance().notifyInstallFailed();
			}
			// A null cursor reports nothing at all, unlike an empty one, which reports failure.
			c.close();
		}
	}
}
