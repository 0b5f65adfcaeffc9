/*
 * Converts FileDateTable objects to and from FILE_DATE_TABLE rows for greenDAO. Column positions
 * agree across the Properties ordinals, the 1-based bind indices, the cursor offsets and the
 * entity constructor, so all four change together. Unlike DOWNLOAD_TASK_TABLE, the key column uses
 * AUTOINCREMENT.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.FileDateTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps FileDateTable to FILE_DATE_TABLE with a Long key.
 */
public class FileDateTableDao extends AbstractDao<FileDateTable, Long> {

    public static final String TABLENAME = "FILE_DATE_TABLE";

    /** Column properties of FILE_DATE_TABLE. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property LocalDate = new Property(1, String.class, "localDate", false, "LOCAL_DATE");
        public static final Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
    }

    public FileDateTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite record the highest id ever used, so ids are never reused:
        // with rows 1 to 3, deleting 3 and inserting again gives 4, not 3.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_DATE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_DATE\" TEXT," + // 1: localDate
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 2: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_DATE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileDateTable entity) {
        // localDate is skipped when null, so clearing stops a reused statement from keeping the
        // previous entity's date.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so the insert gets a fresh AUTOINCREMENT id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(2, localDate);
        }
        // Always bound because the column is NOT NULL; an unset time is stored as 0.
        stmt.bindLong(3, entity.getCreateTime());
    }

    /**
     * Must bind exactly as the DatabaseStatement overload does.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileDateTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(2, localDate);
        }
        stmt.bindLong(3, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileDateTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the three columns in constructor order.
        FileDateTable entity = new FileDateTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localDate
            cursor.getLong(offset + 2) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileDateTable entity, int offset) {
        // Refreshes an existing object in place from the same three columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileDateTable entity, long rowId) {
        // Stores the generated id on the entity, so hasKey reports it as saved.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileDateTable entity) {
        // Returns null for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileDateTable entity) {
        // Requires a non-null entity, since it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and refresh work on these rows.
        return true;
    }

}
