package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's chat group.
import com.belrozo.videobox.ptapp.IMProtos;
import java.util.ArrayList;
import java.util.List;

public class ZoomGroup {
    private final String groupId;
    public final List<String> admins = new ArrayList<>();
    public String owner;
    public boolean announcer, broadcast, forceE2E;
    public IMProtos.zGroupProperty property;
    public ZoomGroup(String groupId) { this.groupId = groupId; }
    public String getGroupID() { return groupId; }
    public List<String> getGroupAdmins() { return admins; }
    public String getGroupOwner() { return owner; }
    public boolean amIAnnouncer() { return announcer; }
    public boolean isBroadcast() { return broadcast; }
    public boolean isForceE2EGroup() { return forceE2E; }
    public IMProtos.zGroupProperty getGroupProperty() { return property; }
}
