package com.telrivan.csr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telrivan.csr.vo.City;
import com.telrivan.csr.vo.Country;
import com.telrivan.csr.vo.Feature;
import com.telrivan.csr.vo.Notification;
import com.telrivan.csr.vo.PostRequirement;
import com.telrivan.csr.vo.States;

import java.sql.SQLException;

/**
 * ORMLite open helper that builds one table per class listed in getDataClasses.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getName();
    // name of the database file
    private static final String DATABASE_NAME = "telrivan.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    //Returns an array of all model classes to be registered with the database.

    public Class[] getDataClasses() {
        // Adding a model here is enough for it to be created on install and recreated on upgrade.
        Class[] classes = {States.class, City.class, Notification.class, Feature.class
                , PostRequirement.class, Country.class};
        return classes;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failed table is logged and skipped, so the remaining tables are still created.
        for (Class clazz : getDataClasses()) {
            try {
                TableUtils.createTable(connectionSource, clazz);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage() + "Could not create table for " + clazz.getSimpleName());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // onCreate runs inside this loop, so after each drop all tables get a create attempt; the
        // ones still present only log errors.
        for (Class clazz : getDataClasses()) {
            try {
                Log.i(TAG, "onUpgrade");
                // The true flag ignores errors when the table does not exist yet.
                TableUtils.dropTable(connectionSource, clazz, true);
                // after we drop the old databases, we create the new ones
                onCreate(db, connectionSource);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
                // Any drop failure aborts the upgrade instead of leaving a half-migrated schema
                // unnoticed.
                throw new RuntimeException(e);
            }
        }
    }
}
