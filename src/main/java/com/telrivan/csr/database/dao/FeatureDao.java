/*
 * Declares reading all features and a save that reports only whether a new row was created.
 */
package com.telrivan.csr.database.dao;

import com.telrivan.csr.vo.Feature;

import java.sql.SQLException;
import java.util.List;

public interface FeatureDao extends Dao<Feature, String>{

    public List<Feature> getFeatureList() throws SQLException;

    boolean saveFeature(Feature data) throws SQLException;
}
