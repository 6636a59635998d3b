/*
 * Holds conference UI settings in one lazily created shared instance. These cover audio, share,
 * chat, layout and camera flags, a grid size, a raw state bit set, the conference parameters, the
 * participant list and the current ConfActivity. Apart from getInstance and getActivity, each
 * method simply reads or writes one field with no validation or locking. Flags start false except
 * showToolbar and showNames, which start true. gridSize starts at 2, and confParams and
 * participants stay null until set.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.meeting.ConfParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class SdkConfState {
    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SdkConfState instance;
    /**
     * The activity is held weakly, so this state does not by itself keep it from being collected.
     */
    private WeakReference<ConfActivity> activityRef;
    private ConfParams confParams;
    private List<Participant> participants;
    private boolean audioEnabled = false;
    private boolean shareEnabled = false;
    private boolean chatEnabled = false;
    private boolean speakerView = false;
    private boolean pinned = false;
    private boolean galleryMode = false;
    private boolean muted = false;
    private boolean showToolbar = true;
    /**
     * Stored as given, since setGridSize accepts any int.
     */
    private int gridSize = 2;
    private boolean thumbnailsVisible = false;
    private boolean hideSelf = false;
    private boolean showNames = true;
    private boolean cameraOn = false;
    private boolean raiseHand = false;
    private boolean dualScreen = false;
    private int stateFlags;
    public static SdkConfState getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized(SdkConfState.class) {
                if (instance == null) {
                    instance = new SdkConfState();
                }
            }
        }

        return instance;
    }
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }
    public List<Participant> getParticipants() {
        return this.participants;
    }
    public void setSpeakerView(boolean speakerView) {
        this.speakerView = speakerView;
    }
    public int getGridSize() {
        return this.gridSize;
    }
    public void setGalleryMode(boolean galleryMode) {
        this.galleryMode = galleryMode;
    }
    public boolean isShareEnabled() {
        return this.shareEnabled;
    }
    public void setThumbnailsVisible(boolean thumbnailsVisible) {
        this.thumbnailsVisible = thumbnailsVisible;
    }
    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
    public boolean isHideSelf() {
        return this.hideSelf;
    }
    public boolean isThumbnailsVisible() {
        return this.thumbnailsVisible;
    }
    public boolean isAudioEnabled() {
        return this.audioEnabled;
    }
    public boolean isPinned() {
        return this.pinned;
    }
    public boolean isChatEnabled() {
        return this.chatEnabled;
    }
    public boolean isCameraOn() {
        return this.cameraOn;
    }
    public boolean isDualScreen() {
        return this.dualScreen;
    }
    // Tests bit 0x40 of the state flags.
    public boolean hasStateFlag() {
        return (this.stateFlags & 0x40) != 0;
    }
    public boolean isShowToolbar() {
        return this.showToolbar;
    }
    /**
     * Replaces all bits at once. For example, 0x41 makes hasStateFlag true and 0x01 makes it
     * false.
     */
    public void setStateFlags(int stateFlags) {
        this.stateFlags = stateFlags;
    }
    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }
    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
    }
    public int getStateFlags() {
        return this.stateFlags;
    }
    public void setRaiseHand(boolean raiseHand) {
        this.raiseHand = raiseHand;
    }
    public boolean isMuted() {
        return this.muted;
    }
    public void setHideSelf(boolean hideSelf) {
        this.hideSelf = hideSelf;
    }
    public boolean isShowNames() {
        return this.showNames;
    }
    public boolean isSpeakerView() {
        return this.speakerView;
    }
    public boolean isRaiseHand() {
        return this.raiseHand;
    }
    public boolean isGalleryMode() {
        return this.galleryMode;
    }
    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }
    public void setDualScreen(boolean dualScreen) {
        this.dualScreen = dualScreen;
    }
    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }
    public void setConfParams(ConfParams confParams) {
        this.confParams = confParams;
    }
    public ConfParams getConfParams() {
        return this.confParams;
    }
    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getParticipants.
     */
    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }
    /**
     * Each call wraps the activity in a new weak reference that replaces the previous one. Passing
     * null makes getActivity return null.
     */
    public void setActivity(ConfActivity activity) {
        this.activityRef = new WeakReference<ConfActivity>(activity);
    }
    public ConfActivity getActivity() {
        // Returns null both before setActivity is ever called and after the activity has been
        // collected.
        return this.activityRef == null ? null : this.activityRef.get();
    }
}
