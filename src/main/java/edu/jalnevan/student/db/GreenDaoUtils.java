/*
 * Gives one shared access point to the app's greenDAO database named "app_db". The database file,
 * DaoMaster and DaoSession are opened lazily on first use, through ReleaceOpenHelper, so its
 * onUpgrade rules apply on that first open. The async session is built on top of the same
 * DaoSession.
 */
package edu.jalnevan.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import edu.jalnevan.student.App;
import edu.jalnevan.student.db.greendao.DaoMaster;
import edu.jalnevan.student.db.greendao.DaoSession;

import org.greenrobot.greendao.async.AsyncSession;

public class GreenDaoUtils {

    private volatile static GreenDaoUtils greenDaoUtils = null;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private ReleaceOpenHelper mHelper;
    private SQLiteDatabase db;
    private volatile AsyncSession asyncSession;

    private GreenDaoUtils() {
    }

    /**
     * Double-checked locking; the volatile field ensures a thread that sees a non-null instance
     * sees it fully built.
     */
    public static GreenDaoUtils getSingleTon() {
        if (greenDaoUtils == null) {
            synchronized (GreenDaoUtils.class) {
                if (greenDaoUtils == null) {
                    greenDaoUtils = new GreenDaoUtils();
                }
            }
        }
        return greenDaoUtils;
    }

    /**
     * 初始化GreenDao
     */
    private void initGreenDao() {
        // Opening the writable database here runs any schema creation or upgrade before the
        // session exists.
        mHelper = new ReleaceOpenHelper(App.getInstance(), "app_db", null);
        //获取可写数据
        db = mHelper.getWritableDatabase();
        //获取Dao对象管理者
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    private void initGreenDao(Context context) {
        mHelper = new ReleaceOpenHelper(context, "app_db", null);
        //获取可写数据
        db = mHelper.getWritableDatabase();
        //获取Dao对象管理者
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }


    /**
     * 获取DaoSession
     */
    public synchronized DaoSession getmDaoSession() {
        if (mDaoMaster == null) {
            initGreenDao();
        }
        return mDaoSession;
    }

    /**
     * Built once from the shared session and then reused.
     */
    public AsyncSession getAsynsSession() {
        if (asyncSession == null) {
            asyncSession = getmDaoSession().startAsyncSession();
        }
        return asyncSession;
    }

    /**
     * 获取DaoSession
     */
    @Deprecated
    public DaoSession getmDaoSession(Context context) {
        if (mDaoMaster == null) {
            initGreenDao(context);
        }
        return mDaoSession;
    }


    /**
     * 获取可写数据库
     *
     * @return db
     */
    public SQLiteDatabase getDb() {
        // Checks db rather than mDaoMaster; both are set together by initGreenDao.
        if (db == null) {
            initGreenDao();
        }
        return db;
    }



}
