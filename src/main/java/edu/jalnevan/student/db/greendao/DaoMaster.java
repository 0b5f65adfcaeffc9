/*
 * Ties the eight table DAOs to one greenDAO schema. The constructor registers each DAO class so
 * its config lands in daoConfigMap, newSession hands that map to a DaoSession, and the nested
 * OpenHelper builds all tables when SQLite creates a new database file. createAllTables,
 * dropAllTables and the constructor each list the same eight DAOs, so a new table needs an entry
 * in all three.
 */
package edu.jalnevan.student.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs and creates or drops their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLite through DatabaseOpenHelper: a new file gets onCreate, and an existing file
     * stored with a lower version goes through the helper's upgrade path.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite throws on the first table that already exists and the
        // tables after it are not created.
        DownloadTaskTableDao.createTable(db, ifNotExists);
        FileDateTableDao.createTable(db, ifNotExists);
        FileSubjectTableDao.createTable(db, ifNotExists);
        FileTableDao.createTable(db, ifNotExists);
        InteractionIdTableDao.createTable(db, ifNotExists);
        IpTableDao.createTable(db, ifNotExists);
        LoginHistoryTableDao.createTable(db, ifNotExists);
        TestTableDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, the first missing table throws and the remaining drops never run.
        DownloadTaskTableDao.dropTable(db, ifExists);
        FileDateTableDao.dropTable(db, ifExists);
        FileSubjectTableDao.dropTable(db, ifExists);
        FileTableDao.dropTable(db, ifExists);
        InteractionIdTableDao.dropTable(db, ifExists);
        IpTableDao.dropTable(db, ifExists);
        LoginHistoryTableDao.dropTable(db, ifExists);
        TestTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLiteDatabase in greenDAO's Database interface before any DAO config is
        // built from it.
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Each registration stores a config for that DAO in daoConfigMap; a DAO left out here is
        // unknown to every session.
        registerDaoClass(DownloadTaskTableDao.class);
        registerDaoClass(FileDateTableDao.class);
        registerDaoClass(FileSubjectTableDao.class);
        registerDaoClass(FileTableDao.class);
        registerDaoClass(InteractionIdTableDao.class);
        registerDaoClass(IpTableDao.class);
        registerDaoClass(LoginHistoryTableDao.class);
        registerDaoClass(TestTableDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities by key, so loading one key twice in the same
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the scope, such as IdentityScopeType.None to turn that cache off.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on a new database; subclasses decide what an upgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false suffices because onCreate runs only on a freshly created database, which holds
            // none of these tables yet.
            createAllTables(db, false);
        }
    }
}
