package com.belrozo.videobox.ptapp.mm;

// Stand-in for the native meeting engine's contact sync cache: address-book items by jid.
import com.belrozo.videobox.view.IMAddrBookItem;
import java.util.HashMap;
import java.util.Map;

public class ZMBuddySyncInstance {
    private static final ZMBuddySyncInstance INSTANCE = new ZMBuddySyncInstance();
    public final Map<String, IMAddrBookItem> buddies = new HashMap<>();
    public static ZMBuddySyncInstance getInsatance() { return INSTANCE; }
    public IMAddrBookItem getBuddyByJid(String jid) { return jid == null ? null : buddies.get(jid); }
}
