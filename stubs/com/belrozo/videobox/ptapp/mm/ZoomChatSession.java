package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat session (one-to-one or group) with its messages.
import java.util.HashMap;
import java.util.Map;

public class ZoomChatSession {
    private final String sessionId;
    private final ZoomGroup group;
    public final Map<String, ZoomMessage> messages = new HashMap<>();
    public ZoomChatSession(String sessionId, ZoomGroup group) { this.sessionId = sessionId; this.group = group; }
    public String getSessionId() { return sessionId; }
    public boolean isGroup() { return group != null; }
    public ZoomGroup getSessionGroup() { return group; }
    public ZoomMessage getMessageById(String id) { return messages.get(id); }
}
