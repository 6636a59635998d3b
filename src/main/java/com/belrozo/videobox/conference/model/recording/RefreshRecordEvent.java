/*
 * Carries a snapshot of recording state in five flags: current user recording, others recording,
 * driving mode, and whether CMR is connecting or paused. The flags are set once in the constructor
 * and have no setters, so the object does not change after creation.
 */
package com.belrozo.videobox.conference.model.recording;

public class RefreshRecordEvent {

	private boolean isCurUserRecording;

	private boolean isOthersRecording;

	private boolean isInDrivingMode;

	private boolean isCMRInConnecting;

	private boolean isCMRPaused;

	/**
	 * All five parameters are booleans, so arguments passed out of order still compile; callers
	 * must follow this exact order.
	 */
	public RefreshRecordEvent(boolean isCurUserRecording, boolean isOthersRecording,
			boolean isInDrivingMode, boolean isCMRInConnecting, boolean isCMRPaused) {
		this.isCurUserRecording = isCurUserRecording;
		this.isOthersRecording = isOthersRecording;
		this.isInDrivingMode = isInDrivingMode;
		this.isCMRInConnecting = isCMRInConnecting;
		this.isCMRPaused = isCMRPaused;
	}

	public boolean isCMRInConnecting() {
		return isCMRInConnecting;
	}

	public boolean isCMRPaused() {
		return isCMRPaused;
	}

	public boolean isCurUserRecording() {
		return isCurUserRecording;
	}

	public boolean isInDrivingMode() {
		return isInDrivingMode;
	}

	public boolean isOthersRecording() {
		return isOthersRecording;
	}


	@Override
	public String toString() {
		// Prints every flag by name, so a logged event shows the full state.
		return "ZmRefreshRecordEvent{" +
				"isCurUserRecording=" + isCurUserRecording +
				", isOthersRecording=" + isOthersRecording +
				", isInDrivingMode=" + isInDrivingMode +
				", isCMRInConnecting=" + isCMRInConnecting +
				", isCMRPaused=" + isCMRPaused +
				'}';
	}

}
