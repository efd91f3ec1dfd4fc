/*
 * Starts the FloatingButtonClean service whenever a broadcast arrives, using a plain startService
 * call. The incoming intent's action and extras are not read.
 */
package com.fentetra.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fentetra.service.FloatingButtonClean;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        Intent serviceIntent = new Intent(context, FloatingButtonClean.class);


        context.startService(serviceIntent);

    }


}
