/*
 * Builds one greenDAO session over a database. For each of the eight entity tables it copies the
 * shared DaoConfig, gives the copy an identity scope of the requested type, constructs the
 * matching DAO with it, and registers that DAO under its entity class. Callers then reach the DAOs
 * through the getters, or through the entity-generic methods of AbstractDaoSession, which look up
 * the registered DAO by class. The copied configs are kept as fields so that clear() can empty
 * every session cache at once.
 */
package edu.jalnevan.student.db.greendao;

import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.db.FileDateTable;
import edu.jalnevan.student.db.FileSubjectTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.db.InteractionIdTable;
import edu.jalnevan.student.db.IpTable;
import edu.jalnevan.student.db.LoginHistoryTable;
import edu.jalnevan.student.db.TestTable;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Every config and DAO field is final and set only in the constructor, so each lives exactly as
 * long as the session.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the shared configs; each holds the identity scope its DAO
     * uses to keep loaded entity instances.
     */
    private final DaoConfig downloadTaskTableDaoConfig;
    private final DaoConfig fileDateTableDaoConfig;
    private final DaoConfig fileSubjectTableDaoConfig;
    private final DaoConfig fileTableDaoConfig;
    private final DaoConfig interactionIdTableDaoConfig;
    private final DaoConfig ipTableDaoConfig;
    private final DaoConfig loginHistoryTableDaoConfig;
    private final DaoConfig testTableDaoConfig;

    private final DownloadTaskTableDao downloadTaskTableDao;
    private final FileDateTableDao fileDateTableDao;
    private final FileSubjectTableDao fileSubjectTableDao;
    private final FileTableDao fileTableDao;
    private final InteractionIdTableDao interactionIdTableDao;
    private final IpTableDao ipTableDao;
    private final LoginHistoryTableDao loginHistoryTableDao;
    private final TestTableDao testTableDao;

    /**
     * daoConfigMap must hold an entry for every one of the eight DAO classes; a missing entry
     * makes get return null, and the clone call then throws NullPointerException. The type
     * argument decides what kind of identity scope each copy receives.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning puts the scope set up on the next line on this session's own config object
        // rather than on the map entry, which other sessions built from the same map would also
        // read.
        downloadTaskTableDaoConfig = daoConfigMap.get(DownloadTaskTableDao.class).clone();
        downloadTaskTableDaoConfig.initIdentityScope(type);

        fileDateTableDaoConfig = daoConfigMap.get(FileDateTableDao.class).clone();
        fileDateTableDaoConfig.initIdentityScope(type);

        fileSubjectTableDaoConfig = daoConfigMap.get(FileSubjectTableDao.class).clone();
        fileSubjectTableDaoConfig.initIdentityScope(type);

        fileTableDaoConfig = daoConfigMap.get(FileTableDao.class).clone();
        fileTableDaoConfig.initIdentityScope(type);

        interactionIdTableDaoConfig = daoConfigMap.get(InteractionIdTableDao.class).clone();
        interactionIdTableDaoConfig.initIdentityScope(type);

        ipTableDaoConfig = daoConfigMap.get(IpTableDao.class).clone();
        ipTableDaoConfig.initIdentityScope(type);

        loginHistoryTableDaoConfig = daoConfigMap.get(LoginHistoryTableDao.class).clone();
        loginHistoryTableDaoConfig.initIdentityScope(type);

        testTableDaoConfig = daoConfigMap.get(TestTableDao.class).clone();
        testTableDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each receives this session
        // so it belongs to it.
        downloadTaskTableDao = new DownloadTaskTableDao(downloadTaskTableDaoConfig, this);
        fileDateTableDao = new FileDateTableDao(fileDateTableDaoConfig, this);
        fileSubjectTableDao = new FileSubjectTableDao(fileSubjectTableDaoConfig, this);
        fileTableDao = new FileTableDao(fileTableDaoConfig, this);
        interactionIdTableDao = new InteractionIdTableDao(interactionIdTableDaoConfig, this);
        ipTableDao = new IpTableDao(ipTableDaoConfig, this);
        loginHistoryTableDao = new LoginHistoryTableDao(loginHistoryTableDaoConfig, this);
        testTableDao = new TestTableDao(testTableDaoConfig, this);

        // Registering by entity class lets the session's generic calls, such as insert with a
        // FileTable, route to the matching DAO.
        registerDao(DownloadTaskTable.class, downloadTaskTableDao);
        registerDao(FileDateTable.class, fileDateTableDao);
        registerDao(FileSubjectTable.class, fileSubjectTableDao);
        registerDao(FileTable.class, fileTableDao);
        registerDao(InteractionIdTable.class, interactionIdTableDao);
        registerDao(IpTable.class, ipTableDao);
        registerDao(LoginHistoryTable.class, loginHistoryTableDao);
        registerDao(TestTable.class, testTableDao);
    }
    
    /**
     * Empties the identity scope of each of the eight DAOs, so later loads build entity objects
     * from the database rather than returning instances kept from earlier reads, when the scope
     * type keeps any.
     */
    public void clear() {
        downloadTaskTableDaoConfig.clearIdentityScope();
        fileDateTableDaoConfig.clearIdentityScope();
        fileSubjectTableDaoConfig.clearIdentityScope();
        fileTableDaoConfig.clearIdentityScope();
        interactionIdTableDaoConfig.clearIdentityScope();
        ipTableDaoConfig.clearIdentityScope();
        loginHistoryTableDaoConfig.clearIdentityScope();
        testTableDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance on every call for the life of the session.
     */
    public DownloadTaskTableDao getDownloadTaskTableDao() {
        return downloadTaskTableDao;
    }

    public FileDateTableDao getFileDateTableDao() {
        return fileDateTableDao;
    }

    public FileSubjectTableDao getFileSubjectTableDao() {
        return fileSubjectTableDao;
    }

    public FileTableDao getFileTableDao() {
        return fileTableDao;
    }

    public InteractionIdTableDao getInteractionIdTableDao() {
        return interactionIdTableDao;
    }

    public IpTableDao getIpTableDao() {
        return ipTableDao;
    }

    public LoginHistoryTableDao getLoginHistoryTableDao() {
        return loginHistoryTableDao;
    }

    public TestTableDao getTestTableDao() {
        return testTableDao;
    }

}
