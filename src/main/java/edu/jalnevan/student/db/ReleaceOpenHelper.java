/*
 * Opens the greenDAO database and decides how an existing schema reaches a newer version. Version
 * 1 databases are dropped and rebuilt, losing stored rows. Versions 2 and 3 keep their data and
 * only gain the tables added later. Any other version pair goes through no branch, so the schema
 * stays as it was.
 */
package edu.jalnevan.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import edu.jalnevan.student.db.greendao.DaoMaster;
import edu.jalnevan.student.db.greendao.InteractionIdTableDao;
import edu.jalnevan.student.db.greendao.IpTableDao;

import org.greenrobot.greendao.database.Database;

public class ReleaceOpenHelper extends DaoMaster.OpenHelper {

    public ReleaceOpenHelper(Context context, String name) {
        super(context, name);
    }

    public ReleaceOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The message is logged before any branch runs, so it appears for every upgrade, including
        // the ones that only add tables.
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

        if (oldVersion == 1) {
            if (newVersion == 2) {
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            } else if (newVersion == 3) {
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            } else if (newVersion == 4) {
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }

        } else if (oldVersion == 2) {
            if (newVersion == 3) {
                // The true flag tells greenDAO to create the table only if it does not exist.
                IpTableDao.createTable(db,true);
            }else if (newVersion == 4) {
                IpTableDao.createTable(db,true);
                InteractionIdTableDao.createTable(db,true);
            }

        } else if (oldVersion == 3){
            if (newVersion == 4) {
                InteractionIdTableDao.createTable(db,true);
            }
        }
    }

}
