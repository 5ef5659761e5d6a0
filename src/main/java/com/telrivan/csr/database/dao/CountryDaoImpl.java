/*
 * Reads the Country table through ORMLite builders. It offers a prepared query filtered by one
 * column's equality, the full list, and a count of all rows. The count relies on DaoImpl.countOf
 * to turn the builder into a count query.
 */
package com.telrivan.csr.database.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.vo.Country;

import java.sql.SQLException;
import java.util.List;

public class CountryDaoImpl extends DaoImpl<Country, String> implements CountryDao {

    public CountryDaoImpl(ConnectionSource connectionSource,
                          Class<Country> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CountryDaoImpl(Class<Country> dataClass) throws SQLException {
        super(dataClass);

    }
    public CountryDaoImpl(ConnectionSource connectionSource,
                          DatabaseTableConfig<Country> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }
    @Override
    public PreparedQuery<Country> getCountry(String columnName, String columnValue)
            throws SQLException {

        // columnName and columnValue go straight into one equality clause; the caller has to
        // execute the returned query.
        QueryBuilder<Country, String> queryBuilder = queryBuilder();
        Where<Country, String> where = queryBuilder.where();
        where.eq(columnName, columnValue);

        return queryBuilder.prepare();
    }
    @Override
    public long getCountryCount(){
        long count=0;
        QueryBuilder<Country, String> queryBuilder = queryBuilder();
        // With no where clause, every country row is counted; an SQLException is printed and 0 is
        // returned.
        try {

            queryBuilder.prepare();
            count = countOf(queryBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
    @Override
    public List<Country> getCountryList() throws SQLException {
        QueryBuilder<Country, String> queryBuilder = queryBuilder();

        // Returns every row, with no filter or ordering.
        return query(queryBuilder.prepare());
    }


}
