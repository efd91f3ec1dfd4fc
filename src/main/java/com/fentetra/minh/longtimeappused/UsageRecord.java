/*
 * Immutable pairing of a package name with its last-use time in epoch milliseconds, taken from
 * UsageStats for OldApp to sort and match.
 */
package com.fentetra.minh.longtimeappused;

public class UsageRecord {
    private String packageName;
    private long lastTimeUsed;

    public UsageRecord(String packageName, long lastTimeUsed) {
        this.packageName = packageName;
        this.lastTimeUsed = lastTimeUsed;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }
}
