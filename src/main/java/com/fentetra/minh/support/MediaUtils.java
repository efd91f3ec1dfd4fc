/*
 * Gathers the device's videos, images, audio, documents and APK files from the MediaStore content
 * provider into the app's item lists, and computes per-category byte totals and counts. Each
 * loader opens a ContentResolver cursor whose projection order fixes the column indexes read
 * later. It then walks every row, builds one item per row and closes the cursor. A null cursor
 * yields an empty list, a zero total, or a count of -1 or 0. Audio and document categories come
 * from several successive queries whose results are appended or summed in a fixed order. The
 * remaining methods are string helpers for names and paths, and counters over lists the caller has
 * already loaded; no state is kept between calls.
 */
package com.fentetra.minh.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fentetra.minh.apk.ApkItem;
import com.fentetra.minh.music.Song;
import com.fentetra.minh.text.DocumentItem;
import com.fentetra.minh.video.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers only; the Activity passed in is used for its ContentResolver, its PackageManager
 * or for showing toasts.
 */
public class MediaUtils {

    /**
     * Drops exactly the first five characters without checking them, so "file:/sdcard/a.mp4"
     * becomes "/sdcard/a.mp4"; an input shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String stripFileScheme(String s) {
        return s.substring(5);
    }

    /**
     * Counts items whose getSelected() returns 0; any nonzero flag counts as selected, and an
     * empty list gives 0.
     */
    public static int countUnselectedVideos(ArrayList<VideoItem> videoItems) {
        int count = 0;
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getSelected() == 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * Builds one VideoItem per video row, sorted by display name, with a thumbnail path cached in
     * a hidden .VideoManager folder in external storage. The projection order sets the indexes: 0
     * id, 1 title, 2 file path, 3 display name, 4 duration, 5 size. A cached thumbnail is reused
     * only on the basis that its file exists. Otherwise a mini thumbnail is fetched, written and
     * its path stored. When none can be made, the item still appears with an empty thumbnail path.
     */
    public static ArrayList<VideoItem> getVideos(Activity activity) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
        // The folder must exist before the loop writes thumbnails into it; a failed mkdir only
        // shows a toast and the scan still goes on.
        File f = new File(Environment.getExternalStorageDirectory() + "/.VideoManager");
        if (!f.exists()) {
            if (!f.mkdir())
                Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
        }

        if (cursor != null) {

            while (cursor.moveToNext()) {
                File file;
                // The cache file name is keyed by the TITLE column (index 1), so a video titled
                // clip maps to .VideoManager/clip_thumbnail.jpg, and videos sharing a title share
                // that one file.
                if ((file = new File(Environment.getExternalStorageDirectory() + "/.VideoManager/" + cursor.getString(1) + "_thumbnail.jpg")).exists()) {

                    // VideoItem arguments are display name, file path, duration turned into a
                    // decimal string, size read as an int, and thumbnail path.
                    videoItems.add(new VideoItem(
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getInt(4) + "",
                            cursor.getInt(5),
                            Environment.getExternalStorageDirectory() + "/.VideoManager/" + cursor.getString(1) + "_thumbnail.jpg"
                    ));
                } else {

                    Bitmap bitmap = null;
                    try {
                        // Asks the provider for the MINI_KIND thumbnail of this row's id; a null
                        // bitmap leads to the empty-path branch below.
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
                                cursor.getInt(0), MediaStore.Video.Thumbnails.MINI_KIND, null);

                        if (bitmap != null) {
                            // A false return only shows a toast; the FileOutputStream below still
                            // opens the file and writes to it.
                            if (!file.createNewFile()) {
                                Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                            }

                            FileOutputStream out = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument 90 has no effect on the
                            // encoded bytes.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.close();
                            videoItems.add(new VideoItem(
                                    cursor.getString(3),
                                    cursor.getString(2),
                                    cursor.getInt(4) + "",
                                    cursor.getInt(5),
                                    file.getAbsolutePath()
                            ));
                        } else {
                            videoItems.add(new VideoItem(
                                    cursor.getString(3),
                                    cursor.getString(2),
                                    cursor.getInt(4) + "",
                                    cursor.getInt(5),
                                    ""
                            ));
                        }
                    } catch (IOException e) {
                        // An I/O failure while creating or writing the file still adds the video,
                        // just with an empty thumbnail path, so one bad row does not end the scan.
                        e.printStackTrace();
                        videoItems.add(new VideoItem(
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getInt(4) + "",
                                cursor.getInt(5),
                                ""
                        ));
                    }
                }
            }
            cursor.close();
        }
        return videoItems;
    }

    /**
     * Sums SIZE over every video row and hands the byte total to SizeFormatter.formatSize; the
     * sort order given to the query does not change the sum, and a null cursor formats a total of
     * 0.
     */
    public static String getVideoTotalSizeText(Activity activity) {
        long videoTotalSize = 0;
        String[] projection = {MediaStore.Video.Media.SIZE};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoTotalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        return SizeFormatter.formatSize(videoTotalSize);
    }

    /**
     * Same byte sum as getVideoTotalSizeText, returned raw and queried unsorted; e.g. sizes 1000
     * and 2500 give 3500.
     */
    public static long getVideoTotalSize(Activity activity) {
        long videoTotalSize = 0;
        String[] projection = {MediaStore.Video.Media.SIZE};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoTotalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        return videoTotalSize;
    }

    /**
     * Returns the row count of all videos, or -1 when the query gives no cursor, which differs
     * from the 0 of an empty library; a null projection suffices since only the count is read.
     */
    public static int getVideoCount(Activity activity) {
        int count = -1;
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Handles one suffix per call, checked in the order .mp4, .MP4, .MKV; other endings, including
     * lowercase .mkv, come back unchanged. replace removes every occurrence, not just the tail, so
     * "a.mp4.mp4" becomes "a".
     */
    public static String stripVideoExtension(String s) {
        if (s.endsWith(".mp4")) {
            s = s.replace(".mp4", "");
        } else if (s.endsWith(".MP4")) {
            s = s.replace(".MP4", "");
        } else if (s.endsWith(".MKV")) {
            s = s.replace(".MKV", "");
        }
        return s;
    }

    /**
     * Handles only the lowercase .mp3 suffix: "song.mp3" becomes "song", and any other ".mp3"
     * inside the string is removed as well.
     */
    public static String stripMp3Extension(String s) {
        if (s.endsWith(".mp3")) {
            s = s.replace(".mp3", "");
        }
        return s;
    }

    /**
     * Existence is decided solely by whether getPackageInfo throws NameNotFoundException; the
     * returned info and its activity list are discarded.
     */
    public static boolean isPackageInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Lists images newest first by DATE_ADDED, with indexes 0 id, 1 title, 2 size, 3 bucket name,
     * 4 file path, 5 date added in seconds. Each item carries a preview path taken from the
     * provider's mini-thumbnail table when a row exists there, and otherwise the image path
     * itself.
     */
    public static ArrayList<com.fentetra.minh.image.ImageItem> getImages(Activity activity) {
        ArrayList<com.fentetra.minh.image.ImageItem> imageItems = new ArrayList<>();

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, // Which columns to return
                        null,       // Return all rows
                        null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {

            // The loop is bounded by the row count and also stops if moveToNext fails, so each row
            // is read at most once.
            for (int i = 0; i < cursor.getCount(); i++) {

                if (!cursor.moveToNext()) {
                    break;
                }

                int id = cursor.getInt(0);
                // One extra provider query per image; it runs inside the loop, so the cost grows
                // with the number of images.
                Cursor thumbnailCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                        activity.getContentResolver(),
                        id,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null);

                // A thumbnail is used only when the lookup returned at least one row; the first
                // row's DATA column gives its path.
                if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {

                    thumbnailCursor.moveToFirst();
                    String imageLocation = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String fileLocation = cursor.getString(4);
                    // DATE_ADDED is in seconds while Date expects milliseconds, hence the factor
                    // 1000: 1500 s becomes 1,500,000 ms before formatting as day/month/year.
                    CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(cursor.getLong(5) * 1000L));
                    // ImageItem arguments are raw seconds, formatted date, preview path, size,
                    // bucket name, title and file path.
                    imageItems.add(new com.fentetra.minh.image.ImageItem(
                            cursor.getLong(5), s.toString(), imageLocation, cursor.getLong(2),
                            cursor.getString(3),
                            cursor.getString(1),
                            fileLocation
                    ));
                } else {
                    // Without a thumbnail row, the preview and file location both point at the
                    // original image.
                    String imageLocation = cursor.getString(4);
                    String fileLocation = cursor.getString(4);
                    CharSequence s = DateFormat.format("dd/MM/yyyy", new Date(cursor.getLong(5) * 1000L));
                    imageItems.add(new com.fentetra.minh.image.ImageItem(
                            cursor.getLong(5), s.toString(), imageLocation, cursor.getLong(2),
                            cursor.getString(3),
                            cursor.getString(1),
                            fileLocation
                    ));
                }
                // Closed on both branches, including when the lookup had no rows.
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }

            }
            cursor.close();

        }
        return imageItems;
    }

    /**
     * Sums SIZE over every image row; a null cursor gives 0.
     */
    public static long getImagesTotalSize(Activity activity) {

        String[] projection = {MediaStore.Images.Media.SIZE};
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, // Which columns to return
                        null,       // Return all rows
                        null,
                        null);
        long totalSize = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        return totalSize;
    }

    /**
     * Builds Song items from three audio queries filtered by IS_MUSIC, IS_RINGTONE and
     * IS_NOTIFICATION, appended in that order. Each part is sorted by display name, but the list
     * as a whole is not. A row flagged in more than one category is added once per matching query.
     * Indexes follow the projection: 0 artist, 1 display name, 2 duration, 3 size, 4 file path.
     */
    @SuppressLint("Recycle")
    public static ArrayList<Song> getMusicItems(Activity activity) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA
        };

        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        if (cursor != null) {

            while (cursor.moveToNext()) {
                // The title is the display name cut at the first dash, then stripped of a trailing
                // .mp3. "Intro.mp3" becomes "Intro", while "Band-Song.mp3" becomes "Band" because
                // the cut already removed the suffix. Song arguments are title, duration string,
                // artist, size and path.
                songs.add(new Song(
                        MediaUtils.stripMp3Extension(MediaUtils.getPrefixBeforeDash(cursor.getString(1))),
                        cursor.getInt(2) + "",
                        cursor.getString(0),
                        cursor.getInt(3),
                        cursor.getString(4)
                ));
            }
            cursor.close();
        }
        // The cursor variable is reused; the previous cursor was closed above before this
        // reassignment.
        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_RINGTONE + " != 0",
                null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        if (cursor != null) {

            while (cursor.moveToNext()) {
                songs.add(new Song(
                        MediaUtils.stripMp3Extension(MediaUtils.getPrefixBeforeDash(cursor.getString(1))),
                        cursor.getInt(2) + "",
                        cursor.getString(0),
                        cursor.getInt(3),
                        cursor.getString(4)
                ));
            }
            cursor.close();
        }
        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_NOTIFICATION + " != 0",
                null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        if (cursor != null) {

            while (cursor.moveToNext()) {
                songs.add(new Song(
                        MediaUtils.stripMp3Extension(MediaUtils.getPrefixBeforeDash(cursor.getString(1))),
                        cursor.getInt(2) + "",
                        cursor.getString(0),
                        cursor.getInt(3),
                        cursor.getString(4)
                ));
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * Counts songs whose isSelected() is false; an empty list gives 0.
     */
    public static int countUnselectedSongs(ArrayList<Song> items) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies characters up to the first '-' and stops there. With no dash the whole string comes
     * back, and a leading dash gives "". E.g. "Band - Song" yields "Band " with its trailing space
     * kept.
     */
    public static String getPrefixBeforeDash(String s) {

        String result = "";
        for (int i = 0; i < s.length(); i++) {
            // compareTo returns 0 only when the one-character string equals "-", so every other
            // character is appended.
            if ("-".compareTo(String.valueOf(s.charAt(i))) != 0) {
                result = result + String.valueOf(s.charAt(i));
            } else break;
        }
        return result;
    }

    /**
     * Sums SIZE over the same three audio categories as getMusicItems, so a row in several
     * categories adds its size once per category, matching that list rather than the raw audio
     * table.
     */
    @SuppressLint("Recycle")
    public static long getMusicTotalSize(Activity activity) {
        String[] projection = {
                MediaStore.Audio.Media.SIZE
        };

        long totalSize = 0;

        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_RINGTONE + " != 0",
                null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_NOTIFICATION + " != 0",
                null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        return totalSize;
    }


    /**
     * Counts every audio row without the music, ringtone or notification filters, so it can differ
     * from the length of getMusicItems; -1 when the query returns no cursor.
     */
    public static int getMusicCount(Activity activity) {
        int count = -1;
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Collects document files from the external Files table with one equality query on mime_type
     * per extension. Labels are PDF, WORD for doc and docx, HTML, Exel for xls and xlsx, PPT for
     * ppt and pptx, and TXT. Results are appended in query order pdf, doc, html, docx, xls, ppt,
     * pptx, xlsx, txt, and are not sorted. Indexes follow the projection: 0 display name, 1 size,
     * 2 file path.
     */
    @SuppressLint("Recycle")
    public static ArrayList<DocumentItem> getDocuments(Activity activity) {
        ArrayList<DocumentItem> documentItems = new ArrayList<>();

        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA};

        // MIME strings come from the platform's extension map, so a file matches by the MIME type
        // the provider stored for it, not by its file name.
        String pdfMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String wordMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String htmlMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
        String docxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String excelMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String xlsxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String pptxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String pptMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String txtMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");

        // A null cursor for one type skips only that type; the remaining queries still run.
        Cursor cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pdfMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DocumentItem arguments are label, display name, path and size; the projection
                // has size at index 1 and path at 2, so they are read out of index order.
                documentItems.add(new DocumentItem("PDF",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{wordMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("WORD",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{htmlMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("HTML",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{docxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("WORD",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{excelMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("Exel",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pptMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("PPT",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pptxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("PPT",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{xlsxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("Exel",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }


        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{txtMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                documentItems.add(new DocumentItem("TXT",
                        cursor.getString(0), cursor.getString(2),
                        cursor.getLong(1)));
            }
            cursor.close();
        }

        return documentItems;
    }


    /**
     * Sums SIZE across the same nine MIME queries as getDocuments, so the total covers the files
     * that method lists.
     */
    @SuppressLint("Recycle")
    public static long getDocumentsTotalSize(Activity activity) {

        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.Files.FileColumns.SIZE};

        String pdfMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String wordMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String htmlMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
        String docxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String excelMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String xlsxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String pptxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String pptMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String txtMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");


        long totalSize = 0;


        Cursor cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pdfMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{wordMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);

            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{htmlMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{docxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{excelMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pptMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{pptxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();

        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{xlsxMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);

            }
            cursor.close();
        }

        cursor = activity.getContentResolver()
                .query(uri, projection, "mime_type=?", new String[]{txtMime}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(0);
            }
            cursor.close();
        }
        return totalSize;
    }

    /**
     * Adds the row counts of the same nine MIME queries. It starts at 0 and a null cursor simply
     * adds nothing, so unlike the video, music and APK counts it never returns -1.
     */
    @SuppressLint("Recycle")
    public static int getDocumentsCount(Activity activity) {
        int count = 0;
        Uri uri = MediaStore.Files.getContentUri("external");

        String pdfMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String wordMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String htmlMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
        String docxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String excelMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String xlsxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String pptxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String pptMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String txtMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");


        // A null projection is enough here because only getCount is read.
        Cursor cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{pdfMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{wordMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{htmlMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{docxMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{excelMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{pptMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{pptxMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{xlsxMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }

        cursor = activity.getContentResolver().query(uri, null, "mime_type=?", new String[]{txtMime}, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Finds files whose path contains ".apk" anywhere, so "a.apk.bak" also matches, and keeps only
     * those the PackageManager can parse as an archive. Each kept file becomes an ApkItem with its
     * icon, its file name as label, package name, version code and name, size, and whether that
     * package is installed.
     */
    public static ArrayList<ApkItem> getApkFiles(Activity activity) {
        ArrayList<ApkItem> apkItems = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = activity.getContentResolver()
                .query(uri, null, MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%.apk%"}, null);
        PackageManager packageManager = activity.getPackageManager();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The query has a null projection, so the provider's own column order applies;
                // index 1 is read as the file path and index 2 as the size.
                String path = cursor.getString(1);
                String label = MediaUtils.getBaseName(cursor.getString(1));
                long size = cursor.getLong(2);
                // Returns null when the file cannot be parsed as a package, and such rows produce
                // no item.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
                if (packageInfo != null) {
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                    String packageName = packageInfo.applicationInfo.packageName;
                    int versionCode = packageInfo.versionCode;
                    String versionName = packageInfo.versionName;
                    // One PackageManager lookup per APK, by the package name read from inside the
                    // archive.
                    boolean installed = isPackageInstalled(activity, packageName);
                    apkItems.add(new ApkItem(drawable, label, path, packageName, versionCode, versionName, size, installed));
                }
            }
            cursor.close();
        }

        return apkItems;
    }

    /**
     * Uses a different filter from getApkFiles and getApkCount: rows with MEDIA_TYPE 0 whose path
     * column ends with .apk. A path like "a.apk.bak" is counted by getApkCount but adds nothing
     * here. As in getApkFiles, column 1 is read as the path and column 2 as the size.
     */
    public static long getApkTotalSize(Activity activity) {
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = activity.getContentResolver()
                .query(uri, null, MediaStore.Files.FileColumns.MEDIA_TYPE + "=0", null, null);
        long totalSize = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1).endsWith(".apk")) {
                    totalSize += cursor.getInt(2);
                }
            }
            cursor.close();
        }
        return totalSize;
    }

    /**
     * Counts rows with the same LIKE filter as getApkFiles, including archives that method drops
     * as unparsable; -1 when the query returns no cursor.
     */
    public static int getApkCount(Activity activity) {
        int count = -1;
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = activity.getContentResolver()
                .query(uri, null, MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%.apk%"}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts items whose isChecked() is true, unlike the other list counters here, which count
     * unselected or unchecked items.
     */
    public static int countCheckedApks(ArrayList<ApkItem> apkItems) {
        int count = 0;
        for (int i = 0; i < apkItems.size(); i++) {
            if (apkItems.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Scans from the end for the last slash and returns what follows. In "/sdcard/a/b.pdf" the
     * last slash is at index 9, so start is 10 and the result is "b.pdf". A trailing slash gives
     * "", and an empty string throws since substring(1) is past its end.
     */
    public static String getFileName(String url) {
        // Without any slash the first character is skipped as well
        int start = 1;
        for (int i = url.length() - 1; i >= 0; i--) {
            if ("/".compareTo(String.valueOf(url.charAt(i))) == 0) {
                start = i + 1;
                break;
            }
        }
        return url.substring(start);
    }

    /**
     * Same logic as getFileName, so the extension is kept: "/sdcard/x.apk" gives "x.apk".
     */
    public static String getBaseName(String url) {
        // Without any slash the first character is skipped as well
        int start = 1;

        for (int i = url.length() - 1; i >= 0; i--) {
            if ("/".compareTo(String.valueOf(url.charAt(i))) == 0) {
                start = i + 1;
                break;
            }
        }
        return url.substring(start);
    }

    /**
     * Returns everything before the last slash: "/sdcard/a/b.pdf" gives "/sdcard/a". With no slash
     * end stays 0 and the result is "", and a path whose only slash is at index 0, such as "/a",
     * also gives "".
     */
    public static String getParentPath(String url) {
        int end = 0;
        for (int i = url.length() - 1; i >= 0; i--) {
            if ("/".compareTo(String.valueOf(url.charAt(i))) == 0) {
                end = i;
                break;
            }
        }
        return url.substring(0, end);
    }

    /**
     * Counts items whose isChecked() is false; an empty list gives 0.
     */
    public static int countUncheckedDocuments(ArrayList<DocumentItem> documentItems) {
        int count = 0;
        for (int i = 0; i < documentItems.size(); i++) {
            if (!documentItems.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }
}
