package com.belrozo.videobox.confapp.meeting.reaction;

// Stand-in for the native meeting engine's reaction manager: the video emoji controller.
public class ZmEmojiReactionMgr {
    private static final ZmEmojiReactionMgr INSTANCE = new ZmEmojiReactionMgr();
    private final ZmVideoEmojiController controller = new ZmVideoEmojiController();
    public static ZmEmojiReactionMgr getInstance() { return INSTANCE; }
    public ZmVideoEmojiController getVideoEmojiCtrl() { return controller; }
}
