// Stand-in for OtpView's OnOtpCompletionListener (com.mukesh, android-otpview-pinview), which no registry serves.
package com.mukesh;

public interface OnOtpCompletionListener {
    /** Called with the whole code once the last digit is in. */
    void onOtpCompleted(String otp);
}
