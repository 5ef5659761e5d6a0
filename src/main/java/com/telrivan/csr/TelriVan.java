/*
 * Application subclass that sets up process-wide services once at startup: Parse with its two
 * registered subclasses, the ORMLite database helper, the default Calligraphy font and a Google
 * Analytics tracker. It keeps itself in a static field so the nested DAO accessors can reach the
 * helper from anywhere. onTerminate releases the helper and clears that field. Most DAO accessors
 * throw IllegalStateException when the instance is not set; getDBHelper does no such check.
 */
package com.telrivan.csr;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.Parse;
import com.parse.ParseObject;
import com.telrivan.csr.database.DatabaseHelper;
import com.telrivan.csr.database.dao.Dao;
import com.telrivan.csr.vo.DonationRequest;
import com.telrivan.csr.vo.Donor;

import java.sql.SQLException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TelriVan extends Application {

    private static final String TAG = TelriVan.class.getName();
    private DatabaseHelper dbHelper;
    private static TelriVan appInstance;

    public static String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public static String GOOGLE_ANALYTICS_TRACKER_ID = "YOUR_GA_TRACKER_ID";

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Parse expects subclasses to be registered before initialize is called, which is why
        // these come first.
        ParseObject.registerSubclass(Donor.class);
        ParseObject.registerSubclass(DonationRequest.class);

        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);

        // Until this assignment runs, the DAO accessors that call assertInstance throw.
        appInstance = this;
        dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Initialize GA trackers
        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so hits are batched and dispatched every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(GOOGLE_ANALYTICS_TRACKER_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    public static TelriVan getAppInstance() {
        return appInstance;
    }

    public static Tracker getAnalyticsTracker() { return tracker; }

    @Override
    public void onTerminate() {
        // OpenHelperManager counts helper references, so this pairs with the getHelper call in
        // onCreate.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
        appInstance = null;
        super.onTerminate();
    }

    /**
     * Assertion method
     * @param methodName
     */
    private static final void assertInstance(String methodName)
    {
        if(appInstance == null)
            throw new IllegalStateException("BloodGroup singleton instance is not initialized in "+methodName);
    }

    /**
     * DatabaseHelper accessor methods
     *
     */
    public static final class DAO
    {
        /**
         * Unlike getHelper, this does not check that the application instance is set.
         */
        public static DatabaseHelper getDBHelper() {
            return TelriVan.getAppInstance().dbHelper;
        }

        public static final DatabaseHelper getHelper()
        {
            assertInstance("getHelper");

            return appInstance.dbHelper;
        }

        public static final <D extends Dao<T, ?>, T> D getDao(Class<T> classObj) throws SQLException
        {
            assertInstance("getDao");

            // Cast unchecked to the caller's DAO type; returns null once the helper has been
            // cleared.
            return (appInstance.dbHelper != null) ? (D) appInstance.dbHelper.getDao(classObj) : null;
        }

        public static final <T> T queryForId(Class<T> classObj, Object primaryKey)
        {
            T dbObj = null;

            // A null class or key returns null without touching the database.
            if(classObj != null && primaryKey != null)
            {
                assertInstance("queryForId");

                try {
                    Dao<T, Object> dao = (Dao<T, Object>) getDao(classObj);
                    dbObj = (dao != null) ? dao.queryForId(primaryKey) : null;
                }catch (Exception ex)
                {
                    // A lookup failure is logged and reported as a null result.
                    Log.e(TAG,ex.getMessage()+"Error in queryForId(%s,%s)"+classObj.getSimpleName() + primaryKey);
                }
            }

            return dbObj;

        }

        public static final <T> boolean save(T dbObj)
        {
            boolean isSaved = false;

            if(dbObj != null)
            {
                assertInstance("save");

                try
                {
                    Dao<T, Object> dao = (Dao<T, Object>) getDao(dbObj.getClass());
                    // A null DAO or any exception gives false; exceptions are logged and never
                    // rethrown.
                    isSaved = (dao != null) ? dao.save(dbObj) : false;
                }catch (Exception ex) {
                    Log.e(TAG,ex.getMessage()+"Error in save(%s,%s)"+dbObj);
                }
            }

            return isSaved;
        }
    }

}
