/*
 * Turns call and SMS items into ContentValues keyed by provider column names, and write stores
 * them as a JSON array of objects in a file named by the time. restoreFromFile reads such a file
 * back into ContentValues that RestoreCallLogActivity inserts straight into the provider, so the
 * keys must stay the column names. On the way back numbers come out as long and everything else as
 * text.
 */
package com.fentetra.util;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Telephony;

import com.fentetra.model.CallLogItem;
import com.fentetra.model.LogItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Backup files of calls and messages: one JSON array per file, each record holding the provider
 * columns it is restored into. Calls go to GPCleaner/, messages to GPCleaner/Sms/.
 */
public class BackupUtil {
    /**
     * Both folders are relative to the external storage root; the SMS folder lies inside the call
     * folder.
     */
    public static final String CALL_LOG_FOLDER = "GPCleaner";
    public static final String SMS_FOLDER = "GPCleaner/Sms";

    public static int backupCallLogs(List<CallLogItem> logs) {
        List<ContentValues> records = new ArrayList<>();
        for (CallLogItem log : logs) {
            ContentValues values = new ContentValues();
            // Only number, type and date are saved; the row id, the contact name and the checked
            // flag are left out.
            values.put(CallLog.Calls.NUMBER, log.number);
            values.put(CallLog.Calls.TYPE, log.callType);
            values.put(CallLog.Calls.DATE, log.timestamp);
            records.add(values);
        }
        return write(CALL_LOG_FOLDER, records);
    }

    public static int backupLogs(List<LogItem> logs) {
        List<ContentValues> records = new ArrayList<>();
        for (LogItem log : logs) {
            ContentValues values = new ContentValues();
            // Likewise only address, body, type and date; the message id is not kept.
            values.put(Telephony.Sms.ADDRESS, log.number);
            values.put(Telephony.Sms.BODY, log.content);
            values.put(Telephony.Sms.TYPE, log.type);
            values.put(Telephony.Sms.DATE, log.time);
            records.add(values);
        }
        return write(SMS_FOLDER, records);
    }

    /**
     * Writes the records to a new file named by the time under the folder; returns how many it
     * wrote.
     */
    private static int write(String folderName, List<ContentValues> records) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        // The result of mkdirs is not checked; if the folder is still missing, FileWriter throws
        // and write returns 0.
        folder.mkdirs();
        // Names go by the second, e.g. 20180305_140700.json; a second backup in the same second
        // gets the same name and FileWriter overwrites the first.
        File file = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json");
        JSONArray array = new JSONArray();
        try {
            for (ContentValues values : records) {
                JSONObject record = new JSONObject();
                for (String key : values.keySet()) {
                    // The values are the Integer, Long or String put above, and JSONObject keeps
                    // them as numbers or strings.
                    record.put(key, values.get(key));
                }
                array.put(record);
            }
            FileWriter writer = new FileWriter(file);
            writer.write(array.toString());
            writer.close();
        } catch (JSONException | IOException e) {
            // Any JSON or I/O failure reports 0 records written.
            return 0;
        }
        // The count is the records given, so an empty list returns 0 even though a file holding an
        // empty array is written.
        return records.size();
    }

    /**
     * The records of a backup file, as values to insert into the provider they came from.
     */
    public static List<ContentValues> restoreFromFile(String path) {
        List<ContentValues> records = new ArrayList<>();
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is read into memory in 8 KB chunks before parsing.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8 before parsing.
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                Iterator<String> keys = record.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = record.get(key);
                    // JSON numbers parse as Integer, Long or Double; all are stored as long, so
                    // type 2 and a millisecond date both come back as Long, and any fraction is
                    // dropped.
                    if (value instanceof Number) {
                        values.put(key, ((Number) value).longValue());
                    } else {
                        // Strings keep their text; any other value is stored as its toString text,
                        // e.g. a JSON null becomes "null".
                        values.put(key, value.toString());
                    }
                }
                records.add(values);
            }
        } catch (JSONException | IOException e) {
            // A failure part way discards the records already read, so the caller gets the whole
            // file or nothing.
            records.clear();
        }
        return records;
    }
}
