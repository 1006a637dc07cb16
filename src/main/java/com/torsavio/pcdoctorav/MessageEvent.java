package com.torsavio.pcdoctorav;

/**
 * Posted on EventBus by the scanner: type 0 progress in percent, type 1 threats so far, type 2 the end.
 */
public class MessageEvent {

    public final int type;
    public final String message;

    public MessageEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
