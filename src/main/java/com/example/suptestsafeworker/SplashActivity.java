/*
 * Shows the logo and a second image sliding up and fading in, then closes itself. It opens the
 * dashboard if SessionManager reports a login, or LoginActivity otherwise. Navigation uses two
 * chained delays on one main-thread handler, so the next screen opens about 4 seconds after
 * creation, and onDestroy drops whatever is still pending.
 */
package com.example.suptestsafeworker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Used twice in a row, once in onCreate and again inside proceedToNextScreen, giving 2000 +
     * 2000 = 4000 ms before navigation.
     */
    private static final int SPLASH_DURATION = 2000; // 2 seconds
    private View logoImageView, suptestImageView;
    /**
     * Holds both delayed steps, so clearing it in onDestroy cancels navigation at either stage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Initialize views
        logoImageView = findViewById(R.id.logoImageView);
        suptestImageView = findViewById(R.id.suptestImageView);

        // Start animations
        startAnimations();

        // Proceed to next screen after a delay
        handler.postDelayed(this::proceedToNextScreen, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early, with Back, drops the pending navigation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startAnimations() {
        // Set initial states for animations
        logoImageView.setAlpha(0f);
        // Starting hidden and 100 pixels low matches the animators' first values, so the views do
        // not flash at their final place before the first frame.
        logoImageView.setTranslationY(100f); // Slide from below
        suptestImageView.setAlpha(0f);
        suptestImageView.setTranslationY(100f); // Slide from below

        // Animate logo and text with smooth transitions
        ObjectAnimator logoSlideUp = ObjectAnimator.ofFloat(logoImageView, "translationY", 100, 0);
        ObjectAnimator logoFadeIn = ObjectAnimator.ofFloat(logoImageView, "alpha", 0, 1);

        ObjectAnimator suptestSlideUp = ObjectAnimator.ofFloat(suptestImageView, "translationY", 100, 0);
        ObjectAnimator suptestFadeIn = ObjectAnimator.ofFloat(suptestImageView, "alpha", 0, 1);

        // Set duration and interpolator for smooth transitions
        AnimatorSet animSet = new AnimatorSet();
        // All four animators share the 1000 ms duration and ease-in-out curve, so both views
        // finish rising and fading together, well before navigation.
        animSet.playTogether(logoSlideUp, logoFadeIn, suptestSlideUp, suptestFadeIn);
        animSet.setDuration(1000); // Animation duration
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

    private void proceedToNextScreen() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionManager sessionManager = SessionManager.getInstance(SplashActivity.this);
                // Login state is read when navigation runs, after both delays, not when the screen
                // is created.
                if (sessionManager.isLoggedIn()) {
                    Intent intent = new Intent(SplashActivity.this, EngineerDashboardActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        }, SPLASH_DURATION);
    }
}
