package com.fenlenia.lsplat.work.mode;

/**
 * Outcome of the user-info command: code 0 with the signed-in user's id, or an error code with
 * its message as obj.
 */
public class UserInfo {
    private final int execResultCode;
    private final int cmd;
    private final Object obj;
    private final String userId;

    public UserInfo(int execResultCode, int cmd, Object obj, String userId) {
        this.execResultCode = execResultCode;
        this.cmd = cmd;
        this.obj = obj;
        this.userId = userId;
    }

    public int getExecResultCode() { return execResultCode; }
    public int getCmd() { return cmd; }
    public Object getObj() { return obj; }
    public String getUserId() { return userId; }
}
