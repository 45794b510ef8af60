/*
 * Shows the signed-in user's identity and last check-in time, and lets them check in or raise an
 * SOS call. onCreate reads the session, asks for call and notification permissions, wires the two
 * buttons, loads the last check-in time and starts AlertService. DatabaseHelper reports a check-in
 * through a callback, and the result is moved onto the UI thread. On success it refreshes the time
 * label, cancels this app's notifications and restarts AlertService. Holding the SOS button pulses
 * the vibrator every 500 ms on sosHandler and places a call after 3 seconds unless the press ends
 * first.
 */
package com.example.suptestsafeworker;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.suptestsafeworker.data.DatabaseHelper;
import com.google.android.material.button.MaterialButton;

public class EngineerDashboardActivity extends AppCompatActivity {

    private TextView lastCheckInText, userInfoText;
    private MaterialButton checkInButton, sosButton;
    private DatabaseHelper databaseHelper;
    private static final int REQUEST_PERMISSIONS_CODE = 100; // Unique request code for permission request
    private static final String SOS_PHONE_NUMBER = "01000000000"; // SOS phone number
    /**
     * Shared by the SOS press timer and the vibration loop, so clearing all of its messages stops
     * both at once.
     */
    private Handler sosHandler = new Handler(Looper.getMainLooper()); // Main thread handler
    /**
     * Self-reposting vibration task; a new one replaces it on each SOS press, and stopSosVibration
     * removes it from sosHandler.
     */
    private Runnable sosVibrationRunnable;

    // Declare the Intent for the AlertService
    private Intent alertServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_dashboard);

        // Initialize UI components
        lastCheckInText = findViewById(R.id.lastCheckInTextView);
        userInfoText = findViewById(R.id.userInfoTextView);
        checkInButton = findViewById(R.id.checkInButton);
        sosButton = findViewById(R.id.sosButton); // Initialize SOS button

        // Setup user info
        SessionManager sessionManager = SessionManager.getInstance(this);
        // Session values are read once for the label; performCheckIn and updateLastCheckInTime
        // read the user id again from SessionManager each time they run.
        String username = sessionManager.getUsername();
        int userId = sessionManager.getUserId();
        userInfoText.setText("User ID: " + userId + " | Username: " + username);

        // Initialize DatabaseHelper
        databaseHelper = DatabaseHelper.getInstance(this);

        // Request necessary permissions
        requestNecessaryPermissions();

        // Setup button listeners
        setupButtonListeners();

        // Update last check-in time from database
        updateLastCheckInTime();

        // Start AlertService
        startAlertService();
    }

    /**
     * Request necessary permissions for notifications and phone calls.
     */
    private void requestNecessaryPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so it is
        // asked for only there; both permissions are requested together if either is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires both POST_NOTIFICATIONS and CALL_PHONE permissions
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: onCreate goes on to wire the buttons and start
                // AlertService without waiting, and the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.CALL_PHONE},
                        REQUEST_PERMISSIONS_CODE);
            }
        } else {
            // For Android 12 and below, we only need the CALL_PHONE permission
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the request made with REQUEST_PERMISSIONS_CODE are checked. permissions
        // and grantResults are parallel arrays, so index i pairs a name with its result. If the
        // dialog is interrupted, both arrays can be empty and no toast is shown.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Check if the permissions were granted
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(android.Manifest.permission.POST_NOTIFICATIONS) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Notification permission denied!", Toast.LENGTH_SHORT).show();
                } else if (permissions[i].equals(android.Manifest.permission.CALL_PHONE) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Call permission denied!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setupButtonListeners() {
        // Check-in Button
        checkInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN must return true for the later UP or CANCEL of the same gesture to
                // arrive here. Every event is consumed, so the button's own click handling never
                // runs.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateButton(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateButton(false);
                        // CANCEL means the gesture was taken away, for example by a scrolling
                        // parent, so the scale is restored without a check-in, as it is when the
                        // finger is lifted off the button.
                        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                                && event.getX() < v.getWidth() && event.getY() < v.getHeight()) {
                            // The lift must fall inside the view's own bounds. On a 200-pixel-wide
                            // button, x = 199.5 checks in but x = 200 or x = -1 does not, so
                            // sliding off the button before lifting skips the check-in.
                            performCheckIn();
                        }
                        return true;
                }
                return true;
            }
        });

        // SOS Button
        sosButton.setOnTouchListener(new View.OnTouchListener() {
            // Time of the current press's ACTION_DOWN; each new press overwrites it.
            private long sosPressStartTime;
            private boolean isVibrating = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sosPressStartTime = System.currentTimeMillis();
                        startSosVibration(vibrator);
                        Toast.makeText(EngineerDashboardActivity.this, "Press and hold for 3 seconds", Toast.LENGTH_SHORT).show();
                        // Handler to trigger the SOS call when long pressed for 3 seconds
                        sosHandler.postDelayed(() -> {
                            // The delayed task runs about 3000 ms after the press, so this check
                            // normally passes. A release before then removes the task entirely, so
                            // a 2.5-second hold never reaches it.
                            if (System.currentTimeMillis() - sosPressStartTime >= 3000) { // 3 seconds
                                initiateSosCall();
                            }
                        }, 3000); // 3 seconds delay
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A null token clears every callback on sosHandler, which removes both the
                        // pending call task and the next vibration pulse.
                        sosHandler.removeCallbacksAndMessages(null); // Stop the call action if the press is released early
                        stopSosVibration();
                        break;
                }
                return true;
            }

            private void startSosVibration(Vibrator vibrator) {
                sosVibrationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Each pulse lasts 500 ms and the next is posted 500 ms later, so
                            // pulses run back to back while the button is held.
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)); // 500ms
                        } else {
                            vibrator.vibrate(500); // 500ms vibration
                        }
                        // Repeat the vibration at a 500ms interval
                        sosHandler.postDelayed(this, 500);
                    }
                };
                // The first pulse runs on the next pass of the main looper rather than after a
                // delay.
                sosHandler.post(sosVibrationRunnable);
            }

            private void stopSosVibration() {
                // Removing the reposting task ends the loop, and cancel() also stops a pulse
                // already under way.
                sosHandler.removeCallbacks(sosVibrationRunnable); // Stop the vibration callback
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.cancel(); // Stop vibrating
                }
            }

            private void initiateSosCall() {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL dials at once without a confirmation screen, which is why it needs
                // CALL_PHONE.
                callIntent.setData(Uri.parse("tel:" + PhoneNumberUtils.formatNumber(SOS_PHONE_NUMBER)));
                // Check for permissions before initiating the call
                if (ActivityCompat.checkSelfPermission(EngineerDashboardActivity.this, android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request permission if not granted
                    ActivityCompat.requestPermissions(
                            EngineerDashboardActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    // Reached only with CALL_PHONE granted. Otherwise no call is placed and the
                    // permission is requested with code 1, which onRequestPermissionsResult does
                    // not match, so the user has to hold the button again after granting.
                    startActivity(callIntent);
                }
            }
        });

    }

    /**
     * Reads the user id at tap time and hands it to DatabaseHelper.checkIn; the outcome arrives
     * later through the callback.
     */
    private void performCheckIn() {
        int userId = SessionManager.getInstance(this).getUserId();

        // Use DatabaseHelper to perform the check-in
        databaseHelper.checkIn(userId, new DatabaseHelper.CheckInCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // The callback may arrive on another thread, so the toast and view changes are
                // moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EngineerDashboardActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (success) {
                            updateLastCheckInTime();
                            // cancelAll removes every notification this app has posted, not only
                            // alert ones.
                            clearActiveNotifications();

                            // Stop and restart the service to reset alerts
                            stopAlertService(); // Stop the current service
                            // Stopping first and then starting gives AlertService a fresh run;
                            // startAlertService also replaces alertServiceIntent with a new
                            // intent.
                            startAlertService(); // Start the service fresh again

                            // Reset the check-in message after 3 seconds
                            resetCheckInMessage();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a second toast with empty text 3000 ms after a successful check-in. It is posted on a
     * new main-thread handler, not sosHandler, so leaving the screen does not cancel it.
     */
    private void resetCheckInMessage() {
        // Reset the message after 3 seconds
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Show an empty toast in place of the success message
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }, 3000);
    }

    private void clearActiveNotifications() {
        // Clearing notifications here runs only after DatabaseHelper reports success.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll(); // Clears all active notifications
    }

    /**
     * Fetches the stored time through a callback and writes it to the label on the UI thread; a
     * null result shows "Never".
     */
    private void updateLastCheckInTime() {
        int userId = SessionManager.getInstance(this).getUserId();

        // Use the instance method of DatabaseHelper
        databaseHelper.getLastCheckInTime(userId, new DatabaseHelper.LastCheckInCallback() {
            @Override
            public void onResult(String lastCheckInTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lastCheckInTime != null) {
                            lastCheckInText.setText(lastCheckInTime);
                        } else {
                            lastCheckInText.setText("Never");
                        }
                    }
                });
            }
        });
    }

    private void animateButton(boolean isPressed) {
        // The scale is set at once, with no animation: 0.95 shrinks the button by 5% while
        // pressed, and 1.0 restores it.
        float scale = isPressed ? 0.95f : 1.0f;
        // Apply the scaling animation
        checkInButton.setScaleX(scale);
        checkInButton.setScaleY(scale);
    }

    private void startAlertService() {
        alertServiceIntent = new Intent(this, AlertService.class);
        // From Android 8.0 (O), startForegroundService is required to start a service that must
        // keep running. The service then has to call startForeground itself within the system's
        // time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(alertServiceIntent); // For Android 8.0 and above
        } else {
            startService(alertServiceIntent);
        }
    }

    private void stopAlertService() {
        // alertServiceIntent is null only before the first startAlertService. Since onCreate
        // starts the service, it is set by the time a check-in can succeed.
        if (alertServiceIntent != null) {
            stopService(alertServiceIntent);
        }
    }
}
