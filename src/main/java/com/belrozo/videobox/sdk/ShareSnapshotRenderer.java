/*
 * Renders the shared content of an AnnoViewMgr into an ARGB_8888 bitmap that matches the view's
 * size, reusing one bitmap and its canvas across calls until that size changes. A static helper
 * reapplies the annotation session's attendee-annotate-disable flag to the share object.
 */
package com.belrozo.videobox.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belrozo.annotate.AnnoViewMgr;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ShareSessionMgr;

public class ShareSnapshotRenderer {
	private Bitmap snapshotBitmap;
	private int width = 0;
	private int height = 0;
	private Canvas canvas;

	public ShareSnapshotRenderer() {
		this.width = 0;
		this.height = 0;
	}
	
	public static void disableAttendeeAnnotation() {
    	ShareSessionMgr shareObj =  ConfMgr.getInstance().getShareObj();
    	if (shareObj == null) {
    		return;
    	}
    	shareObj.DisableAttendeeAnnotationForMySharedContent(shareObj.getAnnotationSession().getAttendeeAnnotateDisable());
    }
	
	private void updateSize(AnnoViewMgr annoViewMgr) {
		if (annoViewMgr == null) {
			return;
		}
		this.width = annoViewMgr.getWidth();
		this.height = annoViewMgr.getHeight();
	}
	
	public Bitmap renderBitmap(AnnoViewMgr annoViewMgr) {
		if (annoViewMgr == null) {
			return null;
		}
		
		if (!prepareBitmap(annoViewMgr)) {
			return null;
		}
		
		// The same bitmap instance is returned each time and is overwritten by the next call.
		annoViewMgr.drawShareContent(canvas);

		return snapshotBitmap;
	}
	
	// Reuses the bitmap when the view size is unchanged, otherwise recreates it.
	private boolean prepareBitmap(AnnoViewMgr annoViewMgr) {
		updateSize(annoViewMgr);
		// A zero or negative size makes renderBitmap return null, while any cached bitmap is kept
		// for later calls.
		if ((width <= 0) || (height <= 0)) {
			return false;
		}
		
		if (snapshotBitmap != null) {
			if (snapshotBitmap.getWidth() != width || snapshotBitmap.getHeight() != height) {
				// For example, a cached 800x600 bitmap facing a 1024x768 view is recycled here and
				// rebuilt below at 1024x768.
				recycleBitmap();
			}
		}
		
		if (snapshotBitmap == null) {
			try {
				snapshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError err) {
				// On allocation failure the bitmap stays null, so a later call retries creating
				// it.
				return false;
			}
			if (snapshotBitmap == null) {
				return false;
			}
			canvas = new Canvas(snapshotBitmap);
		}
		return true;
	}
	
	private void recycleBitmap() {
		if (snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		canvas = null;
	}

}
