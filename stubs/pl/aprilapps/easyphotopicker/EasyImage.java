// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry serves: opens the system image
// picker (with a camera choice in the chooser form) for a result, and in handleActivityResult copies the
// picked images (or the camera's picture) to files in the cache folder and hands them to the DefaultCallback.
// The caller's type comes back with the result.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {
    /** Where the images came from. */
    public enum ImageSource { GALLERY, CAMERA_IMAGE }

    // request code = base | type (low byte), so the type survives the round trip
    private static final int REQ_CHOOSER = 0x3400;
    private static final int REQ_GALLERY = 0x3500;

    private EasyImage() { }

    /**
     * Only the low byte of type rides in the request code, so a type of 300 comes back as 44 (300
     * & 0xff); EasyImage returns the type as given.
     */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        activity.startActivityForResult(chooserIntent(chooserTitle), REQ_CHOOSER | (type & 0xff));
    }

    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        fragment.startActivityForResult(chooserIntent(chooserTitle), REQ_CHOOSER | (type & 0xff));
    }

    public static void openGallery(Activity activity, int type) {
        activity.startActivityForResult(galleryIntent(), REQ_GALLERY | (type & 0xff));
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    private static Intent chooserIntent(String title) {
        Intent chooser = Intent.createChooser(galleryIntent(), title);
        // The camera gets no output file, so handleActivityResult receives only the small preview
        // bitmap in the "data" extra; EasyImage hands the camera a file and returns the full-size
        // picture.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /** Does nothing for other request codes and for a cancelled pick. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callback) {
        int base = requestCode & ~0xff;
        if (base != REQ_CHOOSER && base != REQ_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) return;
        int type = requestCode & 0xff;
        ImageSource source = ImageSource.GALLERY;
        try {
            List<Uri> uris = new ArrayList<>();
            if (data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            List<File> files = new ArrayList<>();
            if (!uris.isEmpty()) {
                for (Uri uri : uris) files.add(copy(activity, uri));
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                source = ImageSource.CAMERA_IMAGE;
                files.add(save(activity, (Bitmap) data.getExtras().get("data")));
            } else {
                throw new IOException("no image was returned");
            }
            callback.onImagesPicked(files, source, type);
        } catch (Exception e) {
            callback.onImagePickerError(e, source, type);
        }
    }

    private static File newFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return File.createTempFile("image_", ".jpg", dir);
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static File save(Context context, Bitmap bitmap) throws IOException {
        File file = newFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("cannot write " + file);
        }
        return file;
    }
}
