package com.fentetra.model;

/**
 * One call log entry: the contact name (null when the number is unknown), the number, the call
 * type (1 incoming, 2 outgoing, 3 missed) and its date in milliseconds.
 */
public class CallLogItem {
    public long id;
    public String name;
    public String number;
    public int callType;
    public long timestamp;
    public boolean checked;

    public CallLogItem(long id, String name, String number, int callType, long timestamp) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.callType = callType;
        this.timestamp = timestamp;
    }
}
