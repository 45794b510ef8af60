/*
 * Signs in through the real LoginActivity against the test database. Each test starts from a fresh
 * test_alice with password s3cret, types into the two fields, taps Login and settles the login
 * query. It then reads the toast, the next started activity and the stored session. One test
 * covers the right password; the other covers a wrong password and an unknown username, neither of
 * which may leave a session.
 */
package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private int userId;

    @Before
    public void addUser() throws Exception {
        // clear removes only test_ users, so rows from earlier runs cannot leave a second
        // test_alice.
        TestDatabase.clear();
        userId = TestDatabase.addUser("test_alice", "s3cret");
    }

    private LoginActivity signIn(String username, String password) throws Exception {
        // A new activity is built for each call, so each sign-in's started activity and finishing
        // state belong to that attempt alone.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        TestDatabase.settle();
        return login;
    }

    @Test
    public void rightPasswordStoresSessionAndOpensDashboard() throws Exception {
        LoginActivity login = signIn("test_alice", "s3cret");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EngineerDashboardActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that finish() ran after the dashboard was started.
        assertTrue(login.isFinishing());
        // A new SessionManager over the application reads the same preferences file that the
        // activity wrote.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(userId, session.getUserId());
        assertEquals("test_alice", session.getUsername());
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsWhyAndStoresNothing() throws Exception {
        LoginActivity login = signIn("test_alice", "wrong");
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // test_bob is never added, and clear already removed any earlier one, so this takes the
        // unknown-username path.
        signIn("test_bob", "s3cret");
        assertEquals("Invalid username", ShadowToast.getTextOfLatestToast());
        // No user id may be stored after either failure.
        assertFalse(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
