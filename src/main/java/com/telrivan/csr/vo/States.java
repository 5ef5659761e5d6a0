/*
 * Maps a state to a local ORMLite table holding a geoname id key, a name and the geoname id of a
 * parent record.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.StatesDaoImpl;

@DatabaseTable(daoClass = StatesDaoImpl.class)
public class States {
    @DatabaseField(id = true)
    private String geoNameId;

    @DatabaseField
    private String name;

    /**
     * Kept as a plain string with no declared foreign key, so lookups by parent must match the
     * exact text.
     */
    @DatabaseField
    private String parentGeoNameID;

    public void setStateName(String name){
        this.name = name;
    }

    public String getStateName(){
        return name;
    }

    public void setGeoNameID(String id){
        this.geoNameId = id;
    }

    public String getGeoNameID(){
        return geoNameId;
    }

    public void setParentGeoNameId(String pID){
        this.parentGeoNameID = pID;
    }

    public String getParentGeoNameID(){
        return parentGeoNameID;
    }
    
}
