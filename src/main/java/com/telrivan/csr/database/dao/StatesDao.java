/*
 * Declares state lookups by parent country code and by any column value.
 */
package com.telrivan.csr.database.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.telrivan.csr.vo.States;

import java.sql.SQLException;
import java.util.List;

public interface StatesDao extends Dao<States, String> {
    List<States> getStatesList(String countryCode) throws SQLException;
    PreparedQuery<States> getStates(String columnName, String columnValue) throws SQLException;
}
