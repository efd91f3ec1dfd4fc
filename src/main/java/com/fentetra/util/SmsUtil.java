package com.fentetra.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.fentetra.model.LogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes the device's SMS messages. The days argument keeps only the messages older
 * than that many days; 0 or less keeps all of them.
 */
public class SmsUtil {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The rows of a log provider whose date column is older than the given days, newest first (all for 0 or less).
     */
    static Cursor queryOlderThan(Context context, Uri uri, String[] projection, String dateColumn, int days) {
        String selection = null;
        String[] selectionArgs = null;
        if (days > 0) {
            selection = dateColumn + " < ?";
            selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() - days * DAY_MILLIS)};
        }
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, dateColumn + " DESC");
    }

    static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Cursor query(Context context, int days) {
        return queryOlderThan(context, SMS_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.TYPE},
                Telephony.Sms.DATE, days);
    }

    public static int countSms(Context context, int days) {
        return count(query(context, days));
    }

    public static List<LogItem> loadSmsLogs(Context context, int days) {
        List<LogItem> logs = new ArrayList<>();
        Cursor cursor = query(context, days);
        if (cursor == null) {
            return logs;
        }
        while (cursor.moveToNext()) {
            logs.add(new LogItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4)));
        }
        cursor.close();
        return logs;
    }

    public static void deleteSms(Context context, long id) {
        context.getContentResolver().delete(SMS_URI, Telephony.Sms._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Since KitKat only the default SMS app may write messages; before it every app may.
     */
    public static boolean isDefaultSmsApp(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
