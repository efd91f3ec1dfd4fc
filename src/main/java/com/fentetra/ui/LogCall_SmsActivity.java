/*
 * Hosts a two-tab pager with a call log page and an SMS log page, built by an inner
 * FragmentPagerAdapter that creates both fragments up front. The intent extra "index" picks the
 * opening tab. Back returns RESULT_OK to the caller, while the action bar's up button just
 * finishes.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fentetra.cleaner.R;
import com.fentetra.fragment.LogCallFragment;
import com.fentetra.fragment.LogSmsFragment;

public class LogCall_SmsActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private int selectedIndex = -1;

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK so the caller can react when the user leaves with back; the up button
        // finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_log_call__sms);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip);

        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // An "index" of 1 opens the SMS tab, and a missing extra defaults to 0, the call tab; if
        // reading the intent throws, the pager stays on its first page.
        try {
            selectedIndex = getIntent().getIntExtra("index", 0);
            viewPager.setCurrentItem(selectedIndex);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true;
    }

    /**
     * Both fragments are created once in the constructor. FragmentPagerAdapter asks getItem for a
     * page only when the fragment manager does not already hold one for that position.
     */
    class RecordPagerAdapter extends FragmentPagerAdapter {

        LogCallFragment callFragment;
        LogSmsFragment smsFragment;

        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
            callFragment = new LogCallFragment();
            smsFragment = new LogSmsFragment();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            switch (position) {
                case 0:
                    result = callFragment;
                    break;
                case 1:
                    result = smsFragment;
                    break;
                // Positions outside 0 and 1 fall back to the call fragment, and their title is an
                // empty string.
                default:
                    result = callFragment;
                    break;
            }

            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result;
            switch (position) {
                case 0:
                    result = getString(R.string.call_record);
                    break;
                case 1:
                    result = getString(R.string.sms_record);
                    break;
                default:
                    result = "";
                    break;
            }

            return result;
        }

    }

    /**
     * Page count shared by every adapter instance; getItem and getPageTitle handle only positions
     * 0 and 1.
     */
    private static int pageCount = 2;
}
