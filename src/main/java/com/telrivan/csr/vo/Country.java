/*
 * Maps a country to a local ORMLite table that holds only a geoname id key and a name.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.CountryDaoImpl;

@DatabaseTable(daoClass = CountryDaoImpl.class)
public class Country {
    /**
     * Primary key. The accessors are spelled GeoNameID, while the column keeps the field name
     * geoNameId.
     */
    @DatabaseField(id = true)
    private String geoNameId;

    @DatabaseField
    private String name;

    public void setCountryName(String name){
        this.name = name;
    }

    public String getCountryName(){
        return name;
    }

    public void setGeoNameID(String id){
        this.geoNameId = id;
    }

    public String getGeoNameID(){
        return geoNameId;
    }
}
