/*
 * Maps a city record to a local ORMLite table, with CityDaoImpl named as its DAO. Each row is
 * keyed by its geoname id and holds a name, coordinates and the id of its parent record.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.CityDaoImpl;

@DatabaseTable(daoClass = CityDaoImpl.class)
public class City {
    /**
     * Primary key: a second City with the same geoNameId refers to the same row.
     */
    @DatabaseField(id = true)
    private String geoNameId;

    /**
     * Coordinates are kept as strings, so callers must parse them before doing arithmetic. The
     * column takes the field's spelling, lattitude.
     */
    @DatabaseField
    private String lattitude;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private String name;

    /**
     * Holds another record's geoNameId as a plain string. No foreign key is declared, so nothing
     * checks that the parent exists.
     */
    @DatabaseField
    private String parentGeoNameID;

    public String getParentGeoNameID() {
        return parentGeoNameID;
    }

    public void setParentGeoNameID(String parentGeoNameID) {
        this.parentGeoNameID = parentGeoNameID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeoNameId() {
        return geoNameId;
    }

    public void setGeoNameId(String geoNameId) {
        this.geoNameId = geoNameId;
    }

    public void setLattitude(String lat){
        this.lattitude = lat;
    }

    public String getLattitude(){
        return lattitude;
    }

    public void setLongitude(String longitude){
        this.longitude = longitude;
    }

    public String getLongitude(){
        return longitude;
    }
    
}
