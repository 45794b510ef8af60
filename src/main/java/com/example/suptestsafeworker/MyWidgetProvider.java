package com.example.suptestsafeworker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.suptestsafeworker.data.DatabaseHelper;

/**
 * Home-screen widget whose button runs the same check-in as the dashboard for the user held in
 * SessionManager.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_CHECK_IN_UPDATE = "com.example.suptestsafeworker.CHECK_IN_ACTION";
    private static final String TAG = "MyWidgetProvider";
    private static final String CHECK_IN_BUTTON_CLICKED = "CHECK_IN_BUTTON_CLICKED";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update each widget instance
        Log.d(TAG, "onUpdate: Widget update triggered");

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            Intent widgetIntent = new Intent(context, MyWidgetProvider.class);
            // The explicit component plus this action means only this provider receives the click.
            widgetIntent.setAction(CHECK_IN_BUTTON_CLICKED);
            // Every widget id gets request code 0 and an identical intent, so all instances share
            // one PendingIntent. FLAG_IMMUTABLE states mutability, which API 31+ requires.
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent instead of adding another.
            PendingIntent checkInPendingIntent = PendingIntent.getBroadcast(context, 0, widgetIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.checkInButton1, checkInPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget broadcasts such as updates to onUpdate. The custom
        // click action is handled by the check below.
        super.onReceive(context, intent);

        // Handle the broadcast intent when button in widget is clicked
        if (intent.getAction() != null && intent.getAction().equals(CHECK_IN_BUTTON_CLICKED)) {
            Log.d(TAG, "onReceive: Check-in button clicked on widget");
            Toast.makeText(context, "Widget Check-In triggered!", Toast.LENGTH_SHORT).show();  // Show a toast if receives a broadcast

            // Check-in logic
            performCheckIn(context);

            // Update the widget after check-in
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The new views replace the old ones whole, so they carry the button's click intent too.
            views.setOnClickPendingIntent(R.id.checkInButton1, PendingIntent.getBroadcast(context, 0,
                    new Intent(context, MyWidgetProvider.class).setAction(CHECK_IN_BUTTON_CLICKED),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(thisWidget, views); // Update widget UI after check-in
        }
    }

    // This is where you handle the check-in logic.
    private void performCheckIn(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        int userId = sessionManager.getUserId();

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        // Perform the check-in logic and execute UI actions on the main thread
        databaseHelper.checkIn(userId, new DatabaseHelper.CheckInCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // Switch to the main thread for UI updates
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Toasts and service starts run on the main looper because this callback's thread
                // is not fixed.
                mainHandler.post(() -> {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    if (success) {
                        // Clear active notifications, stop and restart the alert service
                        clearActiveNotifications(context);
                        // This follows the same order as the dashboard: clear notifications, then
                        // stop and restart AlertService so it begins over from this check-in.
                        stopAlertService(context);  // Stops the current service
                        startAlertService(context); // Restarts the service
                        // Reset the check-in message after a success
                        resetCheckInMessage(context);
                    }
                });
            }
        });
    }

    private void resetCheckInMessage(Context context) {
        // Show an empty toast after 3 seconds in place of the check-in message
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }, 3000);  // Delay for 3 seconds before resetting the message
    }

    private void clearActiveNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();  // Clears all active notifications
    }

    private void startAlertService(Context context) {
        Intent serviceIntent = new Intent(context, AlertService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * stopService matches by component, so a new intent stops the instance started elsewhere.
     */
    private void stopAlertService(Context context) {
        Intent serviceIntent = new Intent(context, AlertService.class);
        context.stopService(serviceIntent);
    }
}
