/*
 * Backs fake content providers for tests, each with its own in-memory SQLite table. Robolectric
 * registers them under the authorities call_log, sms, com.android.contacts and media. Table does
 * the work: onCreate builds a table named t with an autoincrement _id plus the subclass's columns.
 * Query, insert, delete and update pass straight to that table and ignore the Uri, except for the
 * id appended on insert. Tests seed rows with add and check them with count. Contacts overrides
 * query to match on the number taken from the Uri's last path segment.
 */
package com.fentetra.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-ins for the device's call log, SMS, contacts and media providers: one in-memory table each.
 */
public class TestProviders {

    public abstract static class Table extends ContentProvider {
        protected SQLiteDatabase db;

        /**
         * Inserted as is into CREATE TABLE after _id, so it must be comma-separated SQL column
         * definitions.
         */
        protected abstract String columns();

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts empty and
            // shares no rows with another.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns() + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("t", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given Uri. SQLite insert returns -1 on failure,
            // which then becomes the appended id.
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("t", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        public int count() {
            Cursor cursor = db.query("t", null, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        /**
         * Takes alternating column names and values, and returns this so calls can be chained. For
         * example, add("type", 1, "date", 0) stores "1" and "0" as text, which INTEGER column
         * affinity turns back into numbers. An odd count throws on the last name, and a name that
         * is not a String throws ClassCastException.
         */
        public Table add(Object... pairs) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value becomes the text "null" through String.valueOf, not an SQL NULL.
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
            db.insert("t", null, values);
            return this;
        }
    }

    public static class Calls extends Table {
        protected String columns() {
            return "number TEXT, type INTEGER, date INTEGER, duration INTEGER";
        }
    }

    public static class Sms extends Table {
        protected String columns() {
            return "address TEXT, body TEXT, type INTEGER, date INTEGER";
        }
    }

    /** Answers phone_lookup/<number> with the display_name of that number. */
    public static class Contacts extends Table {
        protected String columns() {
            return "number TEXT, display_name TEXT";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the caller's selection, arguments and order, keeping only the projection.
            return db.query("t", projection, "number = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
    }

    /** MediaStore.Files: _data and _size at columns 1 and 2. */
    public static class Media extends Table {
        protected String columns() {
            return "_data TEXT, _size INTEGER";
        }
    }

    public static Calls calls() {
        return Robolectric.buildContentProvider(Calls.class).create("call_log").get();
    }

    public static Sms sms() {
        return Robolectric.buildContentProvider(Sms.class).create("sms").get();
    }

    public static Contacts contacts() {
        return Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts").get();
    }

    public static Media media() {
        return Robolectric.buildContentProvider(Media.class).create("media").get();
    }
}
