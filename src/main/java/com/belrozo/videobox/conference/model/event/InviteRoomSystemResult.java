/*
 * Carries the outcome of a room system invite along with the target's name, ip and e164num
 * strings. It also holds two integer codes, one for type and one for encryption type.
 */
package com.belrozo.videobox.conference.model.event;

public class InviteRoomSystemResult {

    private final boolean result;
    private final String name;
    private final String ip;
    private final String e164num;
    private final int type;
    private final int encryptedType;

    /**
     * All six values are stored as given. Strings may be null, and neither int is range-checked.
     */
    public InviteRoomSystemResult(boolean result,
                                  String name,
                                  String ip,
                                  String e164num,
                                  int type,
                                  int encryptedType) {
        this.result = result;
        this.name = name;
        this.ip = ip;
        this.e164num = e164num;
        this.type = type;
        this.encryptedType = encryptedType;
    }

    public String getE164num() {
        return e164num;
    }

    public int getEncryptedType() {
        return encryptedType;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public String toString() {
        // Strings are single-quoted in the output, and the encryption type prints under the label
        // encrypted_type rather than its field name.
        return "ZmInviteRoomSystemResult{"
                + "result=" + result
                + ", name='" + name + '\''
                + ", ip='" + ip + '\''
                + ", e164num='" + e164num + '\''
                + ", type=" + type
                + ", encrypted_type=" + encryptedType
                + '}';
    }
}
