package us.zoom.androidlib.widget;

// Stand-in for the meeting SDK's vendor UI library alert dialog (us.zoom.androidlib): a platform AlertDialog with a Builder
// that takes string resources or text.
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ZMAlertDialog extends AlertDialog {
    protected ZMAlertDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positive, negative, neutral;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        private boolean cancelable = true;

        public Builder(Context context) { this.context = context; }
        public Context getContext() { return context; }
        public Builder setTitle(int res) { return setTitle(context.getString(res)); }
        public Builder setTitle(CharSequence t) { title = t; return this; }
        public Builder setMessage(int res) { return setMessage(context.getString(res)); }
        public Builder setMessage(CharSequence m) { message = m; return this; }
        public Builder setPositiveButton(int res, DialogInterface.OnClickListener l) { return setPositiveButton(context.getString(res), l); }
        public Builder setPositiveButton(CharSequence t, DialogInterface.OnClickListener l) { positive = t; positiveListener = l; return this; }
        public Builder setNegativeButton(int res, DialogInterface.OnClickListener l) { return setNegativeButton(context.getString(res), l); }
        public Builder setNegativeButton(CharSequence t, DialogInterface.OnClickListener l) { negative = t; negativeListener = l; return this; }
        public Builder setNeutralButton(int res, DialogInterface.OnClickListener l) { neutral = context.getString(res); neutralListener = l; return this; }
        public Builder setCancelable(boolean c) { cancelable = c; return this; }

        public ZMAlertDialog create() {
            ZMAlertDialog d = new ZMAlertDialog(context);
            if (title != null) d.setTitle(title);
            if (message != null) d.setMessage(message);
            if (positive != null) d.setButton(BUTTON_POSITIVE, positive, positiveListener);
            if (negative != null) d.setButton(BUTTON_NEGATIVE, negative, negativeListener);
            if (neutral != null) d.setButton(BUTTON_NEUTRAL, neutral, neutralListener);
            d.setCancelable(cancelable);
            return d;
        }
        public ZMAlertDialog show() { ZMAlertDialog d = create(); d.show(); return d; }
    }
}
