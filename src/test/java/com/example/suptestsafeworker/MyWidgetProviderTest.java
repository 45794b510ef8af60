/*
 * Checks that tapping the widget's check-in button stores a check-in for the signed-in user, shows
 * a toast and starts AlertService. It also checks that the button still works on views rebuilt
 * from the provider's latest update. The shadow makes provider-wide updates reach each widget id,
 * so the rebuilt views carry what the provider sent after the tap.
 */
package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWidgetProviderTest.ShadowWidgetService.class)
public class MyWidgetProviderTest {

    /** Keeps a provider-wide update as each of its widgets' views, as the system's widget service does. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its widget ids and applies the same views to each of them
            // through the id-based overload.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetButtonChecksTheSignedInUserInAlsoAfterTheHostRedrawsTheWidget() throws Exception {
        int userId = TestDatabase.signedInUser();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget inflates the layout for the provider's widget and gives the provider the
        // chance to set the button's click action before the tap.
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);

        widgets.getViewFor(widgetId).findViewById(R.id.checkInButton1).performClick();
        TestDatabase.settle();

        // signedInUser cleared this user's earlier rows, so a count of "1" means exactly one
        // check-in from the tap.
        assertEquals("1", TestDatabase.query("SELECT COUNT(*) FROM checkins WHERE user_id = ?", userId));
        assertEquals("Check-in successful", ShadowToast.getTextOfLatestToast());
        assertEquals(AlertService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The views sent after the tap are the ones that a host inflates again, as on rotation.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        // A second tap on the rebuilt view must add another row, showing that the click action
        // survives the rebuild.
        widgets.getViewFor(widgetId).findViewById(R.id.checkInButton1).performClick();
        TestDatabase.settle();
        assertEquals("2", TestDatabase.query("SELECT COUNT(*) FROM checkins WHERE user_id = ?", userId));
    }
}
