/*
 * Declares reading recent blood requests, saving one, removing requests past an age limit, and
 * fetching the newest request date.
 */
package com.telrivan.csr.database.dao;

import com.telrivan.csr.vo.PostRequirement;

import java.sql.SQLException;
import java.util.List;

public interface PostRequirementDao extends Dao<PostRequirement, String> {
    List<PostRequirement> getBloodRequests() throws SQLException;

    boolean saveDonationRequest(PostRequirement data) throws SQLException;

    void deleteStaleRequests() throws SQLException;

    String getLatestRequestDate() throws SQLException;
}
