// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which no registry serves here: written from the
// app's calls. Pages are rendered with android.graphics.pdf.PdfRenderer; remote files are downloaded to the cache.
package es.voghdev.pdfviewpager.library.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into the app's cache folder on a background thread and reports to the listener on the main thread. */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public DownloadFileUrlConnectionImpl(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void download(String url, String destinationName) {
        new Thread(() -> {
            File dest = new File(context.getCacheDir(), destinationName);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[16384];
                    int read, done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        final int progress = done;
                        main.post(() -> listener.onProgressUpdate(progress, total));
                    }
                } finally {
                    connection.disconnect();
                }
                main.post(() -> listener.onSuccess(url, dest.getAbsolutePath()));
            } catch (Exception e) {
                dest.delete();
                main.post(() -> listener.onFailure(e));
            }
        }, "pdf-download").start();
    }
}
