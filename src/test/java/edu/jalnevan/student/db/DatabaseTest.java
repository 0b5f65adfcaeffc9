/*
 * Exercises the greenDAO schema through ReleaceOpenHelper on Robolectric's application context.
 * One test writes and reads back a row in each table of a newly created database. The other builds
 * older schemas by hand and checks what opening them keeps and adds. Every session comes from
 * open, which records its helper so the @After method can close every database the test opened,
 * including each one the upgrade loop opens in turn.
 */
package edu.jalnevan.student.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import edu.jalnevan.student.db.greendao.DaoMaster;
import edu.jalnevan.student.db.greendao.DaoSession;
import edu.jalnevan.student.db.greendao.DownloadTaskTableDao;
import edu.jalnevan.student.db.greendao.FileTableDao;
import edu.jalnevan.student.db.greendao.InteractionIdTableDao;
import edu.jalnevan.student.db.greendao.IpTableDao;
import edu.jalnevan.student.db.greendao.LoginHistoryTableDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Helpers opened during the current test, in opening order, so close can shut each of them
     * once the test ends.
     */
    private final List<ReleaceOpenHelper> helpers = new ArrayList<>();

    /**
     * Asking the helper for the writable database is the step at which an SQLite open helper
     * creates a missing schema or upgrades a stored one, so the returned session works on the
     * helper's current tables.
     */
    private DaoSession open(String name) {
        ReleaceOpenHelper helper = new ReleaceOpenHelper(RuntimeEnvironment.getApplication(), name, null);
        helpers.add(helper);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    @After
    public void close() {
        for (ReleaceOpenHelper helper : helpers) {
            helper.close();
        }
    }

    @Test
    public void newDatabaseStoresAndQueriesEachTable() {
        DaoSession session = open("new.db");

        // The query by lesson id and a false visited flag must find this row alone, and the
        // getters confirm that id 42, the key and type 2 came back unchanged.
        DownloadTaskTable task = new DownloadTaskTable(42L, "http://h/a.pdf", "L1", "a", 2, 5L, false);
        session.getDownloadTaskTableDao().insert(task);
        DownloadTaskTable loaded = session.getDownloadTaskTableDao().queryBuilder()
                .where(DownloadTaskTableDao.Properties.LessonId.eq("L1"),
                        DownloadTaskTableDao.Properties.Visited.eq(false)).unique();
        assertEquals(Long.valueOf(42), loaded.getId());
        assertEquals("http://h/a.pdf", loaded.getKey());
        assertEquals(2, loaded.getType());

        LoginHistoryTableDao logins = session.getLoginHistoryTableDao();
        // Both rows pass a null id, so save inserts them with generated keys; ordering by time
        // descending with limit 1 picks the row with time 2 over the one with time 1, so the
        // second account and password must come back.
        logins.save(new LoginHistoryTable(null, "old", "p1", 1L));
        logins.save(new LoginHistoryTable(null, "new", "p2", 2L));
        LoginHistoryTable last = logins.queryBuilder().orderDesc(LoginHistoryTableDao.Properties.Time).limit(1).unique();
        assertEquals("new", last.getAccount());
        assertEquals("p2", last.getPassword());

        IpTable ip = new IpTable();
        ip.setIp("127.0.0.1");
        ip.setUpdateTime(7L);
        session.getIpTableDao().insert(ip);
        assertEquals(7L, session.getIpTableDao().queryBuilder()
                .where(IpTableDao.Properties.Ip.eq("127.0.0.1")).unique().getUpdateTime());

        InteractionIdTable seen = new InteractionIdTable(null, "u1", 3L);
        session.getInteractionIdTableDao().insert(seen);
        // le is inclusive, so the row whose creation time is exactly 3 is counted and the count is
        // 1.
        assertEquals(1, session.getInteractionIdTableDao().queryBuilder()
                .where(InteractionIdTableDao.Properties.CreatTime.le(3L)).count());

        FileDateTable day = new FileDateTable(null, "2024-01-02", 9L);
        FileSubjectTable subject = new FileSubjectTable(null, "Maths", 9L);
        session.getFileDateTableDao().insert(day);
        session.getFileSubjectTableDao().insert(subject);
        // greenDAO's insert writes the generated key back onto the entity, which is why
        // day.getId() can be passed straight to load.
        assertEquals("2024-01-02", session.getFileDateTableDao().load(day.getId()).getLocalDate());
        assertEquals("Maths", session.getFileSubjectTableDao().loadAll().get(0).getSubjectName());
        // A TestTable built with no values still inserts, and the count of 1 shows the table
        // exists in a new database.
        session.getTestTableDao().insert(new TestTable());
        assertEquals(1, session.getTestTableDao().count());
    }

    @Test
    public void upgradeToVersion4KeepsFileRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 2 lacks both the interaction-id and ip tables, while version 3 lacks only the
        // interaction-id table; each is built by creating every current table and then dropping
        // the missing ones.
        for (int version = 2; version <= 3; version++) {
            String name = "v" + version + ".db";
            // The databases directory may not exist yet in a fresh Robolectric app, and opening a
            // file inside it would fail without the directory.
            context.getDatabasePath(name).getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
            StandardDatabase db = new StandardDatabase(old);
            DaoMaster.createAllTables(db, false);
            InteractionIdTableDao.dropTable(db, false);
            if (version == 2) {
                IpTableDao.dropTable(db, false);
            }
            // Raw SQL on the bare columns keeps the row independent of the current DAO; IS_IMAGE
            // is stored as 1, which the upgraded DAO must read back as true.
            old.execSQL("INSERT INTO FILE_TABLE (FILE_NAME, CREATE_TIME, IS_IMAGE, TYPE) VALUES (?, ?, ?, ?)",
                    new Object[]{"kept.png", 1, 1, FileTable.SRC_TYPE_CAMERA});
            // The stamped version is what makes the helper treat the file as an old database and
            // upgrade it when open reopens it; the connection is closed first so the helper opens
            // the file alone.
            old.setVersion(version);
            old.close();

            DaoSession session = open(name);
            FileTable kept = session.getFileTableDao().queryBuilder()
                    .where(FileTableDao.Properties.FileName.eq("kept.png")).unique();
            assertTrue(kept.getIsImage());
            assertEquals(FileTable.SRC_TYPE_CAMERA, kept.getType());
            // Inserting into both tables the old schema lacked shows the upgrade created them,
            // because an insert into a missing table throws.
            session.getIpTableDao().insert(new IpTable(null, "127.0.0.1", 1L));
            session.getInteractionIdTableDao().insert(new InteractionIdTable(null, "u", 1L));
            assertEquals(1, session.getInteractionIdTableDao().count());
        }
    }
}
