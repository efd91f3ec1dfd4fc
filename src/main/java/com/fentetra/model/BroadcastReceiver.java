package com.fentetra.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The app's receivers' base: logs each broadcast before the subclass handles it.
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "received " + intent.getAction());
    }
}
