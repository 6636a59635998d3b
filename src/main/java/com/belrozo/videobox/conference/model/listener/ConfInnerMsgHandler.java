package com.belrozo.videobox.conference.model.listener;

/** The inner-message handler as the view helpers name it; the same contract as model.handler.ConfInnerMsgHandler. */
public interface ConfInnerMsgHandler extends com.belrozo.videobox.conference.model.handler.ConfInnerMsgHandler { }
