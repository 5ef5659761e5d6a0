/*
 * Answers city queries on the City table through ORMLite query builders. Rows under a parent geo
 * id come back as a prepared query, a list or a count. Rows matched by exact name yield the first
 * City or its coordinates. Each lookup builds a fresh builder from the inherited DAO, and counting
 * goes through DaoImpl.countOf, which switches the builder into count mode.
 */
package com.telrivan.csr.database.dao;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.telrivan.csr.vo.City;

import java.sql.SQLException;
import java.util.List;

public class CityDaoImpl extends DaoImpl<City, String> implements CityDao {

    protected CityDaoImpl(Class<City> dataClass) throws SQLException {
        super(dataClass);
    }

    public CityDaoImpl(ConnectionSource connectionSource,
                       Class<City> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    public CityDaoImpl(ConnectionSource connectionSource,
                       DatabaseTableConfig<City> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }

    @Override
    public PreparedQuery<City> getCity(String id) throws SQLException {
        // Stays null when id is null or empty, so the caller gets no query at all rather than one
        // that matches nothing.
        PreparedQuery<City> prepare = null;
        if (id != null && !id.isEmpty()) {
            QueryBuilder<City, String> queryBuilder = queryBuilder();
            Where<City, String> where = queryBuilder.where();
            where.eq("parentGeoNameID", id);

            prepare = queryBuilder.prepare();
        }
        return prepare;

    }
    @Override
    public long getCityCount(String id){
        // There is no guard on id here; an SQLException is printed and the method returns 0
        // instead of throwing.
        long count=0;
        QueryBuilder<City, String> queryBuilder = queryBuilder();
        try {
            Where<City, String> where = queryBuilder.where();
            where.eq("parentGeoNameID", id);
            queryBuilder.prepare();
            // countOf turns this builder into a count query and prepares it again, so the count
            // keeps the parentGeoNameID filter.
            count = countOf(queryBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
    @Override
    public List<City> getCityList(String id) throws SQLException {
        // Stays null, not an empty list, when id is null or empty.
        List<City> list = null;
        if (id != null && !id.isEmpty()) {
            QueryBuilder<City, String> queryBuilder = queryBuilder();
            Where<City, String> where = queryBuilder.where();
            where.eq("parentGeoNameID", id);

            list = query(queryBuilder.prepare());

        }
        return list;

    }
    @Override
    public LatLng getCityLatLng(String cityName) throws SQLException {
        LatLng latLng = null;
        if (cityName != null && !cityName.isEmpty()) {
            QueryBuilder<City, String> queryBuilder = queryBuilder();
            Where<City, String> where = queryBuilder.where();
            where.eq("name", cityName);
            List<City> list = query(queryBuilder.prepare());

            // When several cities share the name, only the first row is used; with no match the
            // result stays null.
            if (list != null && list.size() > 0) {
                City city = list.get(0);
                // Coordinates are stored as strings; Double.parseDouble throws
                // NumberFormatException on non-numeric text and NullPointerException on null.
                latLng = new LatLng(Double.parseDouble(city.getLattitude()),
                        Double.parseDouble(city.getLongitude()));


            }
        }

        return latLng;

    }
    @Override
    public City getRequesterCity(String cityName) throws SQLException {
        City requesterCity = null;
        if (cityName != null && !cityName.isEmpty()) {
            QueryBuilder<City, String> queryBuilder = queryBuilder();
            Where<City, String> where = queryBuilder.where();
            where.eq("name", cityName);
            List<City> list = query(queryBuilder.prepare());

            if (list != null && list.size() > 0) {
                // This is the first match by exact name; it stays null when the name is null,
                // empty or unmatched.
                requesterCity = list.get(0);
            }
        }

        return requesterCity;

    }


}
