/*
 * Sends the given text in the extra "debugInfo" as a broadcast under the debug action, for any
 * receiver registered for that action.
 */
package com.syvebex.iperceptionssdk;

import android.content.Context;
import android.content.Intent;

/**
 * Send Broadcast for debugging activity
 */

class DebugBroadCast {
    public static void sendBroadCast(Context context, String debugInfo) {
        Intent intent = new Intent();
        intent.putExtra("debugInfo", debugInfo);
        intent.setAction(Config.DEBUG_BROADCAST_ACTION_NAME);
        context.sendBroadcast(intent);
    }
}
