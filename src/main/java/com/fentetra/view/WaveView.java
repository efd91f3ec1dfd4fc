/*
 * Draws water as two sine waves filling a centred square region up to waterLevelRatio of its size.
 * The water is clipped to a circle or square, and that shape's outline is then stroked as a
 * border. The region is the largest square that fits the view. The back wave runs a quarter cycle
 * ahead of the front one and is painted first, so the front overlaps it. Setters only store values
 * and invalidate; WaterWaveAnimator calls setWaterLevelRatio on every frame.
 */
package com.fentetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view up to a level (0 empty, 1 full), its surface drawn as two waves, inside a circle or a square.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    /**
     * Wave height as a fraction of the region size: a 200 px region gives waves 8 px above and
     * below the surface.
     */
    private static final float AMPLITUDE_RATIO = 0.04f;

    private ShapeType shapeType = ShapeType.SQUARE;
    private float waterLevelRatio;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        behindPaint.setColor(0x40FFFFFF);
        frontPaint.setColor(0x80FFFFFF);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    /** The property WaterWaveAnimator animates. */
    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The shape is inset by half the stroke width so that the centred border stroke stays
        // inside the region.
        float inset = borderPaint.getStrokeWidth() / 2f;

        path.reset();
        if (shapeType == ShapeType.CIRCLE) {
            path.addCircle(left + size / 2f, top + size / 2f, size / 2f - inset, Path.Direction.CW);
        } else {
            path.addRect(left + inset, top + inset, left + size - inset, top + size - inset, Path.Direction.CW);
        }
        // The clip is saved and restored so the border drawn afterwards is not clipped.
        canvas.save();
        canvas.clipPath(path);
        // Level 0 puts the surface at the region's bottom and 1 at its top. With size 200, top 0
        // and ratio 0.25, the surface is at y 150.
        float surface = top + size * (1f - waterLevelRatio);
        drawWave(canvas, behindPaint, left, size, surface, (float) (Math.PI / 2));
        drawWave(canvas, frontPaint, left, size, surface, 0f);
        canvas.restore();
        canvas.drawPath(path, borderPaint);
    }

    private void drawWave(Canvas canvas, Paint paint, float left, float size, float surface, float phase) {
        Path wave = new Path();
        // The path starts and ends at the view's bottom so the closed shape fills everything
        // beneath the wave; the clip then trims it.
        wave.moveTo(left, getHeight());
        // Samples every 4 px, with one full sine cycle across the region's width.
        for (int x = 0; x <= size; x += 4) {
            wave.lineTo(left + x, surface + (float) Math.sin(2 * Math.PI * x / size + phase) * size * AMPLITUDE_RATIO);
        }
        wave.lineTo(left + size, getHeight());
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
