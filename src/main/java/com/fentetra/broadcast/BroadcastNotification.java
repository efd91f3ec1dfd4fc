/*
 * Handles three action strings. "flash" toggles the camera torch, "camera" opens the app that
 * resolves image capture, and "caculator" opens the first installed package whose name contains
 * "calcul". Torch state is split between the shared FlashState.flashOn flag and the static camera
 * here, and the two must stay in step across separate broadcasts.
 */
package com.fentetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.fentetra.util.AppHelper;
import com.fentetra.util.FlashState;

public class BroadcastNotification extends BroadcastReceiver {
    /**
     * Static so the camera opened by one "flash" broadcast can be stopped and released by a later
     * one, since each broadcast may get a new receiver instance.
     */
    private static Camera camera;


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("flash")) {
            try {
                if (!FlashState.flashOn) {
                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                    camera.startPreview();
                } else {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Flipped only after the open or the release finished; an exception above skips
                // this line, leaving the flag unchanged.
                FlashState.flashOn = !FlashState.flashOn;
            } catch (Exception e) {
            }


        } else if (intent.getAction().equals("camera")) {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Returns null when no app handles image capture, and in that case nothing is
            // launched.
            ComponentName componentName = i.resolveActivity(packageManager);
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                AppHelper.launchApp(context, packageName);
            }
        } else if (intent.getAction().equals("caculator")) {
            AppHelper.launchApp(context, AppHelper.findCalculatorPackage(context));
        }


    }
}
