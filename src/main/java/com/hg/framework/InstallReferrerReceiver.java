/*
 * Forwards each broadcast it receives to every enabled receiver that the package manager lists for
 * the action com.hg.framework.INSTALL_REFERRER. Each receiver is created from its class name and
 * gets the original intent.
 */
package com.hg.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent installReferrerReceiverIntent = new Intent();
        installReferrerReceiverIntent.setAction("com.hg.framework.INSTALL_REFERRER");

        PackageManager pm = context.getPackageManager();
        // Flag 0 adds no match options, and the query intent carries only an action, so receivers
        // are matched by that action alone.
        List<ResolveInfo> result = pm.queryBroadcastReceivers(installReferrerReceiverIntent, 0);

        for (ResolveInfo resolveInfo : result) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            try {
                if (activityInfo.enabled) {
                    // Each class needs a no-argument constructor and must be loadable by this
                    // app's class loader; any failure is logged and the loop moves on to the next
                    // receiver.
                    Class<?> broadcastClass = Class.forName(activityInfo.name);
                    BroadcastReceiver receiver = (BroadcastReceiver) broadcastClass.newInstance();
                    receiver.onReceive(context, intent);
                }
            } catch (Exception ex) {
                Log.e("InstallReferrerReceiver", "Failed to execute reciever: " + activityInfo.name + " " + ex.getMessage());
            }
        }
    }
}
