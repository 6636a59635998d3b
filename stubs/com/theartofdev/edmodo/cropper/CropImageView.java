// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no registry serves.
// The app names only its option enums; the plain CropImageActivity shows no crop frame.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() { }

    /** Whether guide lines are drawn over the crop frame. */
    public enum Guidelines { ON }

    /** Shape of the crop window. */
    public enum CropShape { RECTANGLE }
}
