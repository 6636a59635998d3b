package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's group registry: which render groups were released.
import java.util.HashSet;
import java.util.Set;

public final class VideoRendererRegistry {
    private VideoRendererRegistry() { }
    public static final Set<Integer> released = new HashSet<>();
    public static void onGroupReleased(int group) { released.add(group); }
}
