package com.belrozo.videobox.conference.model;

/** Takes the user events of the native conference engine (join, leave, update). */
public interface ConfUserEventListener {
    boolean onUserEvent(int userEvent, long userId, long lParam, int result);
}
