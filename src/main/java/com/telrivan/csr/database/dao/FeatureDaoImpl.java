/*
 * Stores and reads Feature rows through the shared DaoImpl. Listing returns the whole table, and
 * saving goes through the overridden createOrUpdate.
 */
package com.telrivan.csr.database.dao;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.vo.Feature;

import java.sql.SQLException;
import java.util.List;

public class FeatureDaoImpl extends DaoImpl<Feature, String> implements FeatureDao {

    public FeatureDaoImpl(ConnectionSource connectionSource,
                          Class<Feature> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FeatureDaoImpl(Class<Feature> dataClass) throws SQLException {
        super(dataClass);

    }
    public FeatureDaoImpl(ConnectionSource connectionSource,
                          DatabaseTableConfig<Feature> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }
    @Override
    public List<Feature> getFeatureList() throws SQLException {

        QueryBuilder<Feature, String> queryBuilder = queryBuilder();

        // Returns every feature row, unfiltered and unordered.
        return query(queryBuilder.prepare());


    }

    @Override
    public boolean saveFeature(Feature data) {
        boolean create = false;
        try {
            CreateOrUpdateStatus c = createOrUpdate(data);
            // Unlike DaoImpl.save, this returns false when an existing feature is updated; only a
            // fresh insert counts. An SQLException is logged here and also gives false.
            create = c.isCreated();

        } catch (java.sql.SQLException e) {
            Log.i("Feature", "data save error");
        }
        return create;

    }



}
