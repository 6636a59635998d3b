// Stand-in for OtpView (com.mukesh, android-otpview-pinview), which no registry serves: a digits-only EditText
// holding at most itemCount digits (attribute app:itemCount, 4 if unset) that calls its OnOtpCompletionListener
// whenever the text reaches that length, whether typed or set by setText.
package com.mukesh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;
import com.chirm.connect.R;

public class OtpView extends AppCompatEditText {
    private int itemCount = 4;
    private OnOtpCompletionListener listener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
            itemCount = a.getInt(R.styleable.OtpView_itemCount, itemCount);
            a.recycle();
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(itemCount)});
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == itemCount) {
                    listener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.listener = listener;
    }
}
