package com.fenlenia.lsplat.bitvision.bean;

/**
 * A request between screens on EventBus, e.g. "orientation_landscape".
 */
public class EventClientRequestManager {
    private final String message;

    public EventClientRequestManager(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
