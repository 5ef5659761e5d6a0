/*
 * Checks MapFinderActivity's toolbar menu: which of the register and update-profile items is
 * visible according to the is_donor_registered preference, which screen each item starts and with
 * which extras, the share text, and the notification badge; it also checks AboutUsActivity's
 * title, text and home button. openFinder dismisses the search dialog shown at start, and select
 * calls onOptionsItemSelected directly, then reads the next started intent from the activity's
 * shadow.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.telrivan.csr.utils.BadgeDrawable;
import com.telrivan.csr.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static MapFinderActivity openFinder() {
        MapFinderActivity finder = Robolectric.buildActivity(MapFinderActivity.class).setup().get();
        Backend.idleUntil(() -> true);
        ShadowDialog.getLatestDialog().dismiss();
        return finder;
    }

    private static Menu menuOf(MapFinderActivity finder) {
        // The menu is read from the toolbar whose id is action_bar.
        return ((Toolbar) finder.findViewById(R.id.action_bar)).getMenu();
    }

    private static Intent select(MapFinderActivity finder, int itemId) {
        finder.onOptionsItemSelected(menuOf(finder).findItem(itemId));
        // Null when the selected item started no activity.
        return shadowOf(finder).getNextStartedActivity();
    }

    @Test
    public void showsUpdateProfileOrRegisterByTheRegistrationFlag() {
        Menu unregistered = menuOf(openFinder());
        assertTrue(unregistered.findItem(R.id.action_register_user).isVisible());
        assertFalse(unregistered.findItem(R.id.action_update_profile).isVisible());

        // A new activity is opened after saving the flag, so its menu is built with the flag set.
        Utils.saveBooleanPreference("is_donor_registered", true);
        Menu registered = menuOf(openFinder());
        assertFalse(registered.findItem(R.id.action_register_user).isVisible());
        assertTrue(registered.findItem(R.id.action_update_profile).isVisible());
    }

    @Test
    public void everyItemOpensItsScreen() {
        MapFinderActivity finder = openFinder();
        assertEquals(ActivityNotification.class.getName(), select(finder, R.id.action_notification).getComponent().getClassName());
        assertEquals(ActivityPostRequirementList.class.getName(), select(finder, R.id.action_post_notification).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), select(finder, R.id.action_settings).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), select(finder, R.id.action_about).getComponent().getClassName());
        Intent update = select(finder, R.id.action_update_profile);
        assertEquals(ActivityRegistration.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("update_donor_profile", false));
        // With a default of true, a false result means the register item sets update_donor_profile
        // to false explicitly.
        assertFalse(select(finder, R.id.action_register_user).getBooleanExtra("update_donor_profile", true));
        Intent features = select(finder, R.id.action_app_feature);
        assertEquals(ActivityFeature.class.getName(), features.getComponent().getClassName());
        assertTrue(features.getBooleanExtra("launch_from_menu", false));
    }

    @Test
    public void theShareItemOffersTheStoreLink() throws Exception {
        MapFinderActivity finder = openFinder();
        finder.onOptionsItemSelected(menuOf(finder).findItem(R.id.action_share));
        // ShareActionProvider keeps its share intent in the support library's non-public
        // ActivityChooserModel, keyed by history file name, so reflection fetches the model for
        // the default file and reads its intent.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, finder, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals("Install this app https://play.google.com/store/apps/details?id=com.telrivan.csr",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theNotificationIconCarriesABadgeCount() {
        MapFinderActivity finder = openFinder();
        LayerDrawable icon = (LayerDrawable) menuOf(finder).findItem(R.id.action_notification).getIcon();
        // setBadgeCount places a BadgeDrawable in the icon's ic_badge layer, whose count reads
        // back as the text "3".
        Utils.setBadgeCount(finder, icon, 3);
        assertEquals("3", ((BadgeDrawable) icon.findDrawableByLayerId(R.id.ic_badge)).getCount());
    }

    @Test
    public void theAboutScreenNamesTheApp() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.action_about), about.getSupportActionBar().getTitle());
        ArrayList<View> shown = new ArrayList<>();
        // Searches the whole window for views showing about_text and expects exactly one.
        about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // The home button in the action bar finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
