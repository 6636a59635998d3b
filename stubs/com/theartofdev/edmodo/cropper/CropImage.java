// Stand-in for Android Image Cropper's CropImage (com.theartofdev.edmodo.cropper), which no registry serves:
// the builder starts CropImageActivity (picking an image first when no source is given), whose result is a
// file:// Uri of the cropped JPEG, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "stubs.crop.source";
    static final String EXTRA_FIX_ASPECT_RATIO = "stubs.crop.fix_aspect_ratio";
    static final String EXTRA_ASPECT_X = "stubs.crop.aspect_x";
    static final String EXTRA_ASPECT_Y = "stubs.crop.aspect_y";
    static final String EXTRA_ERROR = "stubs.crop.error";

    private CropImage() { }

    /** Crop an image that the user picks first. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** Crop the image at the given Uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that CropImageActivity returned in data, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Guide lines belong to an interactive crop frame, which the plain activity does not show. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** The output is always a rectangle. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
