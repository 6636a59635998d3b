package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's conference protobuf messages (video/audio status, in-meeting app item).
public final class ConfAppProtos {
    private ConfAppProtos() { }
    public static final class CmmVideoStatus {
        private final boolean isSending;
        public CmmVideoStatus(boolean isSending) { this.isSending = isSending; }
        public boolean getIsSending() { return isSending; }
    }
    public static final class CmmAudioStatus {
        private final long audiotype;
        private final boolean isMuted;
        public CmmAudioStatus(long audiotype, boolean isMuted) { this.audiotype = audiotype; this.isMuted = isMuted; }
        public long getAudiotype() { return audiotype; }
        public boolean getIsMuted() { return isMuted; }
    }
    public static final class ConfAppItem {
        private final String id, name, iconPath;
        public ConfAppItem(String id, String name, String iconPath) { this.id = id; this.name = name; this.iconPath = iconPath; }
        public String getId() { return id; }
        public String getName() { return name; }
        public String getIconPath() { return iconPath; }
    }
}
