/*
 * Holds the result code of a login-history query together with the LoginRecord list it returned.
 * Both values are set once in the constructor and then only read through the two getters.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LoginRecord;

import java.util.List;

/**
 * The saved login records, newest first.
 */
public class LoginHistoryEvent {
    private final int execResult;
    private final List<LoginRecord> loginRecordList;

    public LoginHistoryEvent(int execResult, List<LoginRecord> loginRecordList) {
        this.execResult = execResult;
        this.loginRecordList = loginRecordList;
    }

    public int getExecResult() { return execResult; }
    public List<LoginRecord> getLoginRecordList() { return loginRecordList; }
}
