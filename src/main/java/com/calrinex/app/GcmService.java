/*
 * Handles the messaging intents passed on by GcmBroadcastReceiver on IntentService's worker thread
 * and turns each "gcm" message that carries a "message" extra into a notification. onCreate
 * registers the "default" channel that sendNotification posts to. Every notification uses the same
 * id, so a new message replaces the previous one. onHandleIntent ends by releasing the receiver's
 * wake lock.
 */
package com.calrinex.app;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.calrinex.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmService extends IntentService {

    public static final String CHANNEL_DEFAULT = "default";
    public static final int NOTIFICATION_ID = 1;

    public GcmService() {
        super("GcmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Any error while creating the channel is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_DEFAULT, CHANNEL_DEFAULT,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            channel.enableVibration(false);
            channel.enableLights(false);
            try {
                notificationManager.createNotificationChannel(channel);
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
        String messageType = googleCloudMessaging.getMessageType(intent);

        // Only non-empty extras of type "gcm" with a non-null message raise a notification; other
        // intents are consumed silently.
        if (!extras.isEmpty()) {

            if ("gcm".equals(messageType)) {
                String message = extras.getString("message");

                if (message != null) {
                    sendNotification(message);
                }
            }

        }

        // Must run on every path so the wake lock taken by startWakefulService is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        final NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // BigTextStyle shows the full message when the notification is expanded, and auto-cancel
        // removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_gcm_small)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setChannelId(CHANNEL_DEFAULT);

        builder.setContentIntent(pendingIntent);

        // The fixed id makes each message replace the one already shown instead of stacking.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
