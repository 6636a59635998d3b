package com.belrozo.videobox.conference.jni.annotation;

// Stand-in for the native meeting engine's annotation session of a share (JNI): the attendee-annotation switch.
public class AnnotationSession {
    private boolean attendeeAnnotationDisabled;
    public void setAttendeeAnnotationDisabled(boolean d) { attendeeAnnotationDisabled = d; }
    public boolean getAttendeeAnnotateDisable() { return attendeeAnnotationDisabled; }
}
