/*
 * Declares city lookups, by parent geo id or by exact name, on top of the project's Dao with
 * String ids.
 */
package com.telrivan.csr.database.dao;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.stmt.PreparedQuery;
import com.telrivan.csr.vo.City;

import java.sql.SQLException;
import java.util.List;

public interface CityDao extends Dao<City, String> {
    PreparedQuery<City> getCity(String id) throws SQLException;

    long getCityCount(String stateGeoNameId);

    List<City> getCityList(String id) throws SQLException;

    /**
     * Yields the coordinates of the first city that matches the name exactly.
     */
    LatLng getCityLatLng(String cityName) throws SQLException;

    City getRequesterCity(String cityName) throws SQLException;
}
