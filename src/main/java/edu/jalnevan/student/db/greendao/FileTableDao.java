/*
 * Maps FileTable entities to rows of the FILE_TABLE SQLite table for greenDAO. Properties fixes
 * each field's column position and name, and createTable and dropTable manage the schema. The two
 * bindValues overloads write an entity into a prepared insert or update statement, while readKey
 * and both readEntity methods turn cursor rows back into entities. The base AbstractDao drives
 * these hooks and calls updateKeyAfterInsert to hand the new row id back to the entity. All of
 * them share one column order: a property's ordinal is its cursor column index after the offset,
 * and the ordinal plus one is its statement parameter index.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.FileTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Entities are keyed by the Long id stored in the _id column.
 */
public class FileTableDao extends AbstractDao<FileTable, Long> {

    public static final String TABLENAME = "FILE_TABLE";

    /** Column properties of FILE_TABLE. */
    public static class Properties {
        /**
         * Each ordinal (first argument) must match the column order in createTable and in the
         * binding and reading code below; Id is the primary key and uses the _id column name.
         * Fields typed as primitives (createTime, isImage, type) map to NOT NULL columns, while
         * the boxed and String fields allow NULL.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public static final Property Path = new Property(2, String.class, "path", false, "PATH");
        public static final Property FileId = new Property(3, String.class, "fileId", false, "FILE_ID");
        public static final Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public static final Property SubjectName = new Property(5, String.class, "subjectName", false, "SUBJECT_NAME");
        public static final Property LocalDate = new Property(6, String.class, "localDate", false, "LOCAL_DATE");
        public static final Property SubjectIndex = new Property(7, Long.class, "subjectIndex", false, "SUBJECT_INDEX");
        public static final Property LocalDateId = new Property(8, Long.class, "localDateId", false, "LOCAL_DATE_ID");
        public static final Property ClassId = new Property(9, String.class, "classId", false, "CLASS_ID");
        public static final Property SourceUrl = new Property(10, String.class, "sourceUrl", false, "SOURCE_URL");
        public static final Property IsImage = new Property(11, boolean.class, "isImage", false, "IS_IMAGE");
        public static final Property Type = new Property(12, int.class, "type", false, "TYPE");
    }


    /**
     * A DAO with no session; DaoSession uses the two-argument form below so that the DAO belongs
     * to that session.
     */
    public FileTableDao(DaoConfig config) {
        super(config);
    }
    
    public FileTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on all seven indexes, so with ifNotExists true a
        // repeat call against an existing schema skips each statement instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert with no id bound gets a new
        // row id, and SQLite does not reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"PATH\" TEXT," + // 2: path
                "\"FILE_ID\" TEXT," + // 3: fileId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"SUBJECT_NAME\" TEXT," + // 5: subjectName
                "\"LOCAL_DATE\" TEXT," + // 6: localDate
                "\"SUBJECT_INDEX\" INTEGER," + // 7: subjectIndex
                "\"LOCAL_DATE_ID\" INTEGER," + // 8: localDateId
                "\"CLASS_ID\" TEXT," + // 9: classId
                "\"SOURCE_URL\" TEXT," + // 10: sourceUrl
                "\"IS_IMAGE\" INTEGER NOT NULL ," + // 11: isImage
                "\"TYPE\" INTEGER NOT NULL );"); // 12: type
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_FILE_ID ON \"FILE_TABLE\"" +
                " (\"FILE_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_SUBJECT_NAME ON \"FILE_TABLE\"" +
                " (\"SUBJECT_NAME\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_LOCAL_DATE ON \"FILE_TABLE\"" +
                " (\"LOCAL_DATE\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_SUBJECT_INDEX ON \"FILE_TABLE\"" +
                " (\"SUBJECT_INDEX\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_LOCAL_DATE_ID ON \"FILE_TABLE\"" +
                " (\"LOCAL_DATE_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_CLASS_ID ON \"FILE_TABLE\"" +
                " (\"CLASS_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FILE_TABLE_SOURCE_URL ON \"FILE_TABLE\"" +
                " (\"SOURCE_URL\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes along with it, so no separate DROP INDEX statements are
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileTable entity) {
        // Statements are reused across entities, so clearing first makes each null field below
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(4, fileId);
        }
        // createTime is a primitive and is always bound, matching its NOT NULL column. Parameter
        // indexes run one past the Properties ordinals: CreateTime has ordinal 4 and binds at 5.
        stmt.bindLong(5, entity.getCreateTime());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(6, subjectName);
        }
 
        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(7, localDate);
        }
 
        Long subjectIndex = entity.getSubjectIndex();
        if (subjectIndex != null) {
            stmt.bindLong(8, subjectIndex);
        }
 
        Long localDateId = entity.getLocalDateId();
        if (localDateId != null) {
            stmt.bindLong(9, localDateId);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(10, classId);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(11, sourceUrl);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column, because SQLite has no boolean
        // type.
        stmt.bindLong(12, entity.getIsImage() ? 1L: 0L);
        stmt.bindLong(13, entity.getType());
    }

    /**
     * This overload makes the same bindings as the one above, but on a raw Android
     * SQLiteStatement; the two must stay identical in order and in null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileTable entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(4, fileId);
        }
        stmt.bindLong(5, entity.getCreateTime());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(6, subjectName);
        }
 
        String localDate = entity.getLocalDate();
        if (localDate != null) {
            stmt.bindString(7, localDate);
        }
 
        Long subjectIndex = entity.getSubjectIndex();
        if (subjectIndex != null) {
            stmt.bindLong(8, subjectIndex);
        }
 
        Long localDateId = entity.getLocalDateId();
        if (localDateId != null) {
            stmt.bindLong(9, localDateId);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(10, classId);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(11, sourceUrl);
        }
        stmt.bindLong(12, entity.getIsImage() ? 1L: 0L);
        stmt.bindLong(13, entity.getType());
    }

    /**
     * The key is the first column of the entity's block. The offset lets the same code read an
     * entity whose columns start later in a joined query's cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FileTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the FileTable constructor's parameter order, which matches the column
        // order. A NULL column becomes null, while createTime and type are read directly. isImage
        // is true for any nonzero stored value: 1 gives true, 0 gives false.
        FileTable entity = new FileTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileId
            cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subjectName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localDate
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // subjectIndex
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // localDateId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // classId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sourceUrl
            cursor.getShort(offset + 11) != 0, // isImage
            cursor.getInt(offset + 12) // type
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the row, including id, so that the same
     * object reflects the current row after a reload.
     */
    @Override
    public void readEntity(Cursor cursor, FileTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setSubjectName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubjectIndex(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocalDateId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setClassId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSourceUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsImage(cursor.getShort(offset + 11) != 0);
        entity.setType(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FileTable entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, SQLite's row id is the _id value itself, so an
        // insert that returned row id 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FileTable entity) {
        // A null entity yields null here rather than throwing, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(FileTable entity) {
        // A null entity throws NullPointerException here; an entity not yet inserted has a null id
        // and returns false.
        return entity.getId() != null;
    }

    /**
     * Tells the base DAO that FileTable objects may be changed in place, which the setter-based
     * key update and the in-place readEntity above rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
