/*
 * Maps a received request notification to a local ORMLite table. Each row holds the message, the
 * date as a string and the requester's number.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.NotificationDaoImpl;

@DatabaseTable(daoClass = NotificationDaoImpl.class)
public class Notification {
    @DatabaseField
    private String requesterMessage;

    /**
     * Stored as text, so dates compare and sort as strings, not as points in time.
     */
    @DatabaseField
    private String requestDate;

    /**
     * The requester number is the primary key, so a newer notification from the same number maps
     * to the same row as the older one.
     */
    @DatabaseField(id = true)
    private String requesterNumber;

    public Notification() {
    }

    public void setMessage(String message) {
        requesterMessage = message;
    }

    public String getMessage() {
        return requesterMessage;
    }

    public void setNumber(String number) {
        requesterNumber = number;
    }

    public String getNumber() {
        return requesterNumber;
    }

    public void setRequestDate(String date) {
        requestDate = date;
    }

    public String getRequestDate() {
        return requestDate;
    }

}
