/*
 * Runs login, check-in recording, latest-alert lookup and last-check-in lookup against a MySQL
 * database over JDBC, each on an AsyncTask background thread. Each result goes back through a
 * caller-supplied callback from onPostExecute on the main thread. Every operation opens its own
 * connection with the shared URL and credentials and closes it through try-with-resources, so no
 * connection lives between calls. The background step packs its outcome into a small private
 * result holder, and onPostExecute unpacks it into the callback's arguments. Login is static,
 * while the other operations go through the single instance from getInstance.
 */
package com.example.suptestsafeworker.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.suptestsafeworker.PasswordHasher;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseHelper {
    private static final String DB_URL = "jdbc:mysql://db.example/safeworker";
    private static final String DB_USER = "DB_USER_PLACEHOLDER";
    private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    /**
     * Lazily created on the first getInstance call and then reused for the life of the process.
     */
    private static DatabaseHelper instance;
    private Context context;

    private DatabaseHelper(Context context) {
        // The application context is kept instead of the one passed in, so this long-lived object
        // does not hold a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads making the first call cannot both create an instance. Once
     * the instance exists, the context argument of later calls is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Looks up the row for the username and yields one of three outcomes: no row gives "Invalid
     * username", a row whose hash does not match gives "Invalid password", and a match gives
     * success with the row's id and manager flag. Every failure, including an SQLException,
     * carries userId 0 and isManager false.
     */
    public static void loginUser(final String username, final String password, final LoginCallback callback) {
        new AsyncTask<Void, Void, LoginResult>() {
            @Override
            protected LoginResult doInBackground(Void... voids) {
                try {
                    try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
                        String query = "SELECT id, password_hash, is_manager FROM users WHERE username = ?";
                        try (PreparedStatement stmt = conn.prepareStatement(query)) {
                            stmt.setString(1, username);
                            try (ResultSet rs = stmt.executeQuery()) {
                                if (rs.next()) {
                                    int userId = rs.getInt("id");
                                    String hashedPassword = rs.getString("password_hash");
                                    boolean isManager = rs.getBoolean("is_manager");

                                    // The plain password is never compared directly here;
                                    // PasswordHasher checks it against the stored hash.
                                    if (PasswordHasher.verifyPassword(password, hashedPassword)) {
                                        return new LoginResult(true, "Login successful", userId, isManager);
                                    } else {
                                        return new LoginResult(false, "Invalid password", 0, false);
                                    }
                                } else {
                                    return new LoginResult(false, "Invalid username", 0, false);
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    Log.e("DatabaseHelper", "Login error", e);
                    return new LoginResult(false, "Database error: " + e.getMessage(), 0, false);
                }
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                // Runs on the main thread once the background step returns, so the callback gets
                // exactly one outcome per call.
                callback.onResult(result.success, result.message, result.userId, result.isManager);
            }
        }.execute();
    }

    public void checkIn(final int userId, final CheckInCallback callback) {
        new AsyncTask<Void, Void, CheckInResult>() {
            @Override
            protected CheckInResult doInBackground(Void... voids) {
                try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
                    // Auto-commit is off so that the check-in insert and the alert update succeed
                    // or fail as one unit.
                    conn.setAutoCommit(false);

                    try {
                        // Insert check-in record
                        String checkInQuery = "INSERT INTO checkins (user_id, checkin_time) VALUES (?, NOW())";
                        try (PreparedStatement checkInStmt = conn.prepareStatement(checkInQuery)) {
                            checkInStmt.setInt(1, userId);
                            checkInStmt.executeUpdate();
                        }

                        // Update alert status
                        updateAlertStatus(userId, conn);

                        // Commit only after both statements have run, so a stored check-in always
                        // comes with its alerts marked checked.
                        conn.commit();
                        return new CheckInResult(true, "Check-in successful");

                    } catch (SQLException e) {
                        // Undoes the insert if the alert update failed. If the rollback itself
                        // throws, the outer catch reports it as a database error.
                        conn.rollback();
                        Log.e("DatabaseHelper", "Check-in error", e);
                        return new CheckInResult(false, "Check-in failed: " + e.getMessage());
                    }

                } catch (SQLException e) {
                    // Reached when the connection cannot be opened, or when setAutoCommit or
                    // rollback fails.
                    Log.e("DatabaseHelper", "Database connection error", e);
                    return new CheckInResult(false, "Database error: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(CheckInResult result) {
                callback.onResult(result.success, result.message);
            }
        }.execute();
    }

    /**
     * The callback gets one of three outcomes: the newest alert's message and status, (null, null)
     * when the user has no alert, or an error text with status "error".
     */
    public void getLatestAlert(final int userId, final AlertCallback callback) {
        new AsyncTask<Void, Void, AlertResult>() {
            @Override
            protected AlertResult doInBackground(Void... voids) {
                try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
                    // Newest first, with LIMIT 1, so only the most recently created alert is read.
                    String query = "SELECT message, status FROM alerts WHERE user_id = ? ORDER BY created_at DESC LIMIT 1";
                    try (PreparedStatement stmt = conn.prepareStatement(query)) {
                        stmt.setInt(1, userId);
                        try (ResultSet rs = stmt.executeQuery()) {
                            if (rs.next()) {
                                String alertMessage = rs.getString("message");
                                String status = rs.getString("status");
                                return new AlertResult(alertMessage, status);
                            }
                        }
                    }
                } catch (SQLException e) {
                    Log.e("DatabaseHelper", "Error checking for alerts", e);
                    // A failed check has status "error", apart from a user with no alert (null).
                    return new AlertResult("Database error: " + e.getMessage(), "error");
                }
                // Reached only when the query returned no row, which onPostExecute turns into a
                // callback with two nulls.
                return null;
            }

            @Override
            protected void onPostExecute(AlertResult result) {
                if (result != null) {
                    callback.onResult(result.message, result.status);
                } else {
                    callback.onResult(null, null);
                }
            }
        }.execute();
    }

    /**
     * Uses the caller's connection without closing it, so the update joins the check-in
     * transaction. Only 'pending' alerts become 'checked'. Zero matching rows is not an error, so
     * a user with no pending alert still checks in.
     */
    private void updateAlertStatus(int userId, Connection conn) throws SQLException {
        String query = "UPDATE alerts SET status = 'checked' WHERE user_id = ? AND status = 'pending'";
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setInt(1, userId);
            stmt.executeUpdate();
        }
    }

    /**
     * The single string result covers three cases: the latest check-in time as text, null when the
     * user has never checked in, or a text starting "Database error: ". Callers can tell them
     * apart only by content.
     */
    public void getLastCheckInTime(int userId, LastCheckInCallback callback) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
                        String query = "SELECT checkin_time FROM checkins WHERE user_id = ? ORDER BY checkin_time DESC LIMIT 1";
                        try (PreparedStatement stmt = conn.prepareStatement(query)) {
                            stmt.setInt(1, userId);
                            try (ResultSet rs = stmt.executeQuery()) {
                                if (rs.next()) {
                                    // Timestamp.toString gives the JDBC escape form, for example
                                    // 2024-05-01 08:30:00.0.
                                    return rs.getTimestamp("checkin_time").toString();
                                }
                            }
                        }
                    } catch (SQLException e) {
                        Log.e("DatabaseHelper", "Get last check-in time error", e);
                        return "Database error: " + e.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    callback.onResult(result);
                }
            }.execute();
        }

        /**
         * Receives the string described above, on the main thread.
         */
        public interface LastCheckInCallback {
            void onResult(String checkInTime);
        }



    // Result classes
    private static class LoginResult {
        /**
         * On any failure userId stays 0 and isManager stays false.
         */
        boolean success;
        String message;
        int userId;
        boolean isManager;

        LoginResult(boolean success, String message, int userId, boolean isManager) {
            this.success = success;
            this.message = message;
            this.userId = userId;
            this.isManager = isManager;
        }
    }

    private static class CheckInResult {
        boolean success;
        String message;

        CheckInResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Both fields are set from the alerts row, or hold the error text and "error" after an
     * SQLException.
     */
    private static class AlertResult {
        String message;
        String status;

        AlertResult(String message, String status) {
            this.message = message;
            this.status = status;
        }
    }

    // Callback interfaces
    public interface LoginCallback {
        /**
         * Called once per loginUser call, with the outcome built in the background step.
         */
        void onResult(boolean success, String message, int userId, boolean isManager);
        void onDatabaseConnectionResult(boolean success, String message);
    }

    public interface CheckInCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Receives the message and status of the newest alert, or nulls, or the error pair.
     */
    public interface AlertCallback {
        void onResult(String message, String status);
    }
}
