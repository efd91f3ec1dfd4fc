package com.fentetra.minh.file;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fentetra.cleaner.R;
import com.fentetra.util.AppUtils;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FileManagement extends AppCompatActivity {
    /**
     * Percent of used space per category, floored to one decimal; the background task writes it,
     * and the main thread reads it only after the task finishes.
     */
    final double[] percentages = new double[6];
    long[] categorySizes = new long[6];
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    /**
     * Stays -1 until the first scan completes; because it is static, it keeps the last scan's
     * value across activity instances.
     */
    static long othersSize = -1;
    PieChart pieChart;
    /**
     * Takes a slice index in msg.what from the tab strip and highlights that slice with its
     * percentage; the index must be 0 to 5, or the percentages lookup throws.
     */
    private Handler percentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pieChart.highlightValue(msg.what, 0);
            pieChart.setCenterText(percentages[msg.what] + " %");
        }
    };

    /**
     * Each entry's value is the category's share of usedBytes in percent. Its x index, 0 to 5,
     * ties it to the label and colour added at the same position, so all three lists must keep the
     * same order.
     */
    private void populateChart(long imagesSize, long videoSize, long musicSize, long documentSize, long apkSize, long otherSize, long usedBytes) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        entries.add(new Entry((float) imagesSize / usedBytes * 100, 0));
        entries.add(new Entry((float) videoSize / usedBytes * 100, 1));
        entries.add(new Entry((float) musicSize / usedBytes * 100, 2));
        entries.add(new Entry((float) documentSize / usedBytes * 100, 3));
        entries.add(new Entry((float) apkSize / usedBytes * 100, 4));
        entries.add(new Entry((float) otherSize / usedBytes * 100, 5));
        labels.add(getString(R.string.image_title));
        labels.add(getString(R.string.video_title));
        labels.add(getString(R.string.music_title));
        labels.add(getString(R.string.document_title));
        labels.add(getString(R.string.apk_title));
        labels.add(getString(R.string.another_title));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(20f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.toolbar_image));
        colors.add(getResources().getColor(R.color.toolbar_video));
        colors.add(getResources().getColor(R.color.toolbar_music));
        colors.add(getResources().getColor(R.color.toolbar_document));
        colors.add(getResources().getColor(R.color.toolbar_apk));
        colors.add(getResources().getColor(R.color.colorChartAnother));
        dataSet.setColors(colors);
        PieData data = new PieData(labels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // The selected entry's x index picks the floored figure from percentages rather than the
        // chart's float value, so the centre text matches what the tab handler shows.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                pieChart.setCenterText(percentages[e.getXIndex()] + "%");
            }

            @Override
            public void onNothingSelected() {
                pieChart.setCenterText("");
            }
        });
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_file_management);
        // Starting the scan before the chart is looked up below works because onPostExecute runs
        // on the main thread and cannot start until onCreate returns.
        new StorageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //CHART
        pieChart = (PieChart) findViewById(R.id.piechart);
        pieChart.setNoDataText(getString(R.string.scanning));
        pieChart.setExtraOffsets(1, 100, 50, 50);
        pieChart.setDragDecelerationFrictionCoef(0.15f);
        pieChart.setCenterTextSize(25f);
        pieChart.setCenterTextTypeface(AppUtils.getTypeface(this));
        pieChart.setDrawHoleEnabled(true);
        pieChart.setDrawSliceText(false);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(10f);
        legend.setYEntrySpace(5f);
        legend.setYOffset(5f);

    }

    class StorageTask extends AsyncTask<Void, Void, Void> {
        long usedBytes;

        @Override
        protected Void doInBackground(Void... voids) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = 0;
            long totalBytes = 0;

            // The long getters exist from API 18. Below that, the int results are widened before
            // multiplying: 4096-byte blocks times 8,000,000 blocks is about 32.8 billion, far past
            // the int limit.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSizeLong();
                totalBytes = stat.getBlockCountLong() * blockSize;
                bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
                bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
            usedBytes = totalBytes - bytesAvailable;
            categorySizes[0] = MediaUtils.getImagesTotalSize(FileManagement.this);
            categorySizes[1] = MediaUtils.getVideoTotalSize(FileManagement.this);
            categorySizes[2] = MediaUtils.getMusicTotalSize(FileManagement.this);
            categorySizes[3] = MediaUtils.getDocumentsTotalSize(FileManagement.this);
            categorySizes[4] = MediaUtils.getApkTotalSize(FileManagement.this);
            // Others is whatever used space the five queried categories do not account for; for
            // example, 10 GB used with 7 GB of media leaves 3 GB. It goes negative if the queried
            // sizes add up to more than usedBytes.
            categorySizes[5] = usedBytes - (categorySizes[0] + categorySizes[1] + categorySizes[2] + categorySizes[3] + categorySizes[4]);
            othersSize = categorySizes[5];
            for (int i = 0; i < 6; i++) {
                // Floors to one decimal: a share of 0.12345 gives 12.345, which times 10 is
                // 123.45, floors to 123 and ends as 12.3. If usedBytes is 0, the double division
                // yields NaN or Infinity instead of throwing.
                percentages[i] = (Math.floor((double) categorySizes[i] / usedBytes * 100 * 10) / 10);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            populateChart(categorySizes[0], categorySizes[1], categorySizes[2], categorySizes[3], categorySizes[4], categorySizes[5], usedBytes);
            // Inverts each data set's value-label flag, flipping whatever setting populateChart
            // left in place.
            for (DataSet set : pieChart.getData().getDataSets()) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }
            // The pager is built only here, once othersSize holds this scan's result.
            FilePagerAdapter adapter = new FilePagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabStrip.setViewPager(viewPager);
            pieChart.setCenterText(percentages[0] + "%");
            // The handler goes to the tab strip only after the chart has data, since it highlights
            // slices directly.
            tabStrip.setHandler(percentHandler);
            pieChart.highlightValue(0, 0);
            pieChart.setDescription("");
            pieChart.notifyDataSetChanged();
            // Keeps up to ten pages on each side alive, so off-screen pages keep their views and
            // broadcast receivers while the user swipes.
            viewPager.setOffscreenPageLimit(10);
        }
    }
}
