// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which no registry serves here: written from the
// app's calls. Pages are rendered with android.graphics.pdf.PdfRenderer; remote files are downloaded to the cache.
package es.voghdev.pdfviewpager.library.remote;

/** A download of a remote file. */
public interface DownloadFile {

    /** Told, on the main thread, how a download goes. */
    interface Listener {

        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
