/*
 * Immutable record of an annotation start-up. It holds whether the annotation is the local user's
 * own and a numeric view handle, both fixed by the constructor.
 */
package com.belrozo.videobox.conference.model.event;

public class AnnotateStartedUpEvent {

    private final boolean mySelfAnnotation;
    private final long viewHandle;

    /**
     * The handle is stored exactly as passed, and zero or negative values are accepted.
     */
    public AnnotateStartedUpEvent(boolean mySelfAnnotation, long viewHandle) {
        this.mySelfAnnotation = mySelfAnnotation;
        this.viewHandle = viewHandle;
    }

    public long getViewHandle() {
        return viewHandle;
    }

    public boolean isMySelfAnnotation() {
        return mySelfAnnotation;
    }

    @Override
    public String toString() {
        return "ZmAnnotateStartedUpEvent{"
                + "isMySelfAnnotation=" + mySelfAnnotation
                + ", viewHandle=" + viewHandle
                + '}';
    }
}
