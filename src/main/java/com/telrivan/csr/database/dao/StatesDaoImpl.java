/*
 * Queries the States table through ORMLite builders. It either lists the states under a parent geo
 * id or prepares an equality query on any column for the caller to run.
 */
package com.telrivan.csr.database.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.vo.States;

import java.sql.SQLException;
import java.util.List;

public class StatesDaoImpl extends DaoImpl<States, String> implements StatesDao {


    protected StatesDaoImpl(Class<States> dataClass) throws SQLException {
        super(dataClass);

    }

    public StatesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        // Binds the DAO to States.class, so callers pass only the connection source.
        super(connectionSource, States.class);

    }
    public StatesDaoImpl(ConnectionSource connectionSource,
                         DatabaseTableConfig<States> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }



    @Override
    public List<States> getStatesList(String countryCode) throws SQLException {
        // Stays null, not an empty list, when countryCode is null or empty; otherwise countryCode
        // is matched against parentGeoNameID.
        List<States> list = null;
        if (countryCode != null && !countryCode.isEmpty()) {
            QueryBuilder<States, String> queryBuilder = queryBuilder();
            Where<States, String> where = queryBuilder.where();
            where.eq("parentGeoNameID", countryCode);

            list = query(queryBuilder.prepare());
        }
        return list;
    }
    @Override
    public PreparedQuery<States> getStates(String columnName, String columnValue) throws SQLException {

        QueryBuilder<States, String> queryBuilder = queryBuilder();
        Where<States, String> where = queryBuilder.where();
        where.eq(columnName, columnValue);

        // The query is only prepared here, and the caller must execute it.
        return queryBuilder.prepare();
    }


}
