/*
 * Tests of what the app does when a package is added or fully removed. A receiver is found through
 * the package manager and invoked directly, the activity it starts is built from its intent, and
 * its buttons are clicked to check whether files on external storage are kept or deleted.
 * sampleApk copies a resource APK into Download, lists it in a media store and installs a matching
 * package entry. The watcher-service test goes through sendBroadcast and a started MyService
 * instead, using a Media subclass that remembers its last cursor so the test can check that cursor
 * was closed.
 */
package com.fentetra.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.fentetra.PaddyApplication;
import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.minh.BroadcastInstall;
import com.fentetra.minh.MyService;
import com.fentetra.ui.CleanFolderAppRemoved;
import com.fentetra.util.TestProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallOrUninstallAppTest {
    /**
     * Every file these tests create lies under this directory.
     */
    File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        TestProviders.media();
    }

    /**
     * The system's package broadcast, handed to the receivers the manifest declares for it
     * (Robolectric drops the filters' data scheme, so sendBroadcast would reach none).
     */
    static void broadcast(Intent intent) throws Exception {
        // Exactly one receiver must match. It is created through its no-argument constructor and
        // receives the intent on the test thread, so whatever it starts is already queued when
        // this returns.
        List<ResolveInfo> receivers = TestHost.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(TestHost.app(), intent);
    }

    static Intent packageIntent(String action, String packageName) {
        // Package broadcasts carry the package name as the scheme-specific part of a "package:"
        // URI, e.g. "package:com.example.sample".
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    /**
     * Fails unless the next activity started on the application is of the expected class, then
     * builds that class from the same intent so its extras are used.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The media store, keeping the last cursor it handed out. */
    public static class Media extends TestProviders.Media {
        /**
         * Null until the first query.
         */
        Cursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The assignment both records the cursor and returns it to the caller.
            return cursor = super.query(uri, projection, selection, args, order);
        }
    }

    /** Download/sample.apk, indexed in the store and installed. */
    File sampleApk(TestProviders.Media store) throws Exception {
        File apk = new File(root, "Download/sample.apk");
        apk.getParentFile().mkdirs();
        // The APK bytes come from a test resource next to this class, so the copied file is a real
        // package archive.
        try (InputStream in = getClass().getResourceAsStream("sample.apk"); FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read reports no more data.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        store.add("_data", apk.getPath(), "_size", apk.length());
        // The package entry has version 1.0, so the "Version: 1.2" expected below can only come
        // from the APK file itself.
        TestHost.install("com.example.sample", "Sample", false);
        return apk;
    }

    @Test
    public void installedApkFileIsOfferedForDeletion() throws Exception {
        File apk = sampleApk(TestProviders.media());

        broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.sample"));
        BroadcastInstall screen = next(BroadcastInstall.class);
        assertEquals("Sample", text(screen, R.id.namesize));
        assertEquals("Version: 1.2", text(screen, R.id.tvVersion));
        // The alert must end with the file's exact length in bytes, e.g. " 4096 B" for a 4096-byte
        // file.
        assertTrue(text(screen, R.id.alert).endsWith(" " + apk.length() + " B"));

        screen.findViewById(R.id.no).performClick();
        assertTrue(apk.exists());
        // No must keep the file. A fresh screen is then built from the same intent, and its Yes
        // must delete the file.
        screen = Robolectric.buildActivity(BroadcastInstall.class, screen.getIntent()).setup().get();
        screen.findViewById(R.id.yes).performClick();
        assertFalse(apk.exists());
    }

    @Test
    public void watcherServiceOffersTheInstalledApkFileWithItsIcon() throws Exception {
        // Registered under the authority "media", so queries the service makes reach this instance
        // and its cursor can be inspected.
        Media store = Robolectric.buildContentProvider(Media.class).create("media").get();
        File apk = sampleApk(store);
        // sendBroadcast below is used instead of broadcast(), so the offer has to come through the
        // started service rather than a direct receiver call.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        TestHost.app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.sample"));
        // Idling delivers the broadcast and runs what its handling posts to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent offer = shadowOf(TestHost.app()).getNextStartedActivity();
        // Class and path are compared as one string, so a failure shows both.
        assertEquals(BroadcastInstall.class.getName() + " " + apk.getPath(), offer.getComponent().getClassName() + " " + offer.getStringExtra("path"));
        assertNotNull(offer.getByteArrayExtra("icon"));
        assertTrue(store.cursor.isClosed());
    }

    @Test
    public void removedAppLeavingItsFolderIsOfferedForDeletion() throws Exception {
        File folder = new File(root, "WhatsApp/Media");
        folder.mkdirs();
        // 100 bytes inside a nested folder plus 50 bytes at the top: 150 bytes for the whole
        // folder.
        new FileOutputStream(new File(folder, "a.jpg")).write(new byte[100]);
        new FileOutputStream(new File(root, "WhatsApp/b.db")).write(new byte[50]);
        TestHost.install("com.whatsapp", "WhatsApp", false);
        ((PaddyApplication) TestHost.app()).onCreate(); // the app starts while WhatsApp is installed
        // The package is deleted before the broadcast, as the system would have done, so the
        // receiver no longer finds it installed.
        shadowOf(TestHost.app().getPackageManager()).deletePackage("com.whatsapp");

        broadcast(packageIntent(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.whatsapp"));
        CleanFolderAppRemoved screen = next(CleanFolderAppRemoved.class);
        assertEquals("WhatsApp", text(screen, R.id.name));
        assertEquals("150 B", text(screen, R.id.size));
        screen.findViewById(R.id.yes).performClick();
        // Yes must remove the whole folder, nested content included.
        assertFalse(new File(root, "WhatsApp").exists());
    }
}
