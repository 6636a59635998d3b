// Stand-in for KaTeX MathView (katex.hourglass.in.mathlib), which no registry serves: a WebView that shows the
// text handed to setDisplayText as an HTML page. The KaTeX scripts are not bundled, so TeX stays as written.
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text (HTML or TeX source) as the body of a page; null shows an empty page. */
    public void setDisplayText(String text) {
        String body = text == null ? "" : text;
        loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
                + "</body></html>", "text/html", "utf-8", null);
    }
}
