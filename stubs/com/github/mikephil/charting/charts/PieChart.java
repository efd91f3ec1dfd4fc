// Stand-in for the MPAndroidChart PieChart: keeps its data and centre text, draws plain slices and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private CharSequence centerText = "";
    private String noDataText = "";
    private boolean drawHole;
    private int highlighted = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setCenterTextSize(14);
    }

    public void setData(PieData data) { this.data = data; invalidate(); }
    public PieData getData() { return data; }
    public void setCenterText(String text) { centerText = text == null ? "" : text; invalidate(); }
    public CharSequence getCenterText() { return centerText; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setCenterTextSize(float sp) { textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics())); }
    public void setCenterTextTypeface(Typeface typeface) { textPaint.setTypeface(typeface); }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public Legend getLegend() { return legend; }
    // highlight one value, or the given highlights (null clears); the listener is not called, as in a programmatic highlight
    public void highlightValue(int xIndex, int dataSetIndex) { highlightValues(new Highlight[] {new Highlight(xIndex, dataSetIndex)}); }
    /**
     * Keeps only the first highlight's x index and ignores its data set index, unlike the library
     * chart, which keeps every given highlight.
     */
    public void highlightValues(Highlight[] highlights) { highlighted = highlights == null || highlights.length == 0 ? -1 : highlights[0].getXIndex(); invalidate(); }
    public void notifyDataSetChanged() { invalidate(); }

    // Settings the stand-in ignores: it neither animates nor reacts to touch.
    public void animateY(int durationMillis, Easing.EasingOption easing) { }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { }
    public void setExtraOffsets(float left, float top, float right, float bottom) { }
    public void setDragDecelerationFrictionCoef(float coef) { }
    public void setDrawSliceText(boolean enabled) { }
    public void setRotationEnabled(boolean enabled) { }
    public void setHighlightPerTapEnabled(boolean enabled) { }
    public void setDescription(String description) { }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.85f;
        float textY = cy - (textPaint.ascent() + textPaint.descent()) / 2;
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText(noDataText, cx, textY, textPaint);
            return;
        }
        DataSet set = data.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (Entry e : entries) total += Math.max(0, e.getValue());
        float start = 270;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            // The highlighted slice is drawn at full radius and the others at 93 percent, unlike
            // the library, which shifts the selected slice outward.
            float sweep = Math.max(0, entries.get(i).getValue()) / total * 360, rr = i == highlighted ? r : r * 0.93f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(new RectF(cx - rr, cy - rr, cx + rr, cy + rr), start, sweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * 0.5f, paint);
        }
        canvas.drawText(centerText.toString(), cx, textY, textPaint);
    }
}
