/*
 * Draws trashCount small squares spaced evenly over a centred band of the given width, floating on
 * a water line waterHeight pixels above the view's bottom. start loops a phase that moves each
 * square along a sine, with each square offset so they ripple. startClean runs a progress from 0
 * to 1 over the set duration; it pulls every square toward the centre of the water and shrinks it
 * to nothing. Setters and animators only update fields and invalidate, and onDraw derives every
 * position from those fields.
 */
package com.fentetra.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentetra.cleaner.R;
import com.fentetra.widget.circleprogress.DensityUtils;

/**
 * Pieces of trash bobbing on the surface of the water (drawn by the WaveView beneath); the clean pulls them
 * into the middle of the water until they are gone.
 */
public class RecycleWaterLayout extends View {
    private static final long BOB_MS = 1500;

    private int width;
    /**
     * Milliseconds for the clean. It is read when startClean builds its animator, so it must be
     * set before that call.
     */
    private int duration;
    private int trashCount;
    private int waterHeight;
    private float bobPhase;
    /**
     * 0 before the clean and 1 at its end. At 1 the squares have zero size and nothing shows.
     */
    private float cleanProgress;
    private ValueAnimator bobAnimator;
    private ValueAnimator cleanAnimator;
    private final float trashSize;
    private final Paint trashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecycleWaterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trashSize = DensityUtils.dpToPx(getResources(), 10f);
        trashPaint.setColor(getResources().getColor(R.color.trash));
    }

    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTrashCount(int trashCount) {
        this.trashCount = trashCount;
        invalidate();
    }

    public void setWaterHeight(int waterHeight) {
        this.waterHeight = waterHeight;
        invalidate();
    }

    /** The trash starts bobbing on the water. */
    public void start() {
        bobAnimator = ValueAnimator.ofFloat(0f, 1f);
        bobAnimator.setDuration(BOB_MS);
        // The bob never ends by itself; only a cancel stops it.
        bobAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bobAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bobPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        bobAnimator.start();
    }

    /** Over the duration, the trash is pulled into the middle of the water and shrinks away. */
    public void startClean() {
        cleanAnimator = ValueAnimator.ofFloat(0f, 1f);
        cleanAnimator.setDuration(duration);
        cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cleanProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        cleanAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops a detached view from being invalidated forever. The null checks
        // cover a view where start or startClean was never called.
        if (bobAnimator != null) {
            bobAnimator.cancel();
        }
        if (cleanAnimator != null) {
            cleanAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band is centred horizontally. surface is the water line, and centerY lies halfway
        // down the water.
        float left = (getWidth() - width) / 2f;
        float surface = getHeight() - waterHeight;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() - waterHeight / 2f;
        float half = trashSize * (1f - cleanProgress) / 2f;
        // With trashCount 0 the loop never runs, so the divisions by it never happen.
        for (int i = 0; i < trashCount; i++) {
            // Each square sits mid-slot: width 300 with 3 squares gives offsets 50, 150 and 250.
            // Its bob has amplitude trashSize/2, shifted by i/trashCount of a cycle.
            float x = left + width * (i + 0.5f) / trashCount;
            float y = surface + (float) Math.sin(2 * Math.PI * (bobPhase + (float) i / trashCount)) * trashSize / 2f;
            // The pull toward the centre is linear: at progress 0.5 each square is halfway there.
            x += (centerX - x) * cleanProgress;
            y += (centerY - y) * cleanProgress;
            canvas.drawRect(x - half, y - half, x + half, y + half, trashPaint);
        }
    }
}
