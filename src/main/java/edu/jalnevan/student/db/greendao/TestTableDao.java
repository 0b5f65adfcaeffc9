/*
 * Stores TestTable entities, which hold nothing but a row id, in the TEST_TABLE SQLite table
 * through greenDAO's AbstractDao. createTable and dropTable manage the one-column schema,
 * bindValues writes the id when there is one, readKey and readEntity read it back, and
 * updateKeyAfterInsert records the id SQLite assigns on insert.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.TestTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps TestTable to TEST_TABLE with a Long key.
 */
public class TestTableDao extends AbstractDao<TestTable, Long> {

    public static final String TABLENAME = "TEST_TABLE";

    /** Column properties of TEST_TABLE. */
    public static class Properties {
        /**
         * The only column; its ordinal 0 is the cursor offset that readEntity and readKey add to
         * offset.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public TestTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestTable entity) {
        // With a null id nothing is bound, so an insert writes a row whose _id SQLite fills in
        // from AUTOINCREMENT, which does not reuse the ids of deleted rows.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TestTable readEntity(Cursor cursor, int offset) {
        // With offset 2, the id comes from cursor column 2; a NULL there gives an entity with a
        // null id.
        TestTable entity = new TestTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TestTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(TestTable entity, long rowId) {
        // rowId is the value SQLite returned for the insert, copied into the entity so that hasKey
        // then returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TestTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TestTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
