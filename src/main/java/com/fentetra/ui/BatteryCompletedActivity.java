/*
 * Shows the battery saver result screen, filling one text view with the count passed in the "save"
 * extra.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fentetra.cleaner.R;

/**
 * Shown when the battery saver's overlay ends: how many apps it stopped ("save").
 */
public class BatteryCompletedActivity extends AppCompatActivity {

    private TextView savedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_completed);
        setTitle(R.string.menu_battery_saver);

        savedText = (TextView) findViewById(R.id.tvSaved);
        // A missing extra gives 0, so the text then reports no apps.
        savedText.setText(getString(R.string.battery_saved_apps, getIntent().getIntExtra("save", 0)));
    }
}
