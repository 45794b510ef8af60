/*
 * Each getInstance call builds a new wrapper over the same application-wide preferences file, so
 * all instances share one state and can be created from any Context.
 */
package com.example.suptestsafeworker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the signed-in user in SharedPreferences, so the session outlives the app's process.
 */
public class SessionManager {

    private static final String PREFS_NAME = "session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";

    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        // Uses the application context, so a kept wrapper does not hold an Activity or Service
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public void createLoginSession(int userId, String username) {
        // apply writes to disk in the background, but reads in this process see the new values at
        // once.
        preferences.edit().putInt(KEY_USER_ID, userId).putString(KEY_USERNAME, username).apply();
    }

    public boolean isLoggedIn() {
        // A session counts as present once any user id is stored, whatever its value.
        return preferences.contains(KEY_USER_ID);
    }

    public int getUserId() {
        // Returns -1 when no id is stored.
        return preferences.getInt(KEY_USER_ID, -1);
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }
}
