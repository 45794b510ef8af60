/*
 * Shows that SplashActivity finishes within four seconds of the paused main looper's clock. It
 * then opens LoginActivity or EngineerDashboardActivity, depending on whether SessionManager holds
 * a user id.
 */
package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time runs the splash's delayed step, after which the activity
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void opensLoginWhenNoUserIsSignedIn() {
        Intent next = shadowOf(runSplash()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void opensDashboardWhenAUserIsSignedIn() {
        // Any stored id counts as signed in; this test adds no database row for user 7.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).createLoginSession(7, "test_alice");
        Intent next = shadowOf(runSplash()).getNextStartedActivity();
        assertEquals(EngineerDashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
