/*
 * A ContentProvider registered under the media authority that keeps rows in an in-memory SQLite
 * files table and writes a real file for each row under external storage. Tests call register
 * first, then add files, then open screens through open and start. The app's queries land in
 * query, which first drops every row whose file is no longer on disk, so deletions made through
 * the file system show up on the next read. Thumbnail queries get an empty cursor and are counted
 * in a static field until closed. The static helpers find the storage overview's pages by their
 * pager tag and read their text the way a user sees it.
 */
package com.fentetra.mediaTest;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.minh.file.FileManagement;
import com.fentetra.service.CleanerService;
import com.fentetra.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import java.nio.file.Files;

/** The device's MediaStore ("media"): one files table, as on a device; rows of deleted files drop out. */
public class TestMediaStore extends ContentProvider {
    /**
     * In-memory database made in onCreate; it lives only as long as this provider instance.
     */
    SQLiteDatabase db;
    /** Thumbnail cursors handed out and not closed yet. */
    static int openThumbnailCursors;

    /** The device for a test: tasks run inline, the cleaner's service binds, thumbnails come out, and the store is empty. */
    public static TestMediaStore register() {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The counter is static and would otherwise carry over from an earlier test.
        openThumbnailCursors = 0;
        // Creating the provider under "media" runs onCreate, so the table exists before add is
        // called.
        return Robolectric.buildContentProvider(TestMediaStore.class).create("media").get();
    }

    /** Picks the menu item on the main screen, as a user would, and gives the screen it opens. */
    public static Intent open(int menuId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen finish its startup work before the menu item is picked.
        idle();
        main.onOptionsItemSelected(new RoboMenuItem(menuId));
        // Returns the intent without starting it; start builds the screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once if the intent targets a different screen from the one the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs what the screen posted while starting, such as loads, before the test reads views.
        idle();
        return activity;
    }

    /** The storage overview's page at a tab, and its figures as the user reads them. */
    public static View page(FileManagement overview, int position) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>; a page it
        // has not created yet has no fragment under that tag.
        return overview.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Taps the page's button and gives the manager it opens. */
    public static <T extends Activity> T openManager(FileManagement overview, int position, Class<T> manager) {
        // The intent is read from the overview, because that is the activity that starts the
        // manager.
        page(overview, position).findViewById(R.id.imagefragment).performClick();
        return start(manager, shadowOf(overview).getNextStartedActivity());
    }

    public static String figures(FileManagement overview, int position) {
        View page = page(overview, position);
        // Size and unit sit in separate views and are joined with a space, giving text such as "3
        // images | 64 KB".
        return text(page, R.id.quantity) + " | " + text(page, R.id.size) + " " + text(page, R.id.type);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        // Runs of whitespace, line breaks included, collapse to one space and the ends are
        // trimmed, so multi-line labels compare as one line.
        return ((TextView) view.findViewById(id)).getText().toString().replaceAll("\\s+", " ").trim();
    }

    @Override
    public boolean onCreate() {
        // Passing null gives a database that exists only in memory.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER,"
                + " title TEXT, _display_name TEXT, bucket_display_name TEXT, date_added INTEGER, duration INTEGER, artist TEXT,"
                + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER)");
        return true;
    }

    /** Writes a file of the given size under external storage and indexes it; returns its path. */
    public String add(String relPath, int size, String mime, int mediaType) throws Exception {
        // The file is that many zero bytes, so its length on disk equals the _size column.
        return add(relPath, new byte[size], mime, mediaType);
    }

    public String add(String relPath, byte[] content, String mime, int mediaType) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relPath);
        // Parent folders are created first, since Files.write does not create them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        int size = content.length;
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_size", size);
        v.put("mime_type", mime);
        v.put("media_type", mediaType);
        // Cuts at the first dot: "v1.mp4" becomes "v1".
        v.put("title", file.getName().replaceAll("\\..*", ""));
        v.put("_display_name", file.getName());
        // The parent folder's name, such as DCIM.
        v.put("bucket_display_name", file.getParentFile().getName());
        // The row count before this insert, so date_added runs 0, 1, 2 and on in the order files
        // are added.
        v.put("date_added", db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong());
        // Every row gets the same 65 s duration and artist.
        v.put("duration", 65000);
        v.put("artist", "Artist");
        // Only audio rows (media type 2) are marked as music.
        v.put("is_music", mediaType == 2 ? 1 : 0);
        v.put("is_ringtone", 0);
        v.put("is_notification", 0);
        db.insert("files", null, v);
        return file.getPath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Scanning every row on each query keeps the table in step with the disk: a file the app
        // deletes drops out of the next result, while the delete method below removes nothing.
        Cursor rows = db.rawQuery("SELECT _id, _data FROM files", null);
        while (rows.moveToNext()) {
            if (!new File(rows.getString(1)).exists()) {
                db.delete("files", "_id=?", new String[]{rows.getString(0)});
            }
        }
        rows.close();
        String path = uri.getPath();
        // Thumbnail requests are matched before the media-type filters and get an empty cursor
        // with the requested columns, or with _data if none were requested.
        if (path.contains("thumbnails")) {
            openThumbnailCursors++;
            return new MatrixCursor(projection == null ? new String[]{"_data"} : projection) {
                @Override
                public void close() {
                    // The isClosed check keeps a second close from lowering the count twice.
                    if (!isClosed()) openThumbnailCursors--;
                    super.close();
                }
            };
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        // The URI path picks the media type, and other paths get rows of every type;
        // SQLiteQueryBuilder ANDs this with the caller's selection.
        if (path.contains("/images/")) builder.appendWhere("media_type=1");
        if (path.contains("/audio/")) builder.appendWhere("media_type=2");
        if (path.contains("/video/")) builder.appendWhere("media_type=3");
        // The caller's selection, args and sort order pass through unchanged.
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The remaining operations are stubs: they change nothing and report no type, no new row
        // and zero rows affected.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
