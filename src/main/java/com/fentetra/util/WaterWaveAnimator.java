/*
 * Moves a WaveView's water level with one reusable ValueAnimator, timed so the level changes by
 * levelStep every STEP_MS milliseconds. The constructor puts the view at the start level.
 * animateTo then retargets from the level last reached, and start runs it. Each frame stores the
 * level, pushes it to the view and forwards to the optional extra listener.
 */
package com.fentetra.util;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

import com.fentetra.view.WaveView;

/**
 * Moves a WaveView's water level towards a target, by a level step every STEP_MS milliseconds.
 */
public class WaterWaveAnimator {
    private static final String LEVEL = "waterLevelRatio";
    private static final long STEP_MS = 40;

    private final ValueAnimator animator = new ValueAnimator();
    /**
     * Last animated level, so the next animateTo starts from wherever the previous animation
     * stopped.
     */
    private float level;
    private float levelStep;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public WaterWaveAnimator(final WaveView waveView, float startLevel, float levelStep) {
        level = startLevel;
        this.levelStep = levelStep;
        waveView.setWaterLevelRatio(startLevel);
        animator.setValues(PropertyValuesHolder.ofFloat(LEVEL, startLevel, startLevel));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (float) animation.getAnimatedValue(LEVEL);
                waveView.setWaterLevelRatio(level);
                if (updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Only reconfigures the animator; start must be called afterwards for anything to move.
     */
    public void animateTo(float targetLevel, float levelStep) {
        this.levelStep = levelStep;
        animator.setValues(PropertyValuesHolder.ofFloat(LEVEL, level, targetLevel));
        // The duration is the number of steps times STEP_MS. Going from 0.2 to 0.5 with step 0.01
        // is 30 steps, about 1200 ms.
        animator.setDuration((long) (Math.abs(targetLevel - level) / this.levelStep * STEP_MS));
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }
}
