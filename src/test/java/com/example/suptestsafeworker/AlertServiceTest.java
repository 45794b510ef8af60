/*
 * Runs AlertService under Robolectric against the test database. Each test stores a signed-in
 * test_alice, starts the service with create and startCommand, and settles so the first check's
 * query and callback have finished before asserting. The repeat test moves the main looper's clock
 * to drive the one-minute loop and checks that destroy stops it. The last test unregisters the
 * JDBC driver so that the check reports an error.
 */
package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.sql.Driver;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

    private int userId;

    @Before
    public void signIn() throws Exception {
        userId = TestDatabase.signedInUser();
    }

    /**
     * Collects the text of every notification currently shown, the ongoing one included; a
     * notification with no text would appear as "null".
     */
    private static List<String> notificationTexts() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
    }

    private static ServiceController<AlertService> start() throws Exception {
        // The first check is only posted to the paused main looper; settle idles the looper so the
        // check runs, then waits for its query and its callback.
        ServiceController<AlertService> service = Robolectric.buildService(AlertService.class).create().startCommand(0, 1);
        TestDatabase.settle();
        return service;
    }

    @Test
    public void pendingAlertIsNotifiedInTheForeground() throws Exception {
        TestDatabase.addAlert(userId, "Gas leak reported at site B");
        AlertService service = start().get();

        assertEquals("Watching for alerts", String.valueOf(shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT)));
        // After one check both notifications are shown: the ongoing one still has the watching
        // text, and the alert has the message.
        assertEquals(List.of("Watching for alerts", "Gas leak reported at site B"), notificationTexts());
    }

    @Test
    public void checkedAlertIsNotNotifiedAndChecksRepeatUntilStopped() throws Exception {
        TestDatabase.addAlert(userId, "Old alert");
        // The alert is marked checked before the start, so the first check sees status "checked"
        // and posts no alert.
        TestDatabase.update("UPDATE alerts SET status = 'checked' WHERE user_id = ?", userId);
        ServiceController<AlertService> service = start();
        assertEquals(List.of("Watching for alerts"), notificationTexts());

        TestDatabase.update("UPDATE alerts SET status = 'pending' WHERE user_id = ?", userId);
        // One minute equals CHECK_INTERVAL_MS, so exactly one more check runs and finds the alert
        // pending again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestDatabase.settle();
        assertEquals(List.of("Watching for alerts", "Old alert"), notificationTexts());

        service.destroy();
        // Clearing first means that any notification shown during the next two minutes could only
        // come from a check that still ran.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestDatabase.settle();
        assertEquals(List.of(), notificationTexts());
    }

    @Test
    public void unreachableDatabaseShowsInTheOngoingNotification() throws Exception {
        // With no driver for its URL, DatabaseHelper can't reach the database.
        Driver driver = DriverManager.getDriver("jdbc:mysql://db.example/safeworker");
        // The driver stays removed only through start and its settle; finally restores it so later
        // tests in this JVM can connect.
        DriverManager.deregisterDriver(driver);
        try {
            start();
        } finally {
            DriverManager.registerDriver(driver);
        }
        // Only the ongoing notification is shown, with the error message in place of the watching
        // text; an error status posts no alert.
        assertEquals(List.of("Database error: No suitable driver found for jdbc:mysql://db.example/safeworker"),
                notificationTexts());
    }
}
