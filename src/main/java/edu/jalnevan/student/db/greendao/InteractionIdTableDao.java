/*
 * Stores InteractionIdTable entities (a row id, a uuid string and a creation time) in the
 * INTERACTION_ID_TABLE SQLite table through greenDAO's AbstractDao. createTable and dropTable
 * build and remove the schema, the two bindValues overloads copy an entity into a statement, and
 * readKey and readEntity turn a cursor row back into an entity. All of them share one column
 * order: a Property ordinal is the column's offset in the cursor and its bind index minus one.
 * After an insert, updateKeyAfterInsert writes the new row id into the entity.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.InteractionIdTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps InteractionIdTable to INTERACTION_ID_TABLE with a Long key.
 */
public class InteractionIdTableDao extends AbstractDao<InteractionIdTable, Long> {

    public static final String TABLENAME = "INTERACTION_ID_TABLE";

    /** Column properties of INTERACTION_ID_TABLE. */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable and the offsets in
         * readEntity; the true flag marks id as the primary key, stored in column _id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public static final Property CreatTime = new Property(2, long.class, "creatTime", false, "CREAT_TIME");
    }

    public InteractionIdTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Without IF NOT EXISTS, SQLite reports an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTERACTION_ID_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"CREAT_TIME\" INTEGER NOT NULL );"); // 2: creatTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTERACTION_ID_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InteractionIdTable entity) {
        // Statements are reused and SQLite keeps bindings between uses, so clearing first makes
        // every unbound slot NULL rather than a previous entity's value; a null id then lets
        // AUTOINCREMENT pick the new row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        // creatTime is a primitive long, so slot 3 is always bound, matching the NOT NULL column.
        stmt.bindLong(3, entity.getCreatTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InteractionIdTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        stmt.bindLong(3, entity.getCreatTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 3, id comes from
        // column 3, uuid from 4 and creatTime from 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public InteractionIdTable readEntity(Cursor cursor, int offset) {
        InteractionIdTable entity = new InteractionIdTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.getLong(offset + 2) // creatTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, InteractionIdTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(InteractionIdTable entity, long rowId) {
        // The key SQLite assigned on insert is copied back, so the entity and its table row agree
        // on the id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InteractionIdTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InteractionIdTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
