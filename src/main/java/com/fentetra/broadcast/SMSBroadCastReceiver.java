/*
 * Android broadcast receiver that accepts the intents delivered to it and does no work on them.
 */
package com.fentetra.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSBroadCastReceiver extends BroadcastReceiver {


    public SMSBroadCastReceiver() {
    }

    /**
     * The body is empty, so the context and the intent are never read.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
    }




}
