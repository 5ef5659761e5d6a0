/*
 * Drives ActivityFeature through Robolectric and checks three things. The first is its four-row
 * feature list. The second is where close and Back lead, depending on how the screen was launched
 * and whether the user registered. The third is the list's Thai text under a Thai default locale.
 * Preferences written in one step carry into the next open within a test, so the routing steps
 * depend on their order.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrivan.csr.utils.Utils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeatureScreenTest {

    @Test
    public void firstLaunchListsFeaturesAndCloseOpensTheMap() {
        ActivityController<ActivityFeature> controller = Robolectric.buildActivity(ActivityFeature.class).setup();
        ActivityFeature activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feature_list);
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Find donors by city", ((TextView) row.itemView.findViewById(R.id.feature_title)).getText().toString());

        activity.findViewById(R.id.close).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFinderActivity.class.getName(), next.getComponent().getClassName());
        // Closing on first launch also clears the FIRST_LAUNCH flag.
        assertFalse(Utils.getBooleanPreference("FIRST_LAUNCH"));
    }

    /**
     * Returns the class name of the activity the screen started, or null when it started none. It
     * consumes that started intent.
     */
    private static String nextScreen(ActivityFeature screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static ActivityFeature open(Intent intent) {
        return Robolectric.buildActivity(ActivityFeature.class, intent).setup().get();
    }

    @Test
    public void launchesAreRoutedByWhereTheyCameFrom() {
        // A view intent to the features link with no registration stored yet: close and Back both
        // lead to registration.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://donorapp.example/key-features"));
        ActivityFeature unregistered = open(link);
        unregistered.findViewById(R.id.close).performClick();
        assertEquals(ActivityRegistration.class.getName(), nextScreen(unregistered));
        ActivityFeature unregisteredBack = open(link);
        unregisteredBack.onBackPressed();
        assertEquals(ActivityRegistration.class.getName(), nextScreen(unregisteredBack));

        // Once registered, Back from the same link goes to the map and ends the feature screen.
        Utils.saveUserRegistrationStatus(true);
        ActivityFeature registered = open(link);
        registered.onBackPressed();
        assertEquals(MapFinderActivity.class.getName(), nextScreen(registered));
        assertTrue(registered.isFinishing());

        // With first launch already done, a main launch forwards to the splash screen at once,
        // without any click.
        Utils.saveBooleanPreference("FIRST_LAUNCH", false);
        ActivityFeature later = open(new Intent(Intent.ACTION_MAIN));
        assertEquals(SplashActivity.class.getName(), nextScreen(later));
        assertTrue(later.isFinishing());

        // When opened from the menu, both headings are hidden and close only finishes the screen
        // without starting another.
        ActivityFeature fromMenu = open(new Intent().putExtra("launch_from_menu", true));
        assertEquals(View.GONE, fromMenu.findViewById(R.id.feature_screen_title_1).getVisibility());
        assertEquals(View.GONE, fromMenu.findViewById(R.id.feature_screen_title_2).getVisibility());
        fromMenu.findViewById(R.id.close).performClick();
        assertNull(nextScreen(fromMenu));
        assertTrue(fromMenu.isFinishing());
    }

    @Test
    public void thaiLocaleListsTheThaiFeatures() {
        Locale before = Locale.getDefault();
        // The default locale is changed for this test only and restored in finally, so later tests
        // keep the original one.
        Locale.setDefault(new Locale("th"));
        try {
            ActivityFeature screen = open(new Intent(Intent.ACTION_MAIN));
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.feature_list);
            TextView title = (TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feature_title);
            assertEquals("ประกาศความต้องการเลือด", title.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }
}
