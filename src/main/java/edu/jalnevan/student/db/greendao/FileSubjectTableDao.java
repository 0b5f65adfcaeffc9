/*
 * Converts FileSubjectTable objects to and from FILE_SUBJECT_TABLE rows for greenDAO. The
 * Properties ordinals, the 1-based bind indices, the cursor offsets and the entity constructor all
 * fix the same column order, so changing one means changing the rest. Its key column uses
 * AUTOINCREMENT, as FILE_DATE_TABLE's does.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.FileSubjectTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps FileSubjectTable to FILE_SUBJECT_TABLE with a Long key.
 */
public class FileSubjectTableDao extends AbstractDao<FileSubjectTable, Long> {

    public static final String TABLENAME = "FILE_SUBJECT_TABLE";

    /** Column properties of FILE_SUBJECT_TABLE. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property SubjectName = new Property(1, String.class, "subjectName", false, "SUBJECT_NAME");
        public static final Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
    }

    public FileSubjectTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT an id is never handed out twice: after rows 1 to 4, deleting 4 and
        // inserting again gives 5.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_SUBJECT_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SUBJECT_NAME\" TEXT," + // 1: subjectName
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 2: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_SUBJECT_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileSubjectTable entity) {
        // subjectName is skipped when null, so without clearing a reused statement could store the
        // previous entity's name.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(2, subjectName);
        }
        // Always bound to satisfy NOT NULL; an unset time is saved as 0.
        stmt.bindLong(3, entity.getCreateTime());
    }

    /**
     * Same binding for a raw SQLiteStatement; keep it identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileSubjectTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(2, subjectName);
        }
        stmt.bindLong(3, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the first column belonging to this entity in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileSubjectTable readEntity(Cursor cursor, int offset) {
        // Creates the entity from the three columns in constructor order.
        FileSubjectTable entity = new FileSubjectTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subjectName
            cursor.getLong(offset + 2) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileSubjectTable entity, int offset) {
        // Refreshes an existing object in place from the same three columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileSubjectTable entity, long rowId) {
        // Copies the generated id onto the entity so it is known to be saved.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileSubjectTable entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileSubjectTable entity) {
        // Calls getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows greenDAO to update and refresh these rows by key.
        return true;
    }

}
