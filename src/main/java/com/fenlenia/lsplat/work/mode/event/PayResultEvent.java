package com.fenlenia.lsplat.work.mode.event;

/**
 * Outcome of a payment, posted on EventBus: the pay command (3010 PayPal, 3011 WeChat), a result
 * code (0 paid, 30004 cancelled, 30005 invalid payment, 30006 failed, else the server's code) and
 * a message.
 */
public class PayResultEvent {
    private int cmd;
    private int resultCode;
    private String errMsg;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
