// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which no registry serves here: written from the
// app's calls. Pages are rendered with android.graphics.pdf.PdfRenderer; remote files are downloaded to the cache.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import java.io.File;
import java.io.IOException;

/** One page of a local PDF file per item, each rendered to a bitmap the width of the screen. */
public class PDFPagerAdapter extends PagerAdapter {

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        if (pdfPath == null) return;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            Log.e("PDFPagerAdapter", "Cannot open " + pdfPath, e);
            close();
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a plain ImageView and cannot be zoomed, whereas the library attaches pinch
        // zoom to its page views.
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.WHITE);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(render(position));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private Bitmap render(int position) {
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap != null || renderer == null) return bitmap;
        synchronized (this) {
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        }
        bitmaps.put(position, bitmap);
        return bitmap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Bitmap bitmap = bitmaps.get(position);
        bitmaps.remove(position);
        if (bitmap != null) bitmap.recycle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Releases the renderer, the file and the page bitmaps. */
    public void close() {
        for (int i = 0; i < bitmaps.size(); i++) bitmaps.valueAt(i).recycle();
        bitmaps.clear();
        if (renderer != null) renderer.close();
        renderer = null;
        try {
            if (descriptor != null) descriptor.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
        descriptor = null;
    }
}
