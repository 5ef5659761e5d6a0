/*
 * Keeps the Notification table as a short newest-first history. Reads return the latest rows with
 * a non-empty requesterMessage. Trimming deletes every row outside the newest
 * Constants.MAX_NOTIFICATION_COUNT requester numbers. Saving goes through the inherited
 * createOrUpdate and reports only inserts.
 */
package com.telrivan.csr.database.dao;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.utils.Constants;
import com.telrivan.csr.vo.Notification;

import java.sql.SQLException;
import java.util.List;

public class NotificationDaoImpl extends DaoImpl<Notification, String> implements NotificationDao {

    public NotificationDaoImpl(ConnectionSource connectionSource,
                               Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NotificationDaoImpl(Class<Notification> dataClass) throws SQLException {
        super(dataClass);
    }

    public NotificationDaoImpl(ConnectionSource connectionSource,
                               DatabaseTableConfig<Notification> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public List<Notification> getBloodRequests() throws SQLException {
        QueryBuilder<Notification, String> queryBuilder = queryBuilder();
        // An SQL inequality also drops rows whose requesterMessage is NULL, not only the empty
        // ones.
        Where<Notification, String> where = queryBuilder.where();

        where.ne("requesterMessage", "");
        // false means descending, so the limit keeps the rows with the most recent requestDate.
        queryBuilder.orderBy("requestDate", false);
        Long maxrow = new Long(Constants.MAX_NOTIFICATION_COUNT);
        queryBuilder.limit(maxrow);


        return query(queryBuilder.prepare());
    }

    @Override
    public void keepLastTenRequest() throws SQLException {

        // keep only the ten most recent notifications
        if (countOf() > Constants.MAX_NOTIFICATION_COUNT) {
            // The argument-free countOf() counts the whole table. The subquery keeps the requester
            // numbers of the newest rows, so an older row that shares a requester number with a
            // kept row also survives.
            String sql = "DELETE FROM Notification WHERE requesterNumber NOT IN (SELECT requesterNumber FROM Notification ORDER BY requestDate desc LIMIT %s)";
            sql = String.format(sql, Constants.MAX_NOTIFICATION_COUNT);
            // updateRaw runs the formatted statement directly, outside ORMLite's object mapping.
            updateRaw(sql);
        }

    }

    @Override
    public boolean saveNotification(Notification data) {
        boolean create = false;
        try {
            CreateOrUpdateStatus c = createOrUpdate(data);
            // Returns false when an existing notification is updated; an SQLException is logged
            // and also yields false.
            create = c.isCreated();

        } catch (java.sql.SQLException e) {
            Log.i("Notification", "data save error");
        }
        return create;
    }
}
