/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.ralmerex;

import android.app.Application;

public class AnalyticsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
