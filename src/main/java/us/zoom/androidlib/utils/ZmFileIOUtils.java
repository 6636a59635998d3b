/*
 * Static helpers for stream and file I/O: closing streams quietly, draining streams, copying
 * streams with a progress listener, and copying between file paths, content Uris and the
 * MediaStore image collection. Stream copies report progress through CopyListener, and a listener
 * may cancel only while progress is below CONTINUE_LOADING_PERCENTAGE. File and Uri copies use
 * FileChannel.transferFrom, and copyFileFromUri falls back to a buffered loop when that transfer
 * fails. Every copy method reports failure by returning false. Exceptions are logged rather than
 * rethrown, except that copyStream propagates IOException.
 */
package us.zoom.androidlib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Objects;

import us.zoom.androidlib.util.ZMLog;

public final class ZmFileIOUtils {

    private ZmFileIOUtils() {
    }

    private static final String TAG = "ZmFileIOUtils";
    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32k
    /**
     * Estimated total that copyStream uses when InputStream.available() reports nothing, so
     * progress percentages still have a nonzero divisor.
     */
    public static final int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024; // 500k
    /**
     * Threshold percent: a listener's request to stop is ignored once at least this much of the
     * estimated total has been written.
     */
    public static final int CONTINUE_LOADING_PERCENTAGE = 75;

    /**
     * try to close multi Closeable silently.
     *
     * @param closeables the {@link Closeable}
     */
    public static void closeIO(final Closeable... closeables) {
        // A null varargs array is tolerated, and null entries are skipped. Only IOException is
        // swallowed here, whereas closeSilently swallows any Exception.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // silence
                }
            }
        }
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener)
            throws IOException {
        return copyStream(is, os, listener, DEFAULT_BUFFER_SIZE);
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize)
            throws IOException {
        int readBytes;
        int writtenBytes = 0;
        int totalBytes = 0;
        // available() is only an estimate of readable bytes. When it is 0, the 500k default is
        // used, so totalBytes is never zero for the division in shouldStopLoading.
        int available = is.available();
        if (available > 0) {
            totalBytes = available;
        } else {
            totalBytes = DEFAULT_IMAGE_TOTAL_SIZE;
        }
        byte[] buffer = new byte[bufferSize];

        // Gives the listener a chance to cancel before any byte is read, with progress reported as
        // 0 of totalBytes.
        if (shouldStopLoading(listener, writtenBytes, totalBytes)) return false;

        while ((readBytes = is.read(buffer, 0, bufferSize)) != -1) {
            os.write(buffer, 0, readBytes);
            writtenBytes += readBytes;
            // Returning false leaves the output partially written and unflushed. The caller owns
            // both streams and must close them.
            if (shouldStopLoading(listener, writtenBytes, totalBytes)) return false;
        }
        os.flush();
        return true;
    }

    /**
     * Stops only if a listener exists, returns false, and progress is under 75%. For example, 100k
     * written of a 500k total is 20%, so the copy stops. With 400k written, progress is 80%, so
     * the copy continues despite the false.
     */
    private static boolean shouldStopLoading(CopyListener listener, int writtenBytes,
            int totalBytes) {
        return listener != null && !listener.onBytesCopied(writtenBytes, totalBytes)
                && (((long) writtenBytes * 100 / totalBytes) < CONTINUE_LOADING_PERCENTAGE);
    }

    /**
     * Reads the stream to its end and discards every byte, then closes it even if a read throws.
     */
    public static void readAndCloseStream(InputStream is) {
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int readBytes;
        try {
            while (true) {
                readBytes = is.read(buf, 0, buf.length);
                if (readBytes == -1) break;
            }
        } catch (IOException e) {
            // Do nothing
        } finally {
            closeSilently(is);
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception t) {
            // do nothing
        }
    }

    public static boolean copyImageFileToDCIM(Context context, String srcPath, String dstPath,
            String filename) {
        // Below Android Q, dstPath is treated as a full destination file path and copied directly.
        // From Q onward, it is used as a MediaStore relative directory.
        if (!ZmOsUtils.isAtLeastQ()) {
            return copyFile(srcPath, dstPath);
        }

        if (context == null || ZmStringUtils.isEmptyOrNull(srcPath) || ZmStringUtils.isEmptyOrNull(
                dstPath) || ZmStringUtils.isEmptyOrNull(filename)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, filename);
        // The MIME type is always recorded as PNG, whatever the source file's format.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dstPath);
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // insert creates the MediaStore row and returns its content Uri, which then receives the
        // bytes. A null result means no row was created.
        Uri insertUri = resolver.insert(external, values);
        if (insertUri == null) {
            return false;
        }
        try (FileInputStream is = new FileInputStream(new File(srcPath));
                OutputStream os = resolver.openOutputStream(insertUri)) {
            if (os != null) {
                byte[] buffer = new byte[1024 * 4];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // Only the exception's cause is logged, which may be null.
            ZMLog.i(TAG, "copyImageFileToDCIM fail: " + e.getCause());
            return false;
        }
        return true;
    }


    public static boolean copyFile(String srcFilePath, String dstFilePath) {
        if (srcFilePath == null || dstFilePath == null) {
            return false;
        }
        // FileOutputStream creates or truncates the destination. Resources close in reverse order,
        // so the channels close before their streams.
        try (FileInputStream srcFileInputStream = new FileInputStream(srcFilePath);
                FileOutputStream outputStream = new FileOutputStream(dstFilePath);
                FileChannel srcFileChannel = srcFileInputStream.getChannel();
                FileChannel dstFileChannel = outputStream.getChannel()) {
            long size = srcFileChannel.size();
            // transferFrom returns the number of bytes moved, so a short transfer yields false
            // rather than an exception.
            return dstFileChannel.transferFrom(srcFileChannel, 0, size) == size;
        } catch (Exception e) {
            ZMLog.d(TAG, e, "copy file exception");
        }
        return false;
    }

    public static boolean copyFileFromUri(Context context, Uri srcFileUri, String dstFilePath) {
        final ContentResolver contentResolver = context.getContentResolver();
        // First attempt is a channel-to-channel transfer from the Uri's read-only descriptor.
        // requireNonNull turns a null descriptor into an exception that is caught, which triggers
        // the fallback below.
        try (
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(
                        srcFileUri, "r"
                );
                FileInputStream srcFileInputStream = new FileInputStream(
                        Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor()
                );
                FileOutputStream outputStream = new FileOutputStream(dstFilePath);
                FileChannel srcFileChannel = srcFileInputStream.getChannel();
                FileChannel dstFileChannel = outputStream.getChannel()
        ) {
            long size = srcFileChannel.size();
            if (dstFileChannel.transferFrom(srcFileChannel, 0, size) == size) {
                return true;
            }
        } catch (Exception e) {
            ZMLog.d(TAG, e, "transferFrom exception, try FileInputStream");
        }
        ZMLog.d(TAG, "transferFrom failed, try FileInputStream");
        // The descriptor is reopened because the first try-with-resources has already closed it.
        // FileOutputStream truncates the destination, so partial output from the first attempt is
        // overwritten.
        try (
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(
                        srcFileUri, "r"
                );
                FileInputStream srcFileInputStream = new FileInputStream(
                        Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor()
                );
                FileOutputStream outputStream = new FileOutputStream(dstFilePath)
        ) {
            byte[] buf = new byte[8192];
            int bytesRead;
            while ((bytesRead = srcFileInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            ZMLog.d(TAG, e, "FileInputStream exception, failed");
        }
        return false;
    }


    public static boolean copyFileToUri(Context context, File srcFile, Uri dstFileUri) {
        ZMLog.d(TAG, "copyFileToUri() called with: srcFile = [" + srcFile + "], destFile = ["
                + dstFileUri + "]");
        ContentResolver contentResolver = context.getContentResolver();
        // Opens the destination Uri in "w" mode and copies with a single channel transfer. There
        // is no fallback path, so any exception or short transfer returns false.
        try (
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(
                        dstFileUri, "w"
                );
                FileInputStream srcFileInputStream = new FileInputStream(srcFile);
                FileChannel srcFileChannel = srcFileInputStream.getChannel();
                FileChannel dstFileChannel = new FileOutputStream(
                        Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor()
                ).getChannel()

        ) {
            long size = srcFileChannel.size();
            return dstFileChannel.transferFrom(srcFileChannel, 0, size) == size;
        } catch (Exception e) {
            ZMLog.d(TAG, e, "copyFileToUri, transferFrom exception");
        }
        return false;
    }

    /**
     * Progress callback for copyStream. Returning false asks the copy to stop, but the request is
     * honored only below CONTINUE_LOADING_PERCENTAGE.
     */
    public interface CopyListener {
        boolean onBytesCopied(int writtenBytes, int totalBytes);
    }
}
