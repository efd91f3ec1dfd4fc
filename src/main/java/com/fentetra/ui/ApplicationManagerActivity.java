/*
 * Shows the application manager layout and fills its ViewPager from MainPagerAdapter, which gets
 * the support fragment manager and this activity; the pages themselves come from that adapter.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.fentetra.adapter.MainPagerAdapter;
import com.fentetra.cleaner.R;

/**
 * Application manager: a user apps tab and a system apps tab.
 */
public class ApplicationManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_manager);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
    }
}
