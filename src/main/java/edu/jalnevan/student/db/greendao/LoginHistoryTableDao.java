/*
 * Stores LoginHistoryTable entities, an account and password pair with a time and a row id, in the
 * LOGIN_HISTORY_TABLE SQLite table through greenDAO's AbstractDao. createTable and dropTable
 * manage the schema; the bindValues overloads write an entity into a statement, and readKey and
 * the two readEntity methods read one back from a cursor. Every method uses the same column order,
 * id, account, password, time: Property ordinal n is cursor column offset plus n and bind index n
 * plus 1. updateKeyAfterInsert writes the key assigned by an insert back into the entity.
 */
package edu.jalnevan.student.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import edu.jalnevan.student.db.LoginHistoryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps LoginHistoryTable to LOGIN_HISTORY_TABLE with a Long key.
 */
public class LoginHistoryTableDao extends AbstractDao<LoginHistoryTable, Long> {

    public static final String TABLENAME = "LOGIN_HISTORY_TABLE";

    /** Column properties of LOGIN_HISTORY_TABLE. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public static final Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        /**
         * time is a primitive long, matching the NOT NULL TIME column; the other three properties
         * are nullable.
         */
        public static final Property Time = new Property(3, long.class, "time", false, "TIME");
    }

    public LoginHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_HISTORY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"PASSWORD\" TEXT," + // 2: password
                "\"TIME\" INTEGER NOT NULL );"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoginHistoryTable entity) {
        // Clearing first means a null account or password is stored as NULL, not as a value still
        // bound from the previous use of the reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        // Index 4 is the fourth column, TIME; bind indexes start at 1 while Property ordinals
        // start at 0.
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoginHistoryTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LoginHistoryTable readEntity(Cursor cursor, int offset) {
        // The constructor takes the four values in column order; with offset 0 it reads _id,
        // ACCOUNT, PASSWORD and TIME from cursor columns 0 to 3.
        LoginHistoryTable entity = new LoginHistoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LoginHistoryTable entity, int offset) {
        // This overload refills an existing instance instead of creating one, reading the same
        // columns as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LoginHistoryTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LoginHistoryTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LoginHistoryTable entity) {
        // An id of null means the entity has no row yet; hasKey dereferences entity, so it must
        // not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
