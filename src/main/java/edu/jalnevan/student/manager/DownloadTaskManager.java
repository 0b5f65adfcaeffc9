/*
 * Wraps an Aria download receiver and pairs each Aria task with a row in a greenDAO
 * DownloadTaskTable that holds the task's lesson id, title, type, visited flag and creation time.
 * Adding a request picks a free file path, creates the Aria task, writes the row on a worker
 * thread and only then posts onAdd to the listeners. Aria task events come in through
 * DownloadTaskManager$$DownloadListenerProxy and are posted to every registered
 * DownloadStatusListener on the main thread. On completion the file is handed to FileManager and
 * the entity's path is rewritten. The constructor cancels unfinished tasks before it registers
 * with Aria, and deInit drops the listeners before cancelling the rest.
 */
package edu.jalnevan.student.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.config.DownloadConfig;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.target.HttpNormalTarget;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.student.App;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.DownloadTaskTableDao;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.download.DownloadStatusListener;
import edu.jalnevan.student.manager.download.SimpleDownloadStatusListener;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class DownloadTaskManager {
  /**
   * Result codes of addRequestNoRepeat.
   */
  public final static int STATUS_FAIL = 0;
  public final static int STATUS_SUCCESS = 1;
  public final static int STATUS_REPEAT = 2;

  private final String TAG = "DownloadTaskManager";
  /**
   * Set to this at the end of the constructor, so getInstance returns this object unless finalize
   * has cleared the field.
   */
  private DownloadTaskManager instance;
  // Copied on each change, so the worker threads that notify can iterate it while the main
  // thread adds or removes a listener.
  private List<DownloadStatusListener> downloadStatusListeners = new CopyOnWriteArrayList<>();
  private DownloadReceiver receiver;
  /**
   * Main-thread handler through which all listener callbacks are posted, except the one visitedAll
   * sends.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Makes repeatPath's check-then-pick atomic, so two concurrent adds of the same name cannot both
   * take one free path.
   */
  private final Object nameLock = new Object();
  /**
   * Row type written by addRequest; the public constructor passes 1, and addCollectionRequest
   * writes 2 instead.
   */
  private int type; // 下载任务类型

  public DownloadTaskManager(Context context) {
    this(context, 1);
  }

  private DownloadTaskManager(Context context, int type) {
    this.type = type;
    DownloadConfig config = Aria.init(App.getInstance()).getDownloadConfig();
    // Aria limits: 4 tasks at once, 4 threads per task, 3 retries, progress every 500 ms with
    // speed converted to readable units.
    config.setMaxTaskNum(4);
    config.setThreadNum(4);
    config.setConvertSpeed(true);
    config.setReTryNum(3);
    config.setUpdateInterval(500);
    receiver = Aria.download(this);
    // 取消所有未完成的下载
    List<DownloadEntity> entities = receiver.getAllNotCompleteTask();
    if (entities != null) {
      for (DownloadEntity entity : receiver.getAllNotCompleteTask()) {
        receiver.load(entity.getId()).cancel(true);
      }
    }
    // From here Aria callbacks reach onPre through onComplete by way of the listener proxy.
    receiver.register();
    instance = this;
  }

  @Override protected void finalize() throws Throwable {
    super.finalize();

    receiver.unRegister();
    instance = null;
  }

  /**
   * Builds a new manager only when the field is null and stores it in this object's field; the new
   * manager registers with Aria itself.
   */
  public synchronized void init(Context context) {
    if (instance == null) {
      instance = new DownloadTaskManager(context);
    }
  }

  /**
   * Ends this manager (App drops it, so a next login builds a new one registered with Aria).
   */
  public void deInit() {
    // Listeners are cleared before cancelAllDownloading runs, so no listener hears about these
    // cancels.
    unregisterAria();
    downloadStatusListeners.clear();
    cancelAllDownloading();
  }

  public void unregisterAria() {
    if (receiver != null) {
      receiver.stopAllTask();
      receiver.unRegister();
    }
  }

  public DownloadTaskManager getInstance() {
    if (instance == null) {
      init(App.getInstance());
    }
    return instance;
  }

  public QueryBuilder<DownloadTaskTable> getQuery() {
    return getQuery(null);
  }

  /**
   * A null dao falls back to the session's DAO.
   */
  public QueryBuilder<DownloadTaskTable> getQuery(DownloadTaskTableDao dao) {
    if (dao == null) {
      dao = GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    }
    return dao.queryBuilder();
  }

  /**
   * The row is built on the calling thread and written on a new thread as an upsert keyed by the
   * Aria entity id. callBack runs on that worker thread, which is why callers post to handler from
   * it.
   */
  private void saveOne(final DownloadEntity entity, final String title, final int type,
      final CallBack callBack) {
    final DownloadTaskTable taskTable = new DownloadTaskTable();
    final String lessonId = SocketClient.getInstance().getLessonId();
    taskTable.setId(entity.getId());
    taskTable.setKey(entity.getKey());
    taskTable.setLessonId(lessonId);
    taskTable.setTitle(title);
    taskTable.setType(type);
    taskTable.setContent(entity);
    taskTable.setCreateTime(System.currentTimeMillis());
    new Thread(() -> {
      DownloadTaskTableDao dao =
          GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
      // A count with limit(1) only tests whether a row with this id exists.
      if (dao.queryBuilder().where(DownloadTaskTableDao.Properties.Id.eq(entity.getId())).limit(1)
          .count() > 0) {
        dao.update(taskTable);
      } else {
        dao.insert(taskTable);
      }
      if (callBack != null) {
        callBack.onCallback(taskTable);
      }
    }).start();
  }

  /**
   * Deletes the row whose id equals the entity's id on a new thread; callBack receives null when
   * no row matched.
   */
  public void deleteOne(final DownloadEntity entity, final CallBack callBack) {
    new Thread(() -> {
      DownloadTaskTableDao dao =
          GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
      final DownloadTaskTable taskTable = dao.queryBuilder()
          .where(DownloadTaskTableDao.Properties.Id.eq(entity.getId())).unique();
      if (taskTable != null) {
        dao.delete(taskTable);
      }
      if (callBack != null) {
        callBack.onCallback(taskTable);
      }
    }).start();
  }

  /**
   * Duplicates are detected with equals and are not added again.
   */
  public void addDownloadStatusListener(DownloadStatusListener listener) {
    if (downloadStatusListeners.contains(listener)) {
      return;
    }
    downloadStatusListeners.add(listener);
  }

  public void removeDownloadStatusListener(DownloadStatusListener listener) {
    downloadStatusListeners.remove(listener);
  }

  /**
   * @return 0: 失败  1: 成功 2: 重复
   */
  public int addRequestNoRepeat(String url) {
    // REPEAT means Aria already returns entities for this URL, whatever their state.
    if (receiver.getDownloadEntity(url) != null) {
      return STATUS_REPEAT;
    }
    int lastSp = url.lastIndexOf("/");
    String name = url.substring(lastSp > -1 ? lastSp : 0);
    File file = new File(FileManager.getInstance().getHttpTempDir(), name);
    return addRequest(url, file.getAbsolutePath()) ? STATUS_SUCCESS : STATUS_FAIL;
  }

  public boolean addRequest(String url) {
    int lastSp = url.lastIndexOf("/");
    String name = url.substring(lastSp > -1 ? lastSp : 0);
    File file = new File(FileManager.getInstance().getHttpTempDir(), name);
    return addRequest(url, file.getAbsolutePath());
  }

  /**
   * Returns the first path in use neither on disk nor as an Aria downloadPath. Example: with a.pdf
   * taken, it tries a(1).pdf, then a(2).pdf; "a.tar.gz" splits at the last dot into a.tar(1).gz;
   * "readme" becomes readme(1). Candidates after the first sit in the HTTP temp directory,
   * whatever directory the input had.
   */
  private File repeatPath(File file) {
    String name = file.getName();
    int lastSp = name.lastIndexOf(".");
    String tmpName;
    if (lastSp > -1) {
      tmpName = name.substring(0, lastSp);
    } else {
      tmpName = name;
    }
    String tmpFmt;
    if (lastSp > -1) {
      tmpFmt = name.substring(lastSp);
    } else {
      tmpFmt = "";
    }
    synchronized (nameLock) {
      int i = 1;
      // The database check covers queued tasks whose file does not exist yet.
      while (file.exists() || DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?",
          file.getAbsolutePath())) {
        file = new File(FileManager.getInstance().getHttpTempDir(), tmpName + "(" + i + ")" + tmpFmt
        );
        i++;
      }
    }
    return file;
  }

  /**
   * @return 0: 失败  1: 成功 2: 重复
   */
  public int addRequestNoRepeat(String url, String savePath) {
    if (receiver.getDownloadEntity(url) != null) {
      return STATUS_REPEAT;
    }
    return addRequest(url, savePath) ? STATUS_SUCCESS : STATUS_FAIL;
  }

  /**
   * A blank title becomes the final file name chosen by repeatPath. When create() returns -1, no
   * row is written and no listener is told.
   */
  public boolean addRequest(String url, String savePath, String title) {
    final File file = repeatPath(new File(savePath));
    if (title == null || title.trim().equals("")) {
      title = file.getName();
    }
    long id = receiver.load(url).setFilePath(file.getAbsolutePath()).create();
    if (id != -1) {
      DownloadEntity entity = receiver.getDownloadEntity(id);
      saveOne(entity, title, type, v -> {
        for (DownloadStatusListener listener : downloadStatusListeners) {
          handler.post(() -> listener.onAdd(v));
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Same as addRequest(url, savePath, title), but writes type 2, which onComplete files as a
   * student collection.
   */
  public boolean addCollectionRequest(String url, String savePath, String title) {
    final File file = repeatPath(new File(savePath));
    if (title == null || title.trim().equals("")) {
      title = file.getName();
    }
    long id = receiver.load(url).setFilePath(file.getAbsolutePath()).create();
    if (id != -1) {
      DownloadEntity entity = receiver.getDownloadEntity(id);
      saveOne(entity, title, 2, v -> {
        for (DownloadStatusListener listener : downloadStatusListeners) {
          handler.post(() -> listener.onAdd(v));
        }
      });
      return true;
    }
    return false;
  }

  /**
   * The title is always the file name chosen by repeatPath.
   */
  public boolean addRequest(String url, String savePath){
    final File file = repeatPath(new File(savePath));
    long id = receiver.load(url).setFilePath(file.getAbsolutePath()).create();
    if (id != -1) {
      DownloadEntity entity = receiver.getDownloadEntity(id);
      saveOne(entity, file.getName(), type, v -> {
        for (DownloadStatusListener listener : downloadStatusListeners) {
          handler.post(() -> listener.onAdd(v));
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Returns an empty list when Aria has none, so callers need no null check.
   */
  public List<DownloadEntity> getEntity(String url) {
    List<DownloadEntity> list = receiver.getDownloadEntity(url);
    if (list == null) {
      return new ArrayList<>();
    }
    return list;
  }

  /**
   * Ignores the lesson and returns every task.
   */
  public List<DownloadTaskTable> getLessonTasksAuto() {
    return getAllTasks();
  }

  public List<DownloadTaskTable> getLessonTasks() {
    return getLessonTasks(SocketClient.getInstance().getLessonId());
  }

  /**
   * Returns the lesson's rows, newest first. Rows whose Aria entity is missing or has no file path
   * are deleted from the table during the read; the others get the live entity, so progress is
   * current.
   */
  public List<DownloadTaskTable> getLessonTasks(String lessonId) {
    DownloadTaskTableDao dao =
        GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    List<DownloadTaskTable> list = getQuery(dao).where(
        DownloadTaskTableDao.Properties.LessonId.eq(lessonId))
        .orderDesc(DownloadTaskTableDao.Properties.CreateTime)
        .list();
    for (Iterator<DownloadTaskTable> iterator = list.iterator(); iterator.hasNext(); ) {
      DownloadTaskTable taskTable = iterator.next();
      DownloadEntity entity = receiver.load(taskTable.getId()).getEntity();
      if (entity == null || entity.getFilePath() == null) {
        dao.delete(taskTable);
        iterator.remove();
      } else {
        taskTable.setContent(entity);
      }
    }
    return list;
  }

  public List<DownloadTaskTable> getAllTasks() {
    DownloadTaskTableDao dao =
        GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    List<DownloadTaskTable> list = getQuery(dao).orderDesc(DownloadTaskTableDao.Properties.CreateTime)
        .list();
    for (Iterator<DownloadTaskTable> iterator = list.iterator(); iterator.hasNext(); ) {
      DownloadTaskTable taskTable = iterator.next();
      DownloadEntity entity = receiver.load(taskTable.getId()).getEntity();
      if (entity == null || entity.getFilePath() == null) {
        dao.delete(taskTable);
        iterator.remove();
      } else {
        taskTable.setContent(entity);
      }
    }
    return list;
  }
  /**
   * Deletes every row on the calling thread; Aria tasks and files stay untouched.
   */
  public void deleteAllTasks() {
    DownloadTaskTableDao dao =
            GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    List<DownloadTaskTable> list = getQuery(dao).orderDesc(DownloadTaskTableDao.Properties.CreateTime)
            .list();
    for (Iterator<DownloadTaskTable> iterator = list.iterator(); iterator.hasNext(); ) {
      DownloadTaskTable taskTable = iterator.next();
      dao.delete(taskTable);
      iterator.remove();
    }

  }
  /**
   * Deletes each row whose title equals the argument, which must not be null.
   */
  public void deleteOneTasks(String title) {
    DownloadTaskTableDao dao =
            GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    List<DownloadTaskTable> list = getQuery(dao).orderDesc(DownloadTaskTableDao.Properties.CreateTime)
            .list();
    for (Iterator<DownloadTaskTable> iterator = list.iterator(); iterator.hasNext(); ) {
      DownloadTaskTable taskTable = iterator.next();
      if (title.equals(taskTable.getTitle())){
        dao.delete(taskTable);
        iterator.remove();
      }

    }

  }

  /**
   * A null list or any exception from Aria gives 0.
   */
  public int getNotCompleteNum() {
    try {
      if (receiver.getAllNotCompleteTask() != null) {
        return receiver.getAllNotCompleteTask().size();
      }
      return 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Runs on a new thread; each cancel later arrives at onCancel, which deletes the task's row.
   */
  public void cancelAllDownloading() {
    new Thread(() -> {
      List<DownloadEntity> tasks = receiver.getAllNotCompleteTask();
      if (tasks == null) {
        return;
      }
      for (DownloadEntity entity : tasks) {
        cancel(entity.getId());
      }
    }).start();
  }

  /**
   * Runs on the calling thread and cancels each unfinished task whose URL equals url exactly.
   */
  public void cancelDownloadingByUrl(String url) {
    List<DownloadEntity> tasks = receiver.getAllNotCompleteTask();
    if (tasks == null) {
      return;
    }
    for (DownloadEntity entity : tasks) {
      if (entity.getUrl().equals(url)) {
        cancel(entity.getId());
      }
    }
  }

  /**
   * A null argument marks every row; getAllTasks also prunes stale rows first. The handler uses
   * the caller's looper, so onVisitedChange runs on the calling thread, and only
   * SimpleDownloadStatusListener instances get it.
   */
  public void visitedAll(List<DownloadTaskTable> taskTables) {
    final List<DownloadTaskTable> finalTaskTables =
        (taskTables == null ? getLessonTasksAuto() : taskTables);
    Handler handler = new Handler(Looper.myLooper());
    new Thread(() -> {
      DownloadTaskTableDao dao =
          GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
      for (DownloadTaskTable taskTable : finalTaskTables) {
        taskTable.setVisited(true);
        dao.update(taskTable);
      }
      for (DownloadStatusListener listener : downloadStatusListeners) {
        if (listener instanceof SimpleDownloadStatusListener) {
          handler.post(((SimpleDownloadStatusListener) listener)::onVisitedChange);
        }
      }
    }).start();
  }

  /**
   * A null or empty lesson id counts unvisited rows across all lessons.
   */
  public long getUnVisitedCountAuto() {
    String lesson = SocketClient.getInstance().getLessonId();
    if (lesson == null || lesson.equals("")) {
      return getUnVisitedCount();
    } else {
      return getUnVisitedCount(lesson);
    }
  }

  public long getUnVisitedCount() {
    return getQuery().where(DownloadTaskTableDao.Properties.Visited.eq(false)).count();
  }

  public long getUnVisitedCount(String lessonId) {
    return getQuery().where(DownloadTaskTableDao.Properties.LessonId.eq(lessonId))
        .where(DownloadTaskTableDao.Properties.Visited.eq(false))
        .count();
  }

  public void pause(long id) {
    receiver.load(id).stop();
  }

  public void resume(long id) {
    receiver.load(id).resume();
  }

  public void restart(long id) {
    receiver.load(id).reStart();
  }

  public void reTry(long id) {
    receiver.load(id).reTry();
  }

  /**
   * A null target is skipped.
   */
  public void cancel(long id) {
    HttpNormalTarget target = receiver.load(id);
    if (target != null) {
      target.cancel(true);
    }
  }

  /**
   * Each event posts one runnable per listener; task.getEntity() is read when the runnable runs,
   * not when it is posted.
   */
  protected void onPre(DownloadTask task) {
    MyLogger.d(TAG, "pre: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onPre(task.getEntity()));
    }
  }

  protected void onStart(DownloadTask task) {
    MyLogger.d(TAG, "start: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onStart(task.getEntity()));
    }
  }

  protected void onRunning(DownloadTask task) {
    MyLogger.d(TAG, "running: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onProcess(task.getEntity()));
    }
  }

  /**
   * The row is deleted first and listeners are told afterwards from the worker thread, so a
   * listener that reloads the task list no longer sees it.
   */
  protected void onCancel(DownloadTask task) {
    MyLogger.d(TAG, "cancel: " + task.getKey());
    deleteOne(task.getEntity(), (ignore) -> {
      for (DownloadStatusListener listener : downloadStatusListeners) {
        handler.post(() -> listener.onCancel(task.getEntity()));
      }
    });
  }

  /**
   * A null task is ignored.
   */
  protected void onFail(DownloadTask task) {
    if (task == null) return;
    MyLogger.d(TAG, "fail: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onFail(task.getEntity()));
    }
  }

  protected void onPause(DownloadTask task) {
    MyLogger.d(TAG, "pause: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onPause(task.getEntity()));
    }
  }

  protected void onResume(DownloadTask task) {
    MyLogger.d(TAG, "resume: " + task.getKey());
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onResume(task.getEntity()));
    }
  }

  /**
   * The file at BASE_PATH + "/update.apk" returns early: it is not copied and no listener is told.
   * Other files go to FileManager under the current subject name, or "其他" when there is none. A
   * type-2 row goes in as a student collection and also posts EventCollectionAdd with the URL;
   * other files, or files without a row, go in as downloads.
   */
  protected void onComplete(DownloadTask task) {
    MyLogger.d(TAG, "complete: " + task.getKey() + " => " + task.getFilePath());
    // 更新升级包不复制到缓存文件夹
    if (task.getFilePath().equals(FileManager.getInstance().BASE_PATH + "/update.apk")) {
      return;
    }
    DownloadEntity entity = task.getEntity();
    DownloadTaskTableDao dao =
        GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
    DownloadTaskTable taskTable = dao.queryBuilder()
        .where(DownloadTaskTableDao.Properties.Id.eq(entity.getId()))
        .unique();
    File addFile;
    if (taskTable != null
        && taskTable.getType() == 2) {
      addFile = FileManager.getInstance()
          .addOtherTypeFileSync(new File(entity.getFilePath()),
              (taskTable == null ? entity.getFileName() : taskTable.getTitle()),
              FileTable.SRC_TYPE_STUDENT_COLLECTION,
              SocketClient.getInstance().getSubjectListResult() != null ?
                  SocketClient.getInstance().getSubjectListResult().getSubjectName() : "其他",
              entity.getRealUrl());
      EventBus.getDefault().post(new MyEvent(EventTag.EventCollectionAdd, entity.getUrl()));
    } else {
      addFile = FileManager.getInstance()
          .addOtherTypeFileSync(new File(entity.getFilePath()),
              (taskTable == null ? entity.getFileName() : taskTable.getTitle()),
              FileTable.SRC_TYPE_DOWNLOAD,
              SocketClient.getInstance().getSubjectListResult() != null ?
                  SocketClient.getInstance().getSubjectListResult().getSubjectName() : "其他",
              entity.getRealUrl());
    }
    // The entity now points at the path FileManager returned, and update() persists that path.
    entity.setFilePath(addFile.getAbsolutePath());
    try {
      entity.update();
    } catch (Exception e) {
      if (DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?",
          addFile.getAbsolutePath())) {
        Bugly.handleCatchException(Thread.currentThread(),
            new Exception("下载路径重复: " + addFile.getAbsolutePath()), null, null, false);
      } else {
        Bugly.handleCatchException(Thread.currentThread(),
            new Exception("更新下载数据失败: " + e.getMessage()), null, null, false);
      }
    }
    for (DownloadStatusListener listener : downloadStatusListeners) {
      handler.post(() -> listener.onComplete(entity));
    }
  }

  /**
   * Called on the worker thread of saveOne or deleteOne, never on the main thread.
   */
  public interface CallBack {
    void onCallback(DownloadTaskTable taskTable);
  }
}
