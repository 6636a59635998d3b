// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which no registry serves here: written from the
// app's calls. Pages are rendered with android.graphics.pdf.PdfRenderer; remote files are downloaded to the cache.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

/** A ViewPager showing the pages of a local PDF file. */
public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        setAdapter(new PDFPagerAdapter(context, pdfPath));
    }
}
