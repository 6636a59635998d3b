package com.belrozo.videobox.conf.control;

/** The conference callbacks of the native engine that ConfControllerMgr takes. */
public interface ConfControllerListener {
    boolean onUserStatusChanged(int confInstType, int eventId, long userId, int status);
    boolean onConfEvent(boolean isUserPause, String strArgs, long userId, String strFrom, long sess, String strParam,
                        String requestId, long parseStatus);
    boolean onConfTypeEvent(int eventType, int confType);
}
