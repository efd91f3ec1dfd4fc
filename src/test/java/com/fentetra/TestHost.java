package com.fentetra;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app under test: binds its services, runs AsyncTasks, installs packages.
 */
public class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes bindService hand over the real service's binder, as the system would. */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        T service = Robolectric.buildService(serviceClass).create().get();
        Intent bind = new Intent(app(), serviceClass);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return service;
    }

    /** AsyncTasks run their background work at once, on the calling thread; results wait for the main looper. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static PackageInfo install(String packageName, String label, boolean system) {
        return install(packageName, label, 0, system);
    }

    /** Installs the package with an APK file of the given size as its source. */
    public static PackageInfo install(String packageName, String label, int apkBytes, boolean system) {
        File apk = new File(app().getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** Lays the list out 120 px high, then scrolls it to the end and back, so its rows are recycled and bound again. */
    public static void scrollDownAndBack(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
        list.scrollBy(0, 2000);
        list.scrollBy(0, -2000);
        shadowOf(list.getContext().getMainLooper()).idle();
    }
}
