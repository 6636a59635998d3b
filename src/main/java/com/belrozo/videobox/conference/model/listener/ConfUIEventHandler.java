package com.belrozo.videobox.conference.model.listener;

/** The UI-command handler as the view helpers name it; the same contract as model.handler.ConfUIEventHandler. */
public interface ConfUIEventHandler extends com.belrozo.videobox.conference.model.handler.ConfUIEventHandler { }
