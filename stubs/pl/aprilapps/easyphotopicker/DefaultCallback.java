// Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker), which no registry serves:
// what EasyImage.handleActivityResult hands the picked image files, or the error, to.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);
}
