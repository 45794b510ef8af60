/*
 * Drives EngineerDashboardActivity with synthetic touch events, after signing in test_alice and
 * settling the dashboard's startup database tasks. The check-in test shows that only a completed
 * tap stores a check-in; after it the dashboard marks alerts checked, shows a toast, displays the
 * stored time and starts AlertService. The SOS test moves the main looper's clock. It shows that a
 * call starts only with CALL_PHONE granted and a full three-second hold. Without the permission,
 * the hold asks for it instead.
 */
package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the dashboard's System.currentTimeMillis() follows the looper's clock like its handler.
@Config(instrumentedPackages = "com.example.suptestsafeworker")
public class EngineerDashboardActivityTest {

    private int userId;
    private EngineerDashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        userId = TestDatabase.signedInUser();
        dashboard = Robolectric.buildActivity(EngineerDashboardActivity.class).setup().get();
        TestDatabase.settle();
    }

    private static void touch(View view, int action) {
        // Each event is a single pointer at (0, 0) with no meta state, timed by uptimeMillis,
        // which follows the paused looper's clock.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    private static void hold(Duration duration) {
        // Moving the paused main looper's clock forward runs every delayed message that falls due,
        // such as a hold timer.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void checkInOnReleaseStoresItMarksAlertsAndShowsTheTime() throws Exception {
        TextView lastCheckIn = dashboard.findViewById(R.id.lastCheckInTextView);
        assertEquals("User ID: " + userId + " | Username: test_alice",
                ((TextView) dashboard.findViewById(R.id.userInfoTextView)).getText().toString());
        // The new user has no check-ins yet, so the label reads "Never".
        assertEquals("Never", lastCheckIn.getText().toString());
        TestDatabase.addAlert(userId, "Call the office");
        View checkIn = dashboard.findViewById(R.id.checkInButton);

        touch(checkIn, MotionEvent.ACTION_DOWN);
        // A cancel ends the press without a click, so no check-in row may be stored.
        touch(checkIn, MotionEvent.ACTION_CANCEL);
        TestDatabase.settle();
        assertEquals("0", TestDatabase.query("SELECT COUNT(*) FROM checkins WHERE user_id = ?", userId));

        // Dropping the services started so far means the service read at the end must have been
        // started by this check-in.
        shadowOf(dashboard).clearStartedServices();
        touch(checkIn, MotionEvent.ACTION_DOWN);
        touch(checkIn, MotionEvent.ACTION_UP);
        TestDatabase.settle();
        assertEquals("1", TestDatabase.query("SELECT COUNT(*) FROM checkins WHERE user_id = ?", userId));
        assertEquals("checked", TestDatabase.query("SELECT status FROM alerts WHERE user_id = ?", userId));
        assertEquals("Check-in successful", ShadowToast.getTextOfLatestToast());
        // The label must equal the stored time, as the query returns it, followed by ".0".
        assertEquals(TestDatabase.query("SELECT MAX(checkin_time) FROM checkins WHERE user_id = ?", userId) + ".0",
                lastCheckIn.getText().toString());
        assertEquals(AlertService.class.getName(), shadowOf(dashboard).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sosCallsAfterAThreeSecondHoldWithCallPermissionOnly() {
        View sos = dashboard.findViewById(R.id.sosButton);
        // The user dismisses the permission dialog that onCreate opened.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        touch(sos, MotionEvent.ACTION_DOWN);
        hold(Duration.ofSeconds(3));
        touch(sos, MotionEvent.ACTION_UP);
        // Without CALL_PHONE, a three-second hold opens a permission request with request code 1,
        // and no call intent follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        touch(sos, MotionEvent.ACTION_DOWN);
        // The button is released after 2.9 seconds, and three more seconds then pass with no call,
        // so releasing the button must cancel the hold timer.
        hold(Duration.ofMillis(2900));
        touch(sos, MotionEvent.ACTION_UP);
        hold(Duration.ofSeconds(3));
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        touch(sos, MotionEvent.ACTION_DOWN);
        // With the permission granted, the call starts as soon as three seconds have passed, while
        // the button is still held and before ACTION_UP.
        hold(Duration.ofSeconds(3));
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only the tel scheme is checked, not the number.
        assertEquals("tel", call.getData().getScheme());
        touch(sos, MotionEvent.ACTION_UP);
    }
}
