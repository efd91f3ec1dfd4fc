/*
 * Supplies a two-page pager in which page 0 holds the user application list and page 1 the system
 * application list, each titled from a string resource through the stored context.
 */
package com.fentetra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fentetra.cleaner.R;
import com.fentetra.fragment.PageSystemApplication;
import com.fentetra.fragment.PageUserApplication;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 fall through and return null, and getCount keeps the pager
        // within those two.
        switch (position) {
            case 0:
                fragment = new PageUserApplication();
                break;
            case 1:
                fragment = new PageSystemApplication();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Titles follow the same position order as getItem, so each tab label matches its page.
        switch (position) {
            case 0:
                title = context.getString(R.string.title_user_application);
                break;
            case 1:
                title = context.getString(R.string.title_system_application);
                break;
        }
        return title;
    }
}
