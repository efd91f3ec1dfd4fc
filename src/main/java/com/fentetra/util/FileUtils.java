package com.fentetra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Folders that apps leave under the external storage root, and the file work the history cleaner
 * does on them.
 */
public class FileUtils {
    /**
     * Row name -> folder under the external storage root.
     */
    private static final Map<String, String> FOLDERS = new LinkedHashMap<>();

    static {
        FOLDERS.put("Zalo", "zalo");
        FOLDERS.put("Zing MP3", "ZingMp3");
        FOLDERS.put("WhatsApp", "WhatsApp");
        FOLDERS.put("Viber", "viber");
    }

    public static ArrayList<String> getFolderNames(Context context) {
        return new ArrayList<>(FOLDERS.keySet());
    }

    /**
     * True when the row name has a folder and the place of that folder can be read; whether the
     * folder exists is the caller's to check.
     */
    public static boolean isFolderAvailable(String name) {
        return FOLDERS.containsKey(name)
                && isPathAvailable(Environment.getExternalStorageDirectory() + "/" + FOLDERS.get(name));
    }

    /**
     * True when the folder holding this path can be read, so the path can be looked at.
     */
    public static boolean isPathAvailable(String path) {
        File parent = new File(path).getParentFile();
        return parent != null && parent.canRead();
    }

    /**
     * The number of files in the folder and its subfolders.
     */
    public static int countFiles(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return 0;
        }
        int count = 0;
        for (File child : children) {
            count += child.isDirectory() ? countFiles(child.getPath()) : 1;
        }
        return count;
    }

    /**
     * Deletes the file or the folder with everything in it, and tells the media scanner of each
     * file gone.
     */
    public static void deleteFolder(Context context, String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            if (file.delete()) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return;
        }
        for (File child : children) {
            deleteFolder(context, child.getPath());
        }
        file.delete();
    }

    /**
     * Removes the folder and its subfolders when none of them holds a file.
     */
    public static void removeEmptyFolder(Context context, String path) {
        if (countFiles(path) == 0) {
            deleteFolder(context, path);
        }
    }

    /**
     * Opens the folder, given by its name under the external storage root, in a file manager.
     */
    public static void openFolder(Context context, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + "/" + name), "resource/folder");
        context.startActivity(Intent.createChooser(intent, name));
    }

    public static boolean allUnchecked(CheckBox... checkBoxes) {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
