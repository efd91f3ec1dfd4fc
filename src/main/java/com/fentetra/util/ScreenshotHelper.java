/*
 * Captures the current activity's window as a JPEG in a GPCleanerEvent folder on external storage,
 * with the file named by the current time. It then shows the saved path, plays a shutter sound if
 * the preference allows, and asks the media scanner to index the file. bindImages splits a code
 * string into its first four characters and hands each to bindImage with its matching image view.
 */
package com.fentetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentetra.cleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ScreenshotHelper {

    public static void saveScreenshot(Activity context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(path + "/GPCleanerEvent");
        if (!dir.exists())
            dir.mkdirs();

        Date date = new Date();
        // Names are unique only to the second, so two captures within the same second write to the
        // same path and the later one overwrites the earlier.
        String name = DateFormat.format("yyyy-MM-dd_HH-mm-ss", date).toString();
        //view
        try {

            String mPath = Environment.getExternalStorageDirectory().getPath() + "/GPCleanerEvent/" + name + ".jpg";


            // The drawing cache is enabled only long enough to copy it. createBitmap makes a
            // separate bitmap, so it stays usable after the cache is disabled.
            View v1 = context.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            Toast toast = Toast.makeText(context, "Đã lưu vào: " + mPath, Toast.LENGTH_SHORT);
            toast.show();

            // Sound plays unless the "enable_sound" preference is false; a preference that was
            // never set counts as on.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_sound", true)) {
                //play capture screen
                AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                MediaPlayer m = MediaPlayer.create(context, R.raw.camera_sound);
                m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases the player once playback ends, since no other reference to it
                        // is kept.
                        mp.release();
                    }
                });
                m.start();

            }

            // Scan image file to display on another program
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/GPCleanerEvent/" + name + ".jpg"))));
        } catch (Throwable e) {
            // Errors from file handling
            e.printStackTrace();
        }
    }

    public static void bindImage(String s, ImageView imageView) {
        switch (s) {
            case "a":

                break;
            case "b":

                break;
            case "c":

                break;
            case "d":


        }
    }

    /**
     * code needs at least four characters and views at least four entries, or substring or the
     * array index throws. For example, "abcd" sends "a" with views[0] through "d" with views[3].
     */
    public static void bindImages(String code, ImageView... views) {
        bindImage(code.substring(0, 1), views[0]);
        bindImage(code.substring(1, 2), views[1]);
        bindImage(code.substring(2, 3), views[2]);
        bindImage(code.substring(3, 4), views[3]);
    }


}
