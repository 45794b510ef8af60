/*
 * Gives tests direct JDBC access to the database that DatabaseHelper queries, so they can seed
 * users and alerts, change rows and read values back. settle waits for the app's background work.
 * Every helper opens and closes its own connection. Tests call clear or signedInUser first, so
 * only test_ rows are in play, and call settle after any action that starts a database task,
 * before asserting.
 */
package com.example.suptestsafeworker;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: sets the safeworker tables up over JDBC, at the URL that DatabaseHelper uses, and
 * waits for DatabaseHelper's AsyncTasks and the callbacks that they post.
 */
final class TestDatabase {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestDatabase() {}

    /**
     * Each call opens a new connection, and every caller here closes it with try-with-resources.
     */
    static Connection connect() throws Exception {
        // Each Robolectric sandbox loads its own copy of the driver; initialising it here registers
        // this sandbox's copy with DriverManager for DatabaseHelper as well.
        Class.forName("com.mysql.cj.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://db.example/safeworker", "DB_USER_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER");
    }

    /** Deletes the tests' own users, named test_..., and their rows; a person's data stays. */
    static void clear() throws Exception {
        // The backslash escapes LIKE's _ wildcard, so only names that start with the literal
        // "test_" match; without it, "tester" would match too.
        String testUsers = " WHERE user_id IN (SELECT id FROM users WHERE username LIKE 'test\\_%')";
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            // Child rows are deleted first, while their users still exist for the subquery to find
            // them.
            stmt.executeUpdate("DELETE FROM checkins" + testUsers);
            stmt.executeUpdate("DELETE FROM alerts" + testUsers);
            stmt.executeUpdate("DELETE FROM users WHERE username LIKE 'test\\_%'");
        }
    }

    /** Adds a user whose password_hash is MariaDB's SHA2 of the password, as README's SQL does. */
    static int addUser(String username, String password) throws Exception {
        try (Connection conn = connect();
             PreparedStatement stmt = conn.prepareStatement(
                     "INSERT INTO users (username, password_hash) VALUES (?, SHA2(?, 256))", Statement.RETURN_GENERATED_KEYS)) {
            stmt.setString(1, username);
            stmt.setString(2, password);
            stmt.executeUpdate();
            try (ResultSet keys = stmt.getGeneratedKeys()) {
                keys.next();
                // The generated key column holds the new user's id.
                return keys.getInt(1);
            }
        }
    }

    /** Adds test_alice and stores her session, as a sign-in does. */
    static int signedInUser() throws Exception {
        // clear runs first, so this user is the only test_ user when the test begins.
        clear();
        int userId = addUser("test_alice", "s3cret");
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).createLoginSession(userId, "test_alice");
        return userId;
    }

    static void addAlert(int userId, String message) throws Exception {
        // New alerts always start as "pending", the status that AlertService posts a notification
        // for.
        update("INSERT INTO alerts (user_id, message, status) VALUES (?, ?, 'pending')", userId, message);
    }

    static void update(String sql, Object... values) throws Exception {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // setObject lets the driver choose each value's SQL type from its Java type,
                // binding the values in order from parameter 1.
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }

    /** The first column of the first row of a query that takes the user's id. */
    static String query(String sql, int userId) throws Exception {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setInt(1, userId);
            try (ResultSet rs = stmt.executeQuery()) {
                // Returns null when there are no rows; numbers come back as text, so COUNT(*) of
                // one row gives "1".
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * AsyncTask runs its tasks one by one on SERIAL_EXECUTOR, so once a task queued behind them has
     * run, their results are posted to the main looper. Callbacks may start further tasks, hence
     * the rounds.
     */
    static void settle() throws InterruptedException {
        // Three rounds cover the action's own task plus two levels of tasks started by callbacks;
        // the final idle then delivers the last callback.
        for (int round = 0; round < 3; round++) {
            // Idling first runs callbacks already posted, which may queue more tasks ahead of the
            // marker below.
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // Twenty seconds allows for slow database round trips before the test fails.
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("database task did not finish");
            }
        }
        // The last idle delivers the results of the tasks that finished in the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
