package com.syvebex.iperceptionssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Broadcast Receiver which is used to receive broadcast message from system notification manager.
 * The broadcast message is sent when the user clicks on the system notification, simple open the
 * surveyUrl in a browser window.
 */

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing projectId defaults to 0, which skips recording the open-survey date.
        int projectId = intent.getIntExtra("projectId", 0);
        if (projectId > 0) {
            Config config = new Config(context);
            config.setPreferenceOpenSurveyDate(projectId, false);
        }
        String url = intent.getStringExtra("url");
        // Opens the survey URL in a new task, which is required because the application context is
        // not an activity, then removes the floating button.
        if (!url.isEmpty()) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(notificationIntent);
            syveBexSDK.removeFloatingButton();
        }
    }
}
