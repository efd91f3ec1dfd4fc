/*
 * Declares a broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is
 * dropped.
 */
package com.fentetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyBroadCast extends BroadcastReceiver {
    public EmptyBroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
