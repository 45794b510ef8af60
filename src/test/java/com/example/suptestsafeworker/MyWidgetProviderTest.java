package com.example.suptestsafeworker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

    @Test
    public void widgetButtonChecksTheSignedInUserIn() throws Exception {
        int userId = TestDatabase.signedInUser();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);

        widgets.getViewFor(widgetId).findViewById(R.id.checkInButton1).performClick();
        TestDatabase.settle();

        assertEquals("1", TestDatabase.query("SELECT COUNT(*) FROM checkins WHERE user_id = ?", userId));
        assertEquals("Check-in successful", ShadowToast.getTextOfLatestToast());
        assertEquals(AlertService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
