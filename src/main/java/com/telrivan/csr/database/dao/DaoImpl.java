/*
 * Serves as the shared ORMLite base for the app's DAOs, adding delete helpers, a builder-based
 * count and a save wrapper. createOrUpdate is overridden so that an update first fills the
 * non-nullable fields left at their defaults from the stored row and then writes. save calls it
 * and folds the outcome into one boolean.
 */
package com.telrivan.csr.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class DaoImpl<T, ID> extends BaseDaoImpl<T, ID> implements Dao<T, ID> {
    protected DaoImpl(ConnectionSource connectionSource,
                      Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    protected DaoImpl(Class<T> dataClass) throws SQLException {
        super(dataClass);

    }

    protected DaoImpl(ConnectionSource connectionSource,
                      DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);

    }
    @Override
    public int deleteAll() throws SQLException {
        // A delete builder with no where clause removes every row; the return value is the number
        // of rows deleted.
        DeleteBuilder<T, ID> deleteBuilder = deleteBuilder();
        PreparedDelete<T> deletePrepare = deleteBuilder.prepare();
        return delete(deletePrepare);
    }

    /**
     * For each non-nullable field, getFieldValueIfNotDefault yields null when newdata holds the
     * type's default, and the stored value is then copied in. Example: the new int field is 0 and
     * the stored row has 5, so newdata carries 5 into the update.
     */
    protected void copyNotDefaultFields(T newdata, T olddata) throws
            SQLException {
        for (FieldType fieldType : tableInfo.getFieldTypes()) {
            if (!fieldType.isCanBeNull()) {
                Object val = fieldType.getFieldValueIfNotDefault(newdata);
                if (val == null) {
                    val = fieldType.getFieldValueIfNotDefault(olddata);
                    fieldType.assignField(newdata, val, false,
                            getObjectCache());

                }

            }

        }

    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(T data)
            throws SQLException {
        // A null object writes nothing and reports neither created nor updated, with zero rows.
        if (data == null) {
            return new CreateOrUpdateStatus(false, false, 0);
        }

        T oldData = null;
        ID id = extractId(data);
        // An object without an id cannot match a stored row, so it is always created.
        if (id != null) {
            oldData = queryForId(id);
        }
        if (oldData == null) {
            // create returns the inserted row count, and only a positive count marks the status as
            // created.
            int count = create(data);
            return new CreateOrUpdateStatus(count > 0, false, count);

        } else {
            // keep non-nullable fields from the stored row when the new data leaves them at default
            copyNotDefaultFields(data, oldData);
            int count = update(data);
            return new CreateOrUpdateStatus(false, count > 0, count);

        }
    }

    @Override
    public boolean save(T data) {
        boolean create = false;
        try {
            CreateOrUpdateStatus c = createOrUpdate(data);
            // True for either an insert or an update; an SQLException is logged and gives false
            // instead of propagating.
            create = c.isCreated() || c.isUpdated();

        } catch (java.sql.SQLException e) {
            Log.i("DAOIMPL", "data save error");
        }
        return create;

    }

    @Override
    public long countOf(QueryBuilder<T, ID> queryBuilder) throws SQLException {
        // A null builder counts as 0 rows.
        if (queryBuilder == null) {
            return 0;
        }
        // set to true
        queryBuilder.setCountOf(true);
        // setCountOf changes the caller's builder, so reusing it afterwards for a plain query
        // would still produce a count.
        return super.countOf(queryBuilder.prepare());
    }

    @Override
    public int deleteFieldValue(String fieldname, String value) throws
            SQLException {
        // A null value deletes nothing and returns 0; otherwise rows whose fieldname column equals
        // value are deleted and counted.
        if(value!=null) {
            DeleteBuilder<T, ID> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq(fieldname, value);
            PreparedDelete<T> deletePrepare = deleteBuilder.prepare();
            return delete(deletePrepare);
        }
        return 0;

    }

}
