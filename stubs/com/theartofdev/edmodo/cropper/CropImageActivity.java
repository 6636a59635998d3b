// Stand-in for Android Image Cropper's crop screen (com.theartofdev.edmodo.cropper), which no registry serves:
// a plain activity with no crop frame. It takes the source image (or lets the user pick one), cuts the largest
// centred rectangle of the fixed aspect ratio when one is set, and returns the JPEG as a file:// Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else {
            // Only a document picker is offered here; the library's crop screen, given no source,
            // opens a chooser that also offers taking a photo with the camera.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        try {
            Bitmap bitmap = decode(source);
            Intent in = getIntent();
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                bitmap = centreCrop(bitmap, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            }
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("cannot write " + out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * The image is decoded as stored, with no turn for its EXIF orientation, which the library
     * applies before cropping.
     */
    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(is, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        if (bitmap == null) throw new IOException("not an image: " + source);
        return bitmap;
    }

    private static Bitmap centreCrop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        if (cropW < 1 || cropH < 1) return bitmap;
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
