/*
 * Manages the PostRequirement table of blood requests. Reads return the newest requests that carry
 * a message, for the donor country saved in preferences. Old rows are purged by a raw date
 * comparison, and the newest date is read with a raw max query. Saving uses the inherited
 * createOrUpdate and reports only inserts.
 */
package com.telrivan.csr.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.utils.Constants;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.PostRequirement;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PostRequirementDaoImpl extends DaoImpl<PostRequirement, String> implements PostRequirementDao {


    public PostRequirementDaoImpl(
            ConnectionSource connectionSource,
            Class<PostRequirement> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    public PostRequirementDaoImpl(Class<PostRequirement> dataClass) throws SQLException {
        super(dataClass);

    }

    public PostRequirementDaoImpl(ConnectionSource connectionSource,
                                  DatabaseTableConfig<PostRequirement> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }

    @Override
    public List<PostRequirement> getBloodRequests() throws SQLException {
        Log.d("POST", "getBloodRequests");
        QueryBuilder<PostRequirement, String> queryBuilder;
        queryBuilder = queryBuilder();
        // The country is read from the stored donor_country preference at call time, so results
        // follow any change to that preference.
        queryBuilder.where().ne("requesterMessage", "")
                .and().
                eq("requesterCountry", Utils.getStringPreferences("donor_country"));
        // Newest first, capped at Constants.MAX_DONATION_REQUEST_COUNT rows.
        queryBuilder.orderBy("requestDate", false);
        Long maxrow = new Long(Constants.MAX_DONATION_REQUEST_COUNT);
        queryBuilder.limit(maxrow);

        List<PostRequirement> list = query(queryBuilder.prepare());
        Log.d("POST", "getBloodRequests count " + list.size());
        return list;
    }

    @Override
    public void deleteStaleRequests() throws SQLException {

        //These post requirement older than 4 days should be deleted

        Date oldDate = new Date(new Date().getTime() - Constants.POST_REQUEST_TRASHHOLD_TIME);
        // The cutoff is the current time minus Constants.POST_REQUEST_TRASHHOLD_TIME milliseconds,
        // formatted in the default time zone; SQLite's Datetime turns that text into its
        // YYYY-MM-DD HH:MM:SS form before the comparison.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String latestDate = sdf.format(oldDate);

        String sql = "delete from postrequirement where requestDate <= Datetime('%s')";
        sql = String.format(sql, latestDate);
        // Deletes every row whose requestDate is at or before the cutoff.
        updateRaw(sql);

    }

    @Override
    public boolean saveDonationRequest(PostRequirement data) {
        boolean create = false;
        try {
            CreateOrUpdateStatus c = createOrUpdate(data);

            // True only for an insert; an update or a logged SQLException returns false.
            create = c.isCreated();
        } catch (SQLException ex) {
            Log.i("PostRequirement", "data save error " + ex.getMessage());

        }
        return create;

    }

    @Override
    public String getLatestRequestDate() throws SQLException {
        String latestDate = null;
        String sql = "select max(requestDate) from postrequirement";
        // max() is an aggregate, so one row comes back even from an empty table, and there its
        // value is null.
        GenericRawResults<String[]> result = queryRaw(sql);

        Iterator<String[]> iterator = result.iterator();
        if (iterator.hasNext()) {
            String[] row = iterator.next();
            latestDate = row[0];

        }
        // Closes the raw results once the single row has been read.
        IOUtils.closeQuietly(result);

        return latestDate;
    }
}
