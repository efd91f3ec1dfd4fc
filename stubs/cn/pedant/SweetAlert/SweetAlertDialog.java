// Stand-in for the SweetAlert library's SweetAlertDialog: a plain Dialog showing a title, with a spinner for PROGRESS_TYPE.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleView;
    private final ProgressHelper progressHelper;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar bar = null;
        // Only PROGRESS_TYPE adds a view, so SUCCESS_TYPE shows just the title, unlike the
        // library, which draws a success icon.
        if (alertType == PROGRESS_TYPE) {
            bar = new ProgressBar(context);
            bar.setIndeterminate(true);
            layout.addView(bar);
        }
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(19);
        layout.addView(titleView);
        progressHelper = new ProgressHelper(bar);
        setContentView(layout);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public static class ProgressHelper {

        private final ProgressBar bar;

        ProgressHelper(ProgressBar bar) {
            this.bar = bar;
        }

        public void setBarColor(int color) {
            if (bar != null) {
                bar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
