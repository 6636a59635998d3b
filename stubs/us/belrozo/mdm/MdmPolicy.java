package us.belrozo.mdm;

// Stand-in for the device-management (MDM) policy library: whether a mirror policy is set, and its value.
public final class MdmPolicy {
    private MdmPolicy() { }
    public static Boolean mirrorPolicy;
    public static boolean hasMirrorPolicy() { return mirrorPolicy != null; }
    public static boolean isMirrorEnabled() { return mirrorPolicy != null && mirrorPolicy; }
}
