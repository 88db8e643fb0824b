package com.obrovex.protac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local pushes the account SDK schedules, at their time.
 */
public class LocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras is null when the intent carries none, and it is passed on as it is.
        GcmIntentService.onLocalPush(context, intent.getExtras());
    }
}
