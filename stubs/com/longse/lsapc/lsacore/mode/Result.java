// Stand-in for the maker's core library (com.longse.lsapc.lsacore), which no registry serves.
package com.longse.lsapc.lsacore.mode;

/**
 * Outcome of a core command: 0 or an error code, with the command's data (or the error message)
 * as obj.
 */
public class Result {
    private final int cmd;
    private final int execResult;
    private final Object obj;

    public Result(int cmd, int execResult, Object obj) {
        this.cmd = cmd;
        this.execResult = execResult;
        this.obj = obj;
    }

    public int getCmd() { return cmd; }
    public int getExecResult() { return execResult; }
    public Object getObj() { return obj; }

    @Override
    public String toString() {
        return "Result{cmd=" + cmd + ", execResult=" + execResult + ", obj=" + obj + "}";
    }
}
