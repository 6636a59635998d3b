package com.belrozo.videobox.sdk;

/** An SDK embedder's handling of the meeting toolbar buttons; true when it took the click. */
public interface ToolbarButtonListener {
    boolean onClickAudioButton();
    boolean onClickVideoButton();
    boolean onClickEndButton();
    boolean onClickParticipantsButton();
    boolean onClickShareButton();
    boolean onClickMoreButton();
}
