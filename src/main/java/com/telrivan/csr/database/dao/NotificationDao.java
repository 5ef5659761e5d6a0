/*
 * Declares reading recent notifications that carry a message, saving one, and trimming the table
 * to the newest entries.
 */
package com.telrivan.csr.database.dao;

import com.telrivan.csr.vo.Notification;

import java.sql.SQLException;
import java.util.List;

public interface NotificationDao extends Dao<Notification, String>  {
    List<Notification> getBloodRequests() throws SQLException;

    boolean saveNotification(Notification data) throws SQLException;

    void keepLastTenRequest() throws SQLException;

}
