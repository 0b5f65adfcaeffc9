/*
 * Converts DownloadTaskTable objects to and from rows of DOWNLOAD_TASK_TABLE for greenDAO. Each
 * column's position is fixed in four places that must agree: the Properties ordinal, the 1-based
 * bind index (ordinal + 1), the cursor offset (offset + ordinal) and the entity constructor's
 * argument order. Nullable key and text columns are bound only when set, so a reused statement
 * must be cleared first. The entity's content field has no column and never passes through this
 * class.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.DownloadTaskTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps DownloadTaskTable to DOWNLOAD_TASK_TABLE with a Long key.
 */
public class DownloadTaskTableDao extends AbstractDao<DownloadTaskTable, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK_TABLE";

    /** Column properties of DOWNLOAD_TASK_TABLE. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; its Java name id maps to the column name _id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Key = new Property(1, String.class, "key", false, "KEY");
        public static final Property LessonId = new Property(2, String.class, "lessonId", false, "LESSON_ID");
        public static final Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * Type, CreateTime and Visited are primitives, matching the NOT NULL columns below; the
         * other four may be null.
         */
        public static final Property Type = new Property(4, int.class, "type", false, "TYPE");
        public static final Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public static final Property Visited = new Property(6, boolean.class, "visited", false, "VISITED");
    }

    public DownloadTaskTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid and an id
        // can come back: with rows 1 to 5, deleting 5 and inserting again yields 5. The two file
        // tables use AUTOINCREMENT instead.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"LESSON_ID\" TEXT," + // 2: lessonId
                "\"TITLE\" TEXT," + // 3: title
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"VISITED\" INTEGER NOT NULL );"); // 6: visited
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskTable entity) {
        // Null fields are skipped rather than bound, so without this a reused statement would keep
        // the previous entity's value; inserting title "A" and then an entity with no title would
        // store "A" twice.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound key is NULL, which makes SQLite pick the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCreateTime());
        // The boolean is stored as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(7, entity.getVisited() ? 1L: 0L);
    }

    /**
     * Binds exactly as the overload above, for a raw SQLiteStatement; the two must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getVisited() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is not 0 when other
        // columns come first, as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadTaskTable readEntity(Cursor cursor, int offset) {
        // Reads the seven columns in constructor order; content stays null.
        DownloadTaskTable entity = new DownloadTaskTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lessonId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.getInt(offset + 4), // type
            cursor.getLong(offset + 5), // createTime
            cursor.getShort(offset + 6) != 0 // visited
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadTaskTable entity, int offset) {
        // Overwrites the seven mapped fields of an existing object for a refresh, leaving content
        // as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLessonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setVisited(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadTaskTable entity, long rowId) {
        // Puts the row id SQLite assigned back on the entity so later updates and deletes find the
        // row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadTaskTable entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTaskTable entity) {
        // Unlike getKey this dereferences entity, so the caller must pass a non-null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities in place by key.
        return true;
    }

}
