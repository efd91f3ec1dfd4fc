/*
 * Shows a full-screen overlay that steps through a given number of app icons, one per animation
 * cycle, while a background image spins. onStartCommand reads count_app, sets each cycle to 10 s
 * divided by that count and starts the first one. Each animation end advances doneCount, shows the
 * next icon from BatterySaveActivity.selectedApps and restarts the animation. An EXIT broadcast
 * sets exitRequested, and onDestroy opens BatteryCompletedActivity with the number done,
 * unregisters the receiver and removes the overlay.
 */
package com.fentetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentetra.cleaner.R;
import com.fentetra.util.AppFolders;
import com.fentetra.ui.BatteryCompletedActivity;
import com.fentetra.ui.BatterySaveActivity;
import com.fentetra.ui.ToolBoxActivity;
import com.fentetra.widget.TextViewAppName;

public class FloatingViewAccessibilityService extends Service {

    private WindowManager windowManager;
    private LinearLayout overlayView;

    private TextViewAppName savingText;
    private ImageView bgImage;
    private ImageView appIcon;
    private Button exitButton;

    private int totalCount;
    private int doneCount;

    private ExitReceiver exitReceiver;

    /**
     * Set by the EXIT broadcast and again in onDestroy; the delayed runnables check it so they do
     * not launch ToolBoxActivity once exit is requested.
     */
    private boolean exitRequested = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        exitRequested = false;

        exitReceiver = new ExitReceiver();
        IntentFilter intentFilter = new IntentFilter("EXIT");
        registerReceiver(exitReceiver, intentFilter);

        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        overlayView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_force_stop_apps, null);

        exitButton = (Button) overlayView.findViewById(R.id.btnExit);

        savingText = (TextViewAppName) overlayView.findViewById(R.id.tvSaving);
        appIcon = (ImageView) overlayView.findViewById(R.id.imgIcon);

        bgImage = (ImageView) overlayView.findViewById(R.id.imgBg);

        // rotate2 restarts itself from its end listener, so the background spins without stopping.
        final Animation bgAnim = AnimationUtils.loadAnimation(this, R.anim.rotate2);
        bgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bgImage.startAnimation(bgAnim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bgImage.startAnimation(bgAnim);

        scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_room_out);
        scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end advances doneCount and, while it is within selectedApps, shows the icon
                // at index doneCount - 1. 100 ms later it updates the counter text and starts the
                // next cycle. With totalCount 3 the text reads 1/3, 2/3, then 3/3.
                doneCount++;

                if (doneCount <= BatterySaveActivity.selectedApps.size()) {
                    appIcon.setImageDrawable(BatterySaveActivity.selectedApps.get(doneCount - 1).icon);

                    appIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            savingText.setText(doneCount + "/" + totalCount);
                            appIcon.startAnimation(scaleOutAnim);

                            // After the last app, the service stops at once if exit was requested.
                            // Otherwise it opens ToolBoxActivity 10 s later, unless an exit
                            // arrives in the meantime.
                            if (doneCount >= totalCount) {
                                if (exitRequested) {
                                    stopSelf();
                                } else {
                                    appIcon.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (exitRequested) {
                                                return;
                                            }
                                            Intent intent = new Intent(FloatingViewAccessibilityService.this, ToolBoxActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            stopSelf();
                                        }
                                    }, 10000);
                                }
                            }
                        }
                    }, 100);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A full-screen system overlay that is neither focusable nor touch modal, so it takes no
        // key focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        windowManager.addView(overlayView, params);

        // Exit returns to BatterySaveActivity, clearing any activities above it in the task, and
        // stops the service.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FloatingViewAccessibilityService.this, BatterySaveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                stopSelf();
            }
        });
    }

    /**
     * Assigned in onCreate, which runs before any start command, and shared by the end listener
     * and onStartCommand.
     */
    Animation scaleOutAnim;

    @Override
    public void onDestroy() {
        // doneCount can pass totalCount by one extra animation end, so the reported count is
        // capped with min.
        Intent intent = new Intent(this, BatteryCompletedActivity.class);
        intent.putExtra("save", Math.min(doneCount, totalCount));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        super.onDestroy();

        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            sendBroadcast(new Intent("EMPTY_LISTVIEW"));
        }

        // Clears the shared force-stopping flag and sets exitRequested so a pending
        // ToolBoxActivity launch returns early.
        AppFolders.isForceStopping = false;
        exitRequested = true;

        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            doneCount = 0;
            totalCount = intent.getExtras().getInt("count_app", 0);

            scaleOutAnim.setDuration(10000L / totalCount);
            appIcon.startAnimation(scaleOutAnim);
        } catch (Exception e) {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            exitRequested = true;

            if (doneCount >= totalCount) {
                stopSelf();
            }

        }
    }
}
