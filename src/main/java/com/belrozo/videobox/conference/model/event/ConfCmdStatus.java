package com.belrozo.videobox.conference.model.event;

/** A conference command status from the engine: the command id (read as getCmd, getCmdType or getStatus) and its value. */
public class ConfCmdStatus {
    private final int cmd;
    private final long value;
    public ConfCmdStatus(int cmd, long value) { this.cmd = cmd; this.value = value; }
    public int getCmd() { return cmd; }
    public int getCmdType() { return cmd; }
    public int getStatus() { return cmd; }
    public long getValue() { return value; }
    @Override
    public String toString() { return "ConfCmdStatus{cmd=" + cmd + ", value=" + value + '}'; }
}
