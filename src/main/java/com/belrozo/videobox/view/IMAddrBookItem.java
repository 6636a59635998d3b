package com.belrozo.videobox.view;

/** A chat contact as the address book shows it. */
public class IMAddrBookItem {
    /** Jids of contacts reached by e-mail only (not chat accounts) carry this host. */
    public static final String EXTEND_EMAIL_SUFFIX = "@xmpp.extend.email";
    private final String jid;
    private final String screenName;
    private final int accountStatus;

    public IMAddrBookItem(String jid, String screenName, int accountStatus) {
        this.jid = jid; this.screenName = screenName; this.accountStatus = accountStatus;
    }
    public String getJid() { return jid; }
    public String getScreenName() { return screenName; }
    /** 0 unknown, 1 active, 2 active (external), 3 deactivated, 4 deleted. */
    public int getAccountStatus() { return accountStatus; }
    public static boolean isExtendEmailJid(String jid) { return jid != null && jid.endsWith(EXTEND_EMAIL_SUFFIX); }
}
