/*
 * SQLite helper with one table, apps, keyed by package name. init walks AppFolders.packageFolders
 * and, for each package installed at that moment, stores its label and its folder with the
 * external storage prefix removed, replacing any earlier row; findByPackage returns name and path
 * for one package. A package only has a row if init ran while it was installed.
 */
package com.fentetra.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.util.Map;

/**
 * Remembers, for each installed app of AppFolders.packageFolders, its label and its folder
 * (relative to shared storage), so both are still known after the app is removed.
 */
public class ApkIndexDb extends SQLiteOpenHelper {
    private final Context context;

    public ApkIndexDb(Context context) {
        // Version 1; a version change runs onUpgrade, which drops every stored row.
        super(context, "apk_index.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (package TEXT PRIMARY KEY, name TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(db);
    }

    public void init() {
        PackageManager packageManager = context.getPackageManager();
        // The trailing slash makes the stored path relative, e.g. "/storage/emulated/0/zalo"
        // becomes "zalo".
        String baseDir = Environment.getExternalStorageDirectory() + "/";
        SQLiteDatabase db = getWritableDatabase();
        for (Map.Entry<String, String> entry : AppFolders.packageFolders.entrySet()) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(entry.getKey(), 0);
                ContentValues values = new ContentValues();
                values.put("package", entry.getKey());
                values.put("name", packageManager.getApplicationLabel(info).toString());
                // replace strips every occurrence of the prefix; a path outside shared storage is
                // stored unchanged.
                values.put("path", entry.getValue().replace(baseDir, ""));
                // CONFLICT_REPLACE keeps one row per package, so running init again updates labels
                // and paths.
                db.insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: nothing to remember.
            }
        }
    }

    /**
     * At most one row comes back, since package is the primary key; the caller must close the
     * cursor.
     */
    public Cursor findByPackage(String packageName) {
        return getReadableDatabase().query("apps", new String[]{"name", "path"}, "package = ?",
                new String[]{packageName}, null, null, null);
    }
}
