package com.belrozo.videobox.sdk;

public class ServiceLocator {
	private static final String TAG = "ServiceLocator";
	private static ConfSdkApi instance;
	
	/**
	 * Passing null makes the next getInstance call install a new no-op.
	 */
	public static void setInstance(ConfSdkApi sdk) {
		instance = sdk;
	}
	
	// Falls back to a no-op implementation when none has been set.
	public static ConfSdkApi getInstance() {
		if (instance == null) {
            // Created once, then kept, so later calls return this same object.
            instance = new NoOpSdk();
		}
		
		return instance;
	}

}
