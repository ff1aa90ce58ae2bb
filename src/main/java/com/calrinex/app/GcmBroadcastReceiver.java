/*
 * Forwards every broadcast it receives to GcmService by setting the intent's component to that
 * service in this package and starting it with startWakefulService. That call holds a wake lock
 * until the service calls completeWakefulIntent. The result code is then set to OK.
 */
package com.calrinex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

}
