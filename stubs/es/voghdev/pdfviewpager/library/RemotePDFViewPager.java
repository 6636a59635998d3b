// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which no registry serves here: written from the
// app's calls. Pages are rendered with android.graphics.pdf.PdfRenderer; remote files are downloaded to the cache.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;

/**
 * A ViewPager for a remote PDF: it starts downloading the URL into the cache at once and tells the listener;
 * the listener then gives it a PDFPagerAdapter for the downloaded file.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        String name = Integer.toHexString(String.valueOf(pdfUrl).hashCode()) + ".pdf";
        new DownloadFileUrlConnectionImpl(context, listener).download(pdfUrl, name);
    }
}
