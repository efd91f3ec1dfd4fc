package com.fentetra.model;

/**
 * One SMS message: its address, date in milliseconds, body and box type (1 received, 2 sent).
 */
public class LogItem {
    public long id;
    public String number;
    public long time;
    public String content;
    public int type;
    public boolean checked;

    public LogItem(long id, String number, long time, String content, int type) {
        this.id = id;
        this.number = number;
        this.time = time;
        this.content = content;
        this.type = type;
    }
}
