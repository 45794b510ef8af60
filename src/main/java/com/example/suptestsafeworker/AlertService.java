/*
 * Runs a self-repeating check on the main looper while the service is in the foreground.
 * onStartCommand promotes the service with the ongoing notification and posts checkAlert.
 * checkAlert reads the session's user id, asks DatabaseHelper for the latest alert and reposts
 * itself one interval later. The database answer arrives in a callback that refreshes the alert
 * notification and the ongoing notification. onDestroy removes the queued run, so checks happen
 * only between a start and a destroy.
 */
package com.example.suptestsafeworker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.example.suptestsafeworker.data.DatabaseHelper;

/**
 * Foreground service that checks the signed-in user's latest alert at once and then every
 * CHECK_INTERVAL_MS, and posts a notification with its message while it is pending. A failed check
 * shows in the ongoing notification. Stopping the service ends the checks; a new start begins over.
 */
public class AlertService extends Service {

    private static final String CHANNEL_ID = "alerts";
    /**
     * Separate ids keep the ongoing and alert notifications apart, so refreshing one never
     * replaces the other; each new pending alert replaces the previous alert notification under id
     * 2.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final int ALERT_NOTIFICATION_ID = 2;
    /**
     * The interval is counted from the moment a check issues its query, not from when the answer
     * is handled.
     */
    private static final long CHECK_INTERVAL_MS = 60_000;
    private static final String WATCHING = "Watching for alerts";

    /**
     * Bound to the main looper, so every check starts on the UI thread, and the same handler both
     * schedules and cancels checkAlert.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkAlert = new Runnable() {
        @Override
        public void run() {
            // Read on every run, so a changed sign-in takes effect at the next check; with no
            // stored session this is -1.
            int userId = SessionManager.getInstance(AlertService.this).getUserId();
            DatabaseHelper.getInstance(AlertService.this).getLatestAlert(userId, (message, status) -> {
                NotificationManager notifications = getSystemService(NotificationManager.class);
                // Only status "pending" posts an alert; any other status, such as "checked",
                // leaves an earlier alert notification as it is.
                if ("pending".equals(status)) {
                    notifications.notify(ALERT_NOTIFICATION_ID, buildNotification("Safety alert", message));
                }
                // The ongoing notification shows a failed check until a check succeeds again.
                notifications.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(getString(R.string.app_name),
                        "error".equals(status) ? message : WATCHING));
            });
            // The repost does not depend on the callback's status, so an "error" answer does not
            // end the loop; only removeCallbacks does.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs on every start command, before any check, so the service is
        // promoted promptly each time it is started.
        startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(getString(R.string.app_name), WATCHING));
        // Removing any queued run before posting keeps a single check chain when the service is
        // started again; without it, each start would add another chain.
        handler.removeCallbacks(checkAlert);
        handler.post(checkAlert);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkAlert);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every notification goes on the one high-importance channel, and PRIORITY_HIGH covers
     * versions that have no channels.
     */
    private android.app.Notification buildNotification(String title, String text) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }
}
