/*
 * Builds and posts one notification each time the broadcast arrives. On Android O and later it
 * first registers the reminder channel. It then wraps an intent for the home screen in a
 * PendingIntent and shows the extra text with the app name as title.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by the daily reminder alarm that MyApplication schedules: shows the "message" extra as a
 * notification under "notification_id", whose tap opens the home screen.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0. The same id serves as the PendingIntent request code and
        // the notify id, so a repeat with the same id replaces the earlier notification.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminderChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            // Registering an existing channel id again does not add a second channel, so this can
            // run on every broadcast.
            notificationManager.createNotificationChannel(channel);
        }

        Intent homeIntent = new Intent(context, SololearnHomeActivity.class);
        // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
        // reuses a home screen already in the task by clearing what sits above it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_tab_quiz)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(notificationId, builder.build());
    }
}
