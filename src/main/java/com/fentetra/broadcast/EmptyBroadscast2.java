/*
 * Declares a broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is
 * dropped.
 */
package com.fentetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyBroadscast2 extends BroadcastReceiver {
    public EmptyBroadscast2() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
