/*
 * Walks the app's screens one intent at a time. Each activity is built and set up with
 * Robolectric, its database tasks are settled and its view tree is printed. The looper is then
 * moved four seconds so timed navigation fires, and the next intent is the one that activity
 * started. The walk ends on a null intent, on an intent outside the app's package, or at the
 * dashboard.
 */
package com.example.suptestsafeworker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app here under Robolectric, its host, as a launcher would: the activity that the
 * manifest declares for MAIN and LAUNCHER, then each screen of the app that it opens, printing what
 * each shows. Given -Dusername and -Dpassword, it types them on the login screen and taps Login.
 * Run it with `mvn test -Dtest=AppLauncher` (see README); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only the app's own activities are built and printed.
        while (intent != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            TestDatabase.settle();
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Input is typed only on LoginActivity and only when -Dusername is set; without
            // -Dpassword the password field gets an empty string.
            if (activity instanceof LoginActivity && System.getProperty("username") != null) {
                ((EditText) activity.findViewById(R.id.usernameEditText)).setText(System.getProperty("username"));
                ((EditText) activity.findViewById(R.id.passwordEditText)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.loginButton).performClick();
                TestDatabase.settle();
            }
            // Four seconds of looper time lets a delayed navigation, such as the splash screen's,
            // start its next activity before that activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Only the latest toast is printed.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The walk stops at the dashboard, which starts a permission request activity on
            // create; without this check, that request would be followed as the next screen.
            intent = activity instanceof EngineerDashboardActivity ? null : shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Views without an id print as "null"; views with an id print its resource entry name, not
        // the number.
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        // EditText and Button extend TextView, so fields and buttons print their text too; an
        // image is printed only when it has an id.
        if (view instanceof TextView) {
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && id != null) {
            System.out.println(id + ": (image)");
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in layout order, so the output follows the view
            // tree from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
