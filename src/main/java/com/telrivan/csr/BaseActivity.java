/*
 * Supplies the shared base for the app's screens: it wraps the base context with Calligraphy so
 * inflated views pick up the configured fonts, builds the common options menu, and turns menu
 * selections into launches of other activities. onCreateOptionsMenu reads the stored registration
 * flag each time the menu is built, so exactly one of the update-profile and register entries is
 * visible. onOptionsItemSelected starts the matching activity for most entries, adding a boolean
 * extra where the target is opened for a particular purpose. It then always returns the superclass
 * result.
 */
package com.telrivan.csr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import com.telrivan.csr.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A base activity which rest of the activities can extend. Provides the shared options menu and wraps the base
 * context with Calligraphy so that views throughout the app get proper font style/family configuration.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Provider behind the share menu item; it is fetched and given its intent only when that item
     * is selected, so it stays null until then.
     */
    private ShareActionProvider mShareActionProvider;
    private Intent mShareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initShareIntent();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before the superclass attaches the context, is what lets Calligraphy
        // intercept layout inflation for the views this activity later inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private void selectItem(int position) {}

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        MenuItem actionNotification = menu.findItem(R.id.action_notification);

        // The cast requires the notification item's icon to be a layer-list drawable; any other
        // drawable type throws ClassCastException here.
        LayerDrawable icon = (LayerDrawable) actionNotification.getIcon();

        // Show either "update profile" or "register" depending on whether the donor is registered
        boolean isUserRegisterd = Utils.getBooleanPreference("is_donor_registered");
        // Both items must exist in action_menu, because findItem returns null for a missing id and
        // setVisible would then throw.
        MenuItem updateProfileMenu = menu.findItem(R.id.action_update_profile);
        updateProfileMenu.setVisible(isUserRegisterd);

        MenuItem registerUserMenu = menu.findItem(R.id.action_register_user);
        // Inverse of the line above, so the pair toggles together: a registered donor sees only
        // update profile, an unregistered one sees only register.
        registerUserMenu.setVisible(!isUserRegisterd);

        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared by the plain launch cases; the share and app-feature cases build their own
        // intents instead.
        Intent i = null;
        switch (item.getItemId()) {

        case R.id.action_notification:
            i = new Intent().setClass(this, ActivityNotification.class);
            // NO_ANIMATION suppresses the window transition for these menu launches.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            break;

        case R.id.action_post_notification:
            i = new Intent().setClass(this, ActivityPostRequirementList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            break;

        case R.id.action_about:
            i = new Intent().setClass(this, AboutUsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            break;

        case R.id.action_settings:
            i = new Intent().setClass(this, SettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

            break;

        // Builds a plain-text message containing a store URL made from this app's package name and
        // hands it to the item's ShareActionProvider as its share intent.
        case R.id.action_share:
            mShareActionProvider =
                    (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            String playStoreLink = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            String yourShareText = "Install this app " + playStoreLink;

            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setText(yourShareText)
                    .getIntent();

            mShareActionProvider.setShareIntent(shareIntent);
            break;


        case R.id.action_update_profile:

            i = new Intent().setClass(this, ActivityRegistration.class);
            Bundle extraInfo = new Bundle();
            // The update and register entries open the same ActivityRegistration and differ only
            // in this extra: true here, false in the register case below.
            extraInfo.putBoolean("update_donor_profile", true);
            i.putExtras(extraInfo);

            startActivity(i);
            break;

        case R.id.action_register_user:
            i = new Intent().setClass(this, ActivityRegistration.class);
            Bundle extraRegisterInfo = new Bundle();
            extraRegisterInfo.putBoolean("update_donor_profile", false);
            i.putExtras(extraRegisterInfo);
            startActivity(i);
            break;

        case R.id.action_app_feature:
            Intent intent = new Intent(this, ActivityFeature.class);
            Bundle extradata = new Bundle();
            // Sets launch_from_menu to true in the extras passed to ActivityFeature on this
            // launch.
            extradata.putBoolean("launch_from_menu", true);
            intent.putExtras(extradata);
            startActivity(intent);
            break;

        default:
            break;
        }
        // Every case ends here, so handled items still report whatever AppCompatActivity returns
        // for them.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Prepares an ACTION_SEND plain-text intent with fixed text and keeps it in mShareIntent;
     * onCreate calls this once per creation.
     */
    private void initShareIntent() {
        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, "From me to you, this text is new.");
    }

}
