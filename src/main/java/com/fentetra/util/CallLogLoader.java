/*
 * Builds one call log query through SmsUtil.queryOlderThan, with DATE as the cutoff column, and
 * uses it both to count rows with SmsUtil.count and to turn each row into a CallLogItem with a
 * contact name looked up per number. deleteCallLog removes a single row by its id.
 */
package com.fentetra.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.fentetra.model.CallLogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes the device's call log. The days argument keeps only the calls older than that
 * many days; 0 or less keeps all of them.
 */
public class CallLogLoader {
    private static Cursor query(Context context, int days) {
        // The projection order fixes the indexes read in loadCallLogs: 0 id, 1 number, 2 type, 3
        // date.
        return SmsUtil.queryOlderThan(context, CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE},
                CallLog.Calls.DATE, days);
    }

    public static int countCallLogs(Context context, int days) {
        return SmsUtil.count(query(context, days));
    }

    public static List<CallLogItem> loadCallLogs(Context context, int days) {
        List<CallLogItem> logs = new ArrayList<>();
        Cursor cursor = query(context, days);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return logs;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(1);
            // One contacts query runs per row; a number with no contact gives a null name.
            logs.add(new CallLogItem(cursor.getLong(0), ContactNameLookup.getNameByNumber(context, number), number,
                    cursor.getInt(2), cursor.getLong(3)));
        }
        cursor.close();
        return logs;
    }

    public static void deleteCallLog(Context context, long id) {
        // The id is passed as a bound argument, so only the row with that _ID is deleted.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
