package com.belrozo.videobox;

// Stand-in for the meeting app's normal (non-SDK) conference screen (host).
public class ConfActivityNormal extends ConfActivity { }
