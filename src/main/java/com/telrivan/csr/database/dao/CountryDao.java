/*
 * Declares country lookups: a query on any column value, the full list, and a row count.
 */
package com.telrivan.csr.database.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.telrivan.csr.vo.Country;

import java.sql.SQLException;
import java.util.List;

public interface CountryDao extends Dao<Country, String>{
    PreparedQuery<Country> getCountry(String columnName, String columnValue) throws SQLException;
    List<Country> getCountryList() throws SQLException;
    long getCountryCount();
}
