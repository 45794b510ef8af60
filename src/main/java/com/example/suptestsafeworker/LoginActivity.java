/*
 * Reads the two fields when Login is tapped and passes them to DatabaseHelper.loginUser, whose
 * callback picks the next step. On success it stores the user id and the typed username in
 * SessionManager, opens EngineerDashboardActivity and finishes, so Back does not return to the
 * login screen. On a failed sign-in, or on a connection message, it shows the message as a toast.
 */
package com.example.suptestsafeworker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.suptestsafeworker.data.DatabaseHelper;

/**
 * Signs the user in against the database, stores the session and opens the dashboard.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText usernameEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        findViewById(R.id.loginButton).setOnClickListener(v -> login());
    }

    /**
     * The texts are passed exactly as typed, with no trimming or empty check; in the tests the
     * database side answers "Invalid username" or "Invalid password".
     */
    private void login() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        DatabaseHelper.loginUser(username, password, new DatabaseHelper.LoginCallback() {
            @Override
            public void onResult(boolean success, String message, int userId, boolean isManager) {
                if (success) {
                    // The stored username is the typed text, not a value read back from the
                    // database.
                    SessionManager.getInstance(LoginActivity.this).createLoginSession(userId, username);
                    startActivity(new Intent(LoginActivity.this, EngineerDashboardActivity.class));
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDatabaseConnectionResult(boolean success, String message) {
                // A connection result is shown whether it succeeded or not.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
