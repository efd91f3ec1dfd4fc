/*
 * Covers the screen with a translucent step-guide overlay as soon as the service is created.
 * Tapping anywhere on it removes the overlay and stops the service.
 */
package com.fentetra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fentetra.cleaner.R;

public class FloatingViewAccessibilityServiceOpen extends Service {

    private WindowManager windowManager;
    private LinearLayout overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        overlayView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_service_step_accessibility, null);

        // Full-screen, not focusable and not touch modal, so key focus stays with the window
        // underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        windowManager.addView(overlayView, params);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check guards removeView, and stopSelf runs either way, so a tap always
                // ends the service.
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
                stopSelf();
            }
        });
    }
}
