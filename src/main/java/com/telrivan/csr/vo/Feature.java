/*
 * Maps a feature entry to a local ORMLite table, keyed by its title, that holds a description and
 * the name of a drawable image.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.FeatureDaoImpl;

@DatabaseTable(daoClass = FeatureDaoImpl.class)
public class Feature {

    @DatabaseField
    private String description;

    @DatabaseField
    private String drawableImageName;

    /**
     * The title is the primary key, so two features with the same title map to one row.
     */
    @DatabaseField(id = true)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getdrawableImageName(){
        return drawableImageName;
    }
    /**
     * Stores an image name as text, not a resource number, despite the parameter name.
     */
    public void setdrawableImageName(String imageId){
        drawableImageName = imageId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
}
