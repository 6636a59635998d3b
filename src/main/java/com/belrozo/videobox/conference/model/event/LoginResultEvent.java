/*
 * Login outcome record with a success flag, a urlAction string and a screen name, all fixed at
 * construction.
 */
package com.belrozo.videobox.conference.model.event;

public class LoginResultEvent {

    private final boolean loginSuccess;
    private final String urlAction;
    private final String screenName;

    /**
     * Unlike VideoLayoutDownloadResult, these strings are stored without any conversion, so the
     * getters can return null.
     */
    public LoginResultEvent(boolean loginSuccess, String urlAction, String screenName) {
        this.loginSuccess = loginSuccess;
        this.urlAction = urlAction;
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUrlAction() {
        return urlAction;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    @Override
    public String toString() {
        return "ZmLoginResultEvent{"
                + "isLoginSuccess=" + loginSuccess
                + ", urlAction='" + urlAction + '\''
                + ", screenName='" + screenName + '\''
                + '}';
    }
}
