/*
 * Extends ORMLite's Dao with bulk and per-column deletes, counting through a query builder, and a
 * save that reports success as a boolean instead of throwing.
 */
package com.telrivan.csr.database.dao;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public interface Dao<T, ID> extends com.j256.ormlite.dao.Dao<T, ID> {
    int deleteAll() throws SQLException;

    int deleteFieldValue(String fieldname, String value) throws SQLException;

    long countOf(QueryBuilder<T, ID> queryBuilder) throws SQLException;

    boolean save(T data);
}
