/*
 * Starts the Download service when any broadcast reaches this receiver and no running service has
 * Download's class name.
 */
package edu.lannerel.concept;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestoreServiceReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isMyServiceRunning(context)) {
            context.startService(new Intent(context, Download.class));
        }
    }

    /**
     * Matches Download's class name against each service the system reports; Integer.MAX_VALUE
     * asks for every entry the system will return.
     */
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Download.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
