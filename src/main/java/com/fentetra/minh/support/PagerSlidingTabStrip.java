/*
 * Builds a horizontal row of equal-width tabs from a ViewPager's adapter and draws a bar under the
 * tab of the current page. setViewPager needs a pager that already has its adapter: it registers a
 * page listener, then creates one tab per page, and tapping a tab sets the pager's item. The
 * listener stores currentPosition, scrolls the selected tab to the middle, redraws, and sends the
 * position to the handler when one is set. onDraw reads currentPosition to place the bar.
 */
package com.fentetra.minh.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//A row of tabs, one per page of a ViewPager, with a line under the selected one.
//A tap on a tab shows its page; each page selected is sent to the handler as the message's what.
public class PagerSlidingTabStrip extends HorizontalScrollView {

    //Adapters giving an icon for each page get icon tabs instead of title tabs
    public interface PageIconProvider {
        int getPageIcon(int position);
    }

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private Handler handler;
    private int currentPosition = 0;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to at least the strip's width, so the weighted tabs
        // share that width; setWillNotDraw(false) is needed because a ViewGroup otherwise skips
        // onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3 dp converted to pixels, for example 6 px at density 2; it is also the unit of the tab
        // padding below.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                View tab = tabsContainer.getChildAt(position);
                // Centers the tab: with a 1080 px strip and a 360 px tab at left 720, the target
                // is 720 - (1080 - 360) / 2 = 360.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                invalidate();
                if (handler != null) {
                    handler.sendEmptyMessage(position);
                }
            }
        });
        // Clears any earlier tabs, so calling this method again does not double them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof PageIconProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((PageIconProvider) adapter).getPageIcon(i));
                icon.setContentDescription(adapter.getPageTitle(i));
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            // A final copy of the loop index, which the anonymous listener can capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // With an indicator height of 6 px, this gives 24 px of padding left and right and 12
            // px top and bottom.
            tab.setPadding(indicatorHeight * 4, indicatorHeight * 2, indicatorHeight * 4, indicatorHeight * 2);
            // Width 0 with weight 1 splits the row equally among all tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, for example with an empty adapter, and
        // then no bar is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
