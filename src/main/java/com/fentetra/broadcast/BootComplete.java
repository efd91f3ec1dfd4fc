/*
 * Starts the FloatingButtonClean service on every broadcast it receives. The action is not
 * checked, so any broadcast routed here starts the service.
 */
package com.fentetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentetra.service.FloatingButtonClean;

public class BootComplete extends BroadcastReceiver {
    public BootComplete() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, FloatingButtonClean.class);


        context.startService(serviceIntent);

    }
}
