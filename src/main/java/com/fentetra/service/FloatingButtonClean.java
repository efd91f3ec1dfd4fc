/*
 * Runs a draggable overlay button that shows the percentage of RAM in use. When the user
 * double-taps the button or drops it on the screen centre, it opens an activity and stops itself.
 * onCreate adds the button window and its touch listener. ACTION_DOWN adds a full-screen circle
 * view and a close strip at the bottom. ACTION_MOVE moves the button and switches the circle
 * between a touch spin and a hole spin as the button centre nears the screen centre. ACTION_UP
 * closes, launches or snaps the button to the nearer side edge, and these phases share the timers,
 * animations, layout params and the static inHole and lastTapTime flags.
 */
package com.fentetra.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetra.cleaner.R;
import com.fentetra.util.MemoryHelper;
import com.fentetra.ui.MainActivity;
import com.fentetra.ui.TranperentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingButtonClean extends Service {
    /**
     * True while the button centre is inside the 50 px hole zone around the screen centre during a
     * drag. ACTION_MOVE sets it on entering and clears it on leaving, and a drop in the centre
     * also clears it. It is static, so its value carries over to a later instance of the service.
     */
    private static boolean inHole = false;
    /**
     * Time of the previous ACTION_DOWN, compared against the next one to detect a double tap
     * within 1000 ms.
     */
    private static long lastTapTime;
    View floatingView;
    private WindowManager windowManager;
    private ImageView floatingButton;
    private ImageView circleImage;
    private ImageView closeImage;
    private View circleView;
    private View closeView;
    private LayoutInflater inflater;
    private Animation spinAnimation;
    private Animation touchAnimation;
    private Animation holeAnimation;
    private WindowManager.LayoutParams fullScreenParams;
    private WindowManager.LayoutParams closeParams;
    private WindowManager.LayoutParams floatParams;
    /**
     * The button counts as over the close zone once floatParams.y exceeds screen height / 1.3; on
     * a 1920 px high screen that threshold is about 1476 px.
     */
    private float bottomRatio = 1.3f;
    private long timeoutMs = 10000;
    /**
     * The timers restart the circle spin every 500 ms: touchTimer while dragging outside the hole,
     * holeTimer while inside it. Each is replaced with a new Timer when its phase starts again.
     */
    private Timer holeTimer;
    private Timer touchTimer;
    private TimerTask touchTask;
    private TimerTask holeTask;
    private Display display;
    private TextView ramUsedText;
    /**
     * Created on the thread that builds the service, so runnables posted to it from the snap
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();


    int pendingOffset = 0;
    /**
     * Measured width of the button image, set in onCreate and used to convert between the window's
     * left x and the button's centre x.
     */
    int buttonWidth = 0;

    Thread moveThread;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Counts drops on the close zone across instances because it is static; the second drop turns
     * off enable_widget and resets the count to 0.
     */
    private static int dragCloseCount = 0;

    /**
     * Detaching a view that is not attached throws, so any exception is swallowed and this can be
     * called whether or not the strip is showing.
     */
    private void hideCloseView() {
        try {
            windowManager.removeView(closeView);
        } catch (Exception e) {
        }
    }

    /**
     * Re-adds the close strip with the closeParams built on the last ACTION_DOWN, playing the
     * push-down animation on its icon; failures are ignored.
     */
    private void showCloseView() {
        try {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
            closeImage.startAnimation(a);
            windowManager.addView(closeView, closeParams);
        } catch (Exception e) {
        }
    }

    /**
     * Increments a persisted launch counter and opens MainActivity when it is a multiple of 4,
     * otherwise TranperentActivity with open_by_service set. It then removes the button and stops
     * the service. For example, counts 1 to 3 open TranperentActivity and count 4 opens
     * MainActivity.
     */
    private void launchAndStop() {
        long count = prefs.getLong("count_clean_by_floatingciew", 0) + 1;
        prefsEditor.putLong("count_clean_by_floatingciew", count);
        // commit writes synchronously, so the next launch reads the updated count.
        prefsEditor.commit();

        if (count % 4 == 0) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // A service has no task of its own, so NEW_TASK is needed to start an activity from
            // it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        } else {
            Intent intent = new Intent(this, TranperentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_by_service", true);
            startActivity(intent);
        }

        // The isShown check keeps removeView from running on a button that is already detached.
        if (windowManager != null && floatingView != null && floatingView.isShown()) {
            windowManager.removeView(floatingView);
        }
        stopSelf();
    }

    /**
     * Animates the button horizontally to whichever side edge is nearer its centre. A background
     * thread moves it one pixel per step with a 1 ms sleep and posts each layout update to the UI
     * thread through handler.
     */
    public void snapToEdge(final int currentX, final int currentY) {

        // startX is the button's centre x and moveTo is the distance from that centre to the right
        // edge. For example, on a 1080 px wide screen with a 100 px button at x = 300, startX =
        // 350 and moveTo = 730, so the left branch runs.
        final int startX = currentX + buttonWidth / 2;
        final int moveTo = display.getWidth() - startX;

        if (startX < moveTo) {
            moveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Walks the centre down to buttonWidth / 2, which leaves the window's left x
                    // at 0.
                    for (int i = startX; i > buttonWidth / 2; i--) {

                        try {
                            Thread.sleep(1); //increase to slow animation
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // floatParams is shared with the touch listener; each posted runnable
                        // applies whatever value the field holds when it runs on the UI thread.
                        floatParams.x = i - buttonWidth / 2;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    windowManager.updateViewLayout(floatingView, floatParams);
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            });
            moveThread.start();
        } else {

            moveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts at display width - moveTo, which equals startX. It walks the centre
                    // up to the width minus half the button, so the button's right side ends at
                    // the screen edge.
                    for (int i = display.getWidth() - moveTo; i < display.getWidth() - floatingButton.getWidth() / 2; i++) {

                        try {
                            Thread.sleep(1); //increase to slow animation
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        floatParams.x = i - buttonWidth / 2;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    windowManager.updateViewLayout(floatingView, floatParams);
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            });
            moveThread.start();


        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        startService(new Intent(this, ScreenOnService.class));

        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        display = windowManager.getDefaultDisplay();
        inflater = LayoutInflater.from(getApplicationContext());
        floatingView = this.inflater.inflate(R.layout.floating_view, null);
        circleView = this.inflater.inflate(R.layout.circle_view, null);
        closeView = this.inflater.inflate(R.layout.view_close, null);

        closeImage = (ImageView) closeView.findViewById(R.id.imgClose);

        closeView.setBackgroundColor(getResources().getColor(R.color.bg_close));

        floatingButton = (ImageView) floatingView.findViewById(R.id.btn);
        circleImage = (ImageView) circleView.findViewById(R.id.circle);
        ramUsedText = (TextView) floatingView.findViewById(R.id.ramUsed);

        long availableMemory = MemoryHelper.getAvailableMemory(this);
        long totalMemory = MemoryHelper.getTotalMemory(this);
        // The double cast keeps the division from truncating to 0. For example, 1,500,000,000
        // bytes available out of 4,000,000,000 total gives 62.5, shown as 62%.
        int percentUsed = (int) (((totalMemory - availableMemory) / (double) totalMemory) * 100.0);

        ramUsedText.setText(percentUsed + "%");

        // Measuring before the view is attached makes the measured width and height available for
        // positioning; getWidth is still 0 at this point.
        floatingView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        buttonWidth = floatingButton.getMeasuredWidth();

        floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        fullScreenParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);

        floatParams.x = 0;
        // Centres the button vertically; a 1920 px screen and a 120 px button give y = 900.
        floatParams.y = (display.getHeight() / 2) - floatingButton.getMeasuredHeight() / 2;
        // TOP | LEFT gravity makes x and y absolute offsets from the top-left corner, which the
        // drag, hole and snap arithmetic assume.
        floatParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(floatingView, floatParams);

        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate1);
        floatingButton.startAnimation(spinAnimation);

        /*
         * touch listener for view move + launch app
         * */
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            // Positions captured on ACTION_DOWN. offsetX and offsetY hold the finger's grip point
            // on the button so it does not jump while dragging.
            private float downRawX = 0.0F;
            private float downRawY = 0.0F;
            private int offsetY;
            private int startX = 0;
            private int startY = 0;
            private int offsetX;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The drop tests compare the button centre with the screen centre,
                        // allowing 50 px on each axis.
                        int centerX = display.getWidth() / 2;
                        int centerY = display.getHeight() / 2;
                        int viewX = floatParams.x + (floatingButton.getWidth() / 2);
                        int viewY = floatParams.y + (floatingButton.getHeight() / 2);

                        // Dropped below the close threshold: detach the button, close strip and
                        // circle, count the close, and stop the service.
                        if (floatParams.y > display.getHeight() / bottomRatio) {
                            try {
                                windowManager.removeView(view);
                                windowManager.removeView(closeView);
                                windowManager.removeView(circleView);
                            } catch (Exception e) {
                            }

                            dragCloseCount++;
                            // After the second close drop, enable_widget becomes false;
                            // onStartCommand then removes the button and stops on the next start.
                            if (dragCloseCount >= 2) {
                                prefsEditor.putBoolean("enable_widget", false);
                                prefsEditor.commit();
                                dragCloseCount = 0;
                            }

                            stopSelf();
                        }

                        // Dropped in the hole: launch, then remove the circle and cancel both
                        // timers. It also resets inHole and removes the close strip.
                        if (Math.abs(centerX - viewX) <= 50 && Math.abs(centerY - viewY) <= 50) {
                            launchAndStop();
                            try {
                                windowManager.removeView(circleView);
                                if (touchTimer != null)
                                    touchTimer.cancel();
                                if (holeTimer != null)
                                    holeTimer.cancel();
                            } catch (Exception e) {
                            }
                            inHole = false;

                            try {
                                windowManager.removeView(closeView);
                            } catch (Exception e) {
                            }

                            return true;
                        }

                        try {
                            windowManager.removeView(closeView);
                        } catch (Exception e) {

                        }

                        // Snaps to the nearer edge 50 ms after release, starting from the last
                        // dragged position.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snapToEdge(floatParams.x, floatParams.y);
                            }
                        }, 50);

                        Log.d("TEST", "CLICKCLICK");

                        try {
                            windowManager.removeView(circleView);
                            if (touchTimer != null)
                                touchTimer.cancel();
                        } catch (Exception e) {
                        }

                        // Returning true consumes the release, so the drop is not handled as a
                        // click as well.
                        return true;
                    case MotionEvent.ACTION_DOWN:

                        // A second down within 1000 ms of the previous one launches directly. For
                        // example, downs at t = 0 and t = 700 ms launch, but at t = 0 and t = 1200
                        // ms they start a new drag.
                        if (System.currentTimeMillis() - lastTapTime < 1000) {
                            launchAndStop();
                            try {
                                windowManager.removeView(circleView);
                                if (touchTimer != null)
                                    touchTimer.cancel();
                            } catch (Exception e) {
                            }

                            try {
                                windowManager.removeView(closeView);
                            } catch (Exception e) {
                            }
                            return true;
                        }

                        // The grip offset is the distance between the window origin and the raw
                        // finger position. For example, a window at x = 0 touched at raw x = 40
                        // gives offsetX = 40, so ACTION_MOVE keeps the window 40 px left of the
                        // finger.
                        lastTapTime = System.currentTimeMillis();
                        startX = floatParams.x;
                        startY = floatParams.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        offsetX = (int) Math.abs(startX - downRawX);
                        offsetY = (int) Math.abs(startY - downRawY);
                        Log.d("TEST", "POS: x = " + startX + " y = " + startY + " tx = " + downRawX + " ty = " + downRawY);

                        final WindowManager.LayoutParams circleParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
                        touchAnimation = AnimationUtils.loadAnimation(FloatingButtonClean.this, R.anim.rotate1);
                        circleView.startAnimation(touchAnimation);

                        // TimerTask runs on the timer's own thread, so it sends a message to this
                        // main-thread handler, which restarts the view animation on the UI thread.
                        @SuppressLint("HandlerLeak")
                        Handler animationHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleImage.startAnimation(touchAnimation);
                            }
                        };

                        touchTimer = new Timer();
                        touchTask = new TimerTask() {
                            @Override
                            public void run() {
                                animationHandler.sendEmptyMessage(1);
                            }
                        };

                        // Restarts the spin every 500 ms, beginning 10 ms after the touch.
                        touchTimer.schedule(touchTask, 10, 500);


                        windowManager.addView(circleView, circleParams);

                        // The strip's height is the area below the close threshold minus half the
                        // button. For example, 1920 - 1920 / 1.3 ≈ 443, minus 60 for a 120 px
                        // button, gives 383 px, anchored at the bottom centre.
                        closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, (int) (display.getHeight() - display.getHeight() / bottomRatio - floatingButton.getHeight() / 2), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
                        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                        closeImage.post(new Runnable() {
                            @Override
                            public void run() {
                                int id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.anim.push_down_in :  R.anim.rotate1;

                                Animation a = AnimationUtils.loadAnimation(FloatingButtonClean.this, id);
                                closeImage.startAnimation(a);
                            }
                        });
                        windowManager.addView(closeView, closeParams);

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Reuses the ACTION_UP locals. The hole test uses the position from before
                        // this move, because floatParams is updated only at the end of the case.
                        centerX = display.getWidth() / 2;
                        centerY = display.getHeight() / 2;
                        viewX = floatParams.x + (floatingButton.getWidth() / 2);
                        viewY = floatParams.y + (floatingButton.getHeight() / 2);

                        if (Math.abs(centerX - viewX) <= 50 && Math.abs(centerY - viewY) <= 50) {
                            // Runs only on entering the hole, because inHole is set inside. It
                            // vibrates for 500 ms, stops the touch spin and swaps the circle image
                            // for a two-layer transition drawable. It then starts the hole spin on
                            // its own timer and hides the close strip.
                            if (!inHole) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);

                                if (touchTimer != null)
                                    touchTimer.cancel();
                                if (touchTask != null)
                                    touchTask.cancel();
                                if (touchAnimation != null)
                                    touchAnimation.cancel();

                                circleImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Drawable[] layers = new Drawable[2];
                                        layers[0] = getResources().getDrawable(R.drawable.black_hole1);
                                        layers[1] = getResources().getDrawable(R.drawable.black_hole_4);

                                        TransitionDrawable transition = new TransitionDrawable(layers);
                                        circleImage.setImageDrawable(transition);
                                    }
                                });
                                inHole = true;

                                circleImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holeAnimation = AnimationUtils.loadAnimation(FloatingButtonClean.this, R.anim.rotate1);
                                        circleView.startAnimation(holeAnimation);
                                        Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                circleImage.startAnimation(holeAnimation);
                                            }
                                        };

                                        holeTimer = new Timer();
                                        holeTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.sendEmptyMessage(1);
                                            }
                                        };

                                        holeTimer.schedule(holeTask, 10, 500);
                                    }
                                });

                                hideCloseView();

                            }
                        } else {

                            // Runs only on leaving the hole: stops the hole spin, restores the
                            // plain image, restarts the touch spin on a new timer and shows the
                            // close strip again.
                            if (inHole) {
                                if (holeTimer != null)
                                    holeTimer.cancel();
                                if (holeTask != null)
                                    holeTask.cancel();
                                if (holeAnimation != null)
                                    holeAnimation.cancel();

                                circleImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        circleImage.setImageResource(R.drawable.black_hole1);
                                    }
                                });
                                inHole = false;

                                circleImage.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        @SuppressLint("HandlerLeak")
                                        Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                circleImage.startAnimation(touchAnimation);
                                            }
                                        };

                                        touchTimer = new Timer();
                                        touchTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.sendEmptyMessage(1);
                                            }
                                        };

                                        touchTimer.schedule(touchTask, 10, 500);
                                    }
                                });


                                showCloseView();
                            }

                        }

                        // Gives a short 50 ms buzz on every move event while the button is below
                        // the close threshold.
                        if (floatParams.y > display.getHeight() / bottomRatio) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(50);
                        }


                        // The new window position is the raw finger position minus the grip offset
                        // taken on ACTION_DOWN.
                        floatParams.x = (int) event.getRawX() - offsetX;
                        floatParams.y = (int) event.getRawY() - offsetY;
                        try {
                            windowManager.updateViewLayout(view, floatParams);
                        } catch (Exception e) {
                        }

                        break;
                }
                // ACTION_DOWN and ACTION_MOVE break out to here and return false, as do any other
                // actions.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!prefs.getBoolean("enable_widget", true)) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
            }
            stopSelf();
        } else {
            Toast.makeText(this, getString(R.string.clean_now), Toast.LENGTH_SHORT).show();
        }
        return START_STICKY;
    }


}
