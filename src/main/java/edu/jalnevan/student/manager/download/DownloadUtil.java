/*
 * Static helpers that take download and "collection" requests, some arriving from the jsbridge web
 * layer as JSON text with a CallBackFunction for the reply. They turn a URL into a normalized
 * download URL and a guessed file name, check earlier results in two places (Aria entities held by
 * App's download task manager and GreenDAO FileTable rows), delete earlier copies when needed, and
 * queue a new request whose target lies in FileManager's HTTP temp directory. Outcomes are shown
 * as short toasts posted to the main looper. Web-facing methods always answer through the
 * callback, either with "true"/"false" or with a JSON object holding "success" and "error". The
 * class keeps no state of its own; everything goes through App.getInstance() and the DAO session
 * singleton.
 */
package edu.jalnevan.student.manager.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.arialyy.aria.core.download.DownloadEntity;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.DownloadTaskTableDao;
import edu.jalnevan.student.db.greendao.FileTableDao;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.view_lib.dialog.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import the.flash.util.GsonUtils;

public class DownloadUtil {

    public static void clearDownloadTask() {
        App.getInstance().getDownloadTaskManager().deleteAllTasks();
    }

    public static void removeOneDownloadTask(String title) {
        App.getInstance().getDownloadTaskManager().deleteOneTasks(title);
    }

    /**
     * Gson reads the JSON object into a Map, and only String-valued "title" and "url" entries are
     * kept. A numeric title, for example, is skipped and leaves title null, which sends the
     * request down the failure branch. If a key appears twice, Gson's map holds only one value for
     * it.
     */
    public static void webDownloadSource(Context context, String data, CallBackFunction function, boolean isCheck) {
        String url = null;
        String title = null;
        Map<?, ?> params = GsonUtils.getGsonInstance().fromJson(data, Map.class);

        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() instanceof String) {
                if (entry.getKey().equals("title"))
                    title = (String) entry.getValue();
                else if (entry.getKey().equals("url"))
                    url = (String) entry.getValue();
            }
        }
        Map<String, String> ret = new HashMap<>();

        // Title must be non-null but may be empty, while url must be non-blank after trimming. For
        // example, {"url":"  ","title":"a"} gives success "false" and a failure toast.
        if (url != null && title != null && !url.trim().equals("")) {
            // URLs whose text starts with "blob" are refused before any lookup or queueing.
            if (url.startsWith("blob")) {
                ret.put("success", "false");
                ret.put("error", "不支持链接 blob !");
                mainToast(context, R.string.tip_download_failed);
            } else {
                ret.put("success", "true");
                ret.put("error", "");
                jsDownload(url, title, context, isCheck);
            }
        } else {
            ret.put("success", "false");
            ret.put("error", "url 不能为空!");
            mainToast(context, R.string.tip_download_failed);
        }
        // Exactly one reply is sent per call, whichever branch ran. A "true" reply only means the
        // request was handed to jsDownload, which may still show a confirm dialog or fail to queue
        // later.
        function.onCallBack(GsonUtils.getGsonInstance().toJson(ret));
    }

    public static void jsDownload(String url, String title, Context context, boolean isCheck) {
        String dUrl = URLUtil.guessUrl(url);
        String fileName = URLUtil.guessFileName(url, null, null);
        checkAndDownload(fileName, dUrl, title == null ? fileName : title, context, isCheck);
    }

    public static void webIsFileDownload(Context context, String url, CallBackFunction function) {
        String ret = "true";
        // For a null or empty url, the reply keeps its initial "true" and only a toast reports the
        // missing parameter.
        if (url != null && !"".equals(url)) {
            ret = isFileDownload(url) ? "true" : "false";
        } else {
            mainToast(context, context.getString(R.string.tip_empty_params,"url"));
        }
        function.onCallBack(ret);
    }

    /**
     * A path is returned only after isFileDownload agrees. The rows matched are those whose
     * FileName equals the guessed name OR whose SourceUrl equals url, and the path of the last row
     * in query order wins. If isFileDownload was satisfied only by an Aria entity and no FileTable
     * row matches, the result is "".
     */
    public static String getFileDownloadPath(String url) {
        if (isFileDownload(url)) {
            FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
            String fileName = URLUtil.guessFileName(url, null, null);
            List<FileTable> list = dao.queryBuilder().
                    whereOr(FileTableDao.Properties.FileName.eq(fileName),
                            FileTableDao.Properties.SourceUrl.eq(url)).list();
            if (list.size() > 0) {
                return list.get(list.size() - 1).getPath();
            } else {
                return "";
            }
        } else
            return "";
    }

    public static boolean isFileDownload(String url) {
        //检测之前是否下载过文件
        List<DownloadEntity> entities =
                App.getInstance().getDownloadTaskManager().getEntity(url);
        if (entities != null && entities.size() > 0) {
            boolean isExist = false;
            // The loop does not stop at the first hit; one existing file among the entities is
            // enough.
            for (DownloadEntity entity : entities) {
                if (new File(entity.getFilePath()).exists())
                    isExist = true;
            }
            if (isExist) return true;
        }
        FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        String fileName = URLUtil.guessFileName(url, null, null);
        return dao.queryBuilder().where(
                FileTableDao.Properties.FileName.eq(fileName))
                .count() <= 0 ? false : true;
    }

//检测文件 命名重复
    private static String repeatName(String name) {
        // The name is split at its last dot, then "(i)" is inserted before the extension, with i
        // counting up from 1, until no FileTable row carries that FileName. If "a.pdf" and
        // "a(1).pdf" are both recorded, the result is "a(2).pdf". "readme" becomes "readme(1)",
        // and "x.tar.gz" becomes "x.tar(1).gz". Only database names are compared, not files in the
        // directory, and each attempt runs a count query.
        FileTableDao fileTableDao =
                GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();

        int lastSp = name.lastIndexOf(".");
        String tmpName = lastSp > -1 ?
                name.substring(0, lastSp) : name;
        String tmpFmt = lastSp > -1 ?
                name.substring(lastSp) : "";
        int i = 1;

        while (fileTableDao.queryBuilder().where(FileTableDao.Properties.FileName.eq(name)).count() > 0) {
            name = tmpName + "(" + i + ")" + tmpFmt;
            i ++;
        }
        return name;
    }

    private static void mainToast(Context context, int txt) {
        // Posting to the main looper lets these toasts be raised from worker or bridge threads.
        // The toast is built with App.getInstance() rather than the context argument.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(App.getInstance(), txt, Toast.LENGTH_SHORT).show());
    }

    private static void mainToast(Context context, String txt) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(App.getInstance(), txt, Toast.LENGTH_SHORT).show());
    }

//删除下载的文件
    public static void removeDownloadRecord(String dUrl) {
        // For every FileTable row whose SourceUrl equals dUrl, this cancels any running download
        // for that URL, deletes the file, deletes the row, then deletes the matching
        // DownloadTaskTable rows. The count check only guards the loop; with no matching rows
        // nothing happens.
        FileTableDao fileTableDao =
                GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();

        if (fileTableDao.queryBuilder().where
                (FileTableDao.Properties.SourceUrl.eq(dUrl)).count() > 0) {
            for (FileTable fileTable : fileTableDao.queryBuilder().where
                    (FileTableDao.Properties.SourceUrl.eq(dUrl)).list()) {
                App.getInstance().getDownloadTaskManager().cancelDownloadingByUrl(fileTable.getSourceUrl());
                // The boolean from File.delete is ignored, so a file that is already gone does not
                // stop the cleanup.
                new File(fileTable.getPath()).delete();
                fileTableDao.delete(fileTable);

                //remove http download
                DownloadTaskTableDao dao =
                        GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
                // The task table is fetched again, newest CreateTime first, for each FileTable row
                // being removed.
                List<DownloadTaskTable> list = App.getInstance().getDownloadTaskManager().getQuery(dao).
                        orderDesc(DownloadTaskTableDao.Properties.CreateTime).list();

                for (DownloadTaskTable download : list) {
                    // A task row matches on its content entity's URL first; its key is compared
                    // only when there is no content or the content URL differs.
                    if (download.getContent() != null
                            && download.getContent().getUrl().equals(fileTable.getSourceUrl())) {
                        dao.delete(download);
                    } else if (download.getKey() != null && download.getKey().equals(fileTable.getSourceUrl())) {
                        dao.delete(download);
                    }
                }
            }
        }
    }

//检测是否已经下载过
    private static void checkAndDownload(String fileName, String dUrl, String title, Context context, boolean isCheck) {
        // The isCheck flag picks between two behaviours. With isCheck true and earlier rows for
        // dUrl, a dialog asks for confirmation; on consent the old files and records are purged,
        // and a fresh, non-colliding name is chosen before queueing. With isCheck true and no
        // earlier rows, only the new name is chosen. With isCheck false, the old records are
        // purged silently and the download keeps the guessed name unchanged.
        FileTableDao fileTableDao =
                GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        // The count is taken once, before branching. The dialog callback runs its own query, so it
        // sees the rows present at the moment of confirmation.
        long count = fileTableDao.queryBuilder().where
                (FileTableDao.Properties.SourceUrl.eq(dUrl)).count();
        if (isCheck) {
            if (count > 0) {
                //如果已经下载过, 提示重新下载
                new ConfirmDialog(context, "之前下载过此文件,确定重新下载吗?")
                        .show(confirm -> {
                    // Declining the dialog leaves the old file and records in place and queues
                    // nothing.
                    if (confirm) {
                        for (FileTable fileTable : fileTableDao.queryBuilder().where
                                (FileTableDao.Properties.SourceUrl.eq(dUrl)).list()) {
                            App.getInstance().getDownloadTaskManager().
                                    cancelDownloadingByUrl(fileTable.getSourceUrl());
                            new File(fileTable.getPath()).delete();
                            fileTableDao.delete(fileTable);

                            //remove http download
                            DownloadTaskTableDao dao =
                                    GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
                            List<DownloadTaskTable> list = App.getInstance().getDownloadTaskManager().getQuery(dao).
                                    orderDesc(DownloadTaskTableDao.Properties.CreateTime).list();
                            for (DownloadTaskTable download : list) {
                                if (download.getContent() != null && download.getContent().getUrl().equals(fileTable.getSourceUrl())) {
                                    dao.delete(download);
                                } else if (download.getKey() != null && download.getKey().equals(fileTable.getSourceUrl())) {
                                    dao.delete(download);
                                }
                            }
                        }
                        // The no-argument Handler binds to the looper of the thread that creates
                        // it, which here is the thread running the dialog callback. The worker
                        // thread keeps the repeated name queries off that thread, and the post
                        // brings doDownload back onto it.
                        Handler handler = new Handler();
                        new Thread(() -> {
                            String newName = repeatName(fileName);
                            // A name without a dot gets ".unknown" only after repeatName has run.
                            // So "file" with a recorded "file" becomes "file(1).unknown", and the
                            // uniqueness check never sees the suffixed form.
                            if (newName.lastIndexOf(".") == -1) {
                                newName += ".unknown";
                            }
                            File file = new File(FileManager.getInstance().getHttpTempDir(), newName);
                            handler.post(() -> {
                                doDownload(file, dUrl, title, context);
                            });
                        }).start();
                    }
                });
            } else {
                // Same naming path as after confirmation. Here the Handler is created on the
                // caller's thread, so that thread must have a Looper, or the Handler constructor
                // throws.
                Handler handler = new Handler();
                new Thread(() -> {
                    String newName = repeatName(fileName);
                    if (newName.lastIndexOf(".") == -1) {
                        newName += ".unknown";
                    }
                    File file = new File(FileManager.getInstance().getHttpTempDir(), newName);
                    handler.post(() -> {
                        doDownload(file, dUrl, title, context);
                    });
                }).start();
            }
        } else {
            if (count > 0) {
                for (FileTable fileTable : fileTableDao.queryBuilder().where
                        (FileTableDao.Properties.SourceUrl.eq(dUrl)).list()) {
                    App.getInstance().getDownloadTaskManager().
                            cancelDownloadingByUrl(fileTable.getSourceUrl());
                    new File(fileTable.getPath()).delete();
                    fileTableDao.delete(fileTable);

                    //remove http download
                    DownloadTaskTableDao dao =
                            GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
                    List<DownloadTaskTable> list = App.getInstance().getDownloadTaskManager().getQuery(dao).
                            orderDesc(DownloadTaskTableDao.Properties.CreateTime).list();
                    for (DownloadTaskTable download : list) {
                        if (download.getContent() != null && download.getContent().getUrl().equals(fileTable.getSourceUrl())) {
                            dao.delete(download);
                        } else if (download.getKey() != null && download.getKey().equals(fileTable.getSourceUrl())) {
                            dao.delete(download);
                        }
                    }
                }
            }
            // In the non-check path the guessed file name is used as is, with neither repeatName
            // nor the ".unknown" suffix.
            File file = new File(FileManager.getInstance().getHttpTempDir(), fileName);
            doDownload(file, dUrl, title, context);
        }
    }

    /**
     * Earlier records for dUrl are always purged, with no dialog, and the collection then keeps
     * the guessed name unchanged.
     */
    private static void checkAndCollect(String fileName, String dUrl, String title, Context context) {
        FileTableDao fileTableDao =
                GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        if (fileTableDao.queryBuilder().where
                (FileTableDao.Properties.SourceUrl.eq(dUrl)).count() > 0) {
            for (FileTable fileTable : fileTableDao.queryBuilder().where
                    (FileTableDao.Properties.SourceUrl.eq(dUrl)).list()) {
                App.getInstance().getDownloadTaskManager().
                        cancelDownloadingByUrl(fileTable.getSourceUrl());
                new File(fileTable.getPath()).delete();
                fileTableDao.delete(fileTable);
                DownloadTaskTableDao dao =
                        GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
                List<DownloadTaskTable> list = App.getInstance().getDownloadTaskManager().getQuery(dao).
                        orderDesc(DownloadTaskTableDao.Properties.CreateTime).list();
                for (DownloadTaskTable download : list) {
                    if (download.getContent() != null && download.getContent().getUrl().equals(fileTable.getSourceUrl())) {
                        dao.delete(download);
                    } else if (download.getKey() != null && download.getKey().equals(fileTable.getSourceUrl())) {
                        dao.delete(download);
                    }
                }
            }
        }
        File file = new File(FileManager.getInstance().getHttpTempDir(), fileName);
        doCollect(file, dUrl, title, context);
    }

//下载文件, 显示提示
    private static void doDownload(File file, String dUrl, String title, Context context) {
        // The absolute path in the temp directory is where the task manager is asked to save. Its
        // boolean result picks the "added" or "failed" toast.
        String savePath = file.getAbsolutePath();
        if (App.getInstance().getDownloadTaskManager().addRequest(dUrl, savePath, title)) {
            mainToast(context, R.string.tip_download_add);
        } else {
            mainToast(context, R.string.tip_download_failed);
        }
    }

    public static void jsDownloadAndCollection(String url, String title, Context context) {
        // Uses the same URL normalization and name guessing as jsDownload, but routes to the
        // collection path and never asks for confirmation.
        String dUrl = URLUtil.guessUrl(url);
        String fileName = URLUtil.guessFileName(url, null, null);
        checkAndCollect(fileName, dUrl, title == null ? fileName : title, context);
    }

    public static void jsCheckCollection(Context context, String url, CallBackFunction function) {
        String ret = "true";
        // As in webIsFileDownload, a null or empty url leaves the reply at "true" and only shows a
        // toast.
        if (url != null && !"".equals(url)) {
            ret = jsFileCollected(url) ? "true" : "false";
        } else {
            mainToast(context, context.getString(R.string.tip_empty_params,"url"));
        }
        function.onCallBack(ret);
    }
    public static void jsRemoveCollect(String dUrl) {
        FileTableDao fileTableDao =
                GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        // The two conditions passed to where are combined with AND, so only collection-type rows
        // for this URL match. Files stay on disk; each row is demoted to SRC_TYPE_DOWNLOAD, and
        // the EventBus event carrying dUrl is posted only when at least one row changed.
        if (fileTableDao.queryBuilder().where
                (FileTableDao.Properties.SourceUrl.eq(dUrl),
                        FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_STUDENT_COLLECTION)).count() > 0) {
            for (FileTable fileTable : fileTableDao.queryBuilder().where
                    (FileTableDao.Properties.SourceUrl.eq(dUrl),
                            FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_STUDENT_COLLECTION)).list()) {
                fileTable.setType(FileTable.SRC_TYPE_DOWNLOAD);
                fileTableDao.update(fileTable);
            }
            EventBus.getDefault().post(new MyEvent(EventTag.EventCollectionRemove, dUrl));
        }
    }

    public static boolean jsFileCollected(String url) {
        // The result is true only when isFileCollected agrees, a collection row supplies a
        // non-empty path, and that file exists. An Aria entity alone can satisfy isFileCollected,
        // yet still yield false here when no collection row exists. isFileCollected runs twice,
        // since getCollectPath repeats it.
        if (isFileCollected(url)){
            String path = getCollectPath(url);
            if (TextUtils.isEmpty(path))
                return false;
            File localFile = new File(path);
            if (!localFile.exists())
                return false;
            return true;
        } else
            return false;
    }

    /**
     * Unlike isFileDownload, the database fallback matches on SourceUrl AND the collection type
     * rather than on file name. The Aria check comes first, though, so an ordinary download whose
     * file exists also returns true.
     */
    public static boolean isFileCollected(String url) {
        //检测之前是否下载或收藏过文件
        List<DownloadEntity> entities =
                App.getInstance().getDownloadTaskManager().getEntity(url);
        if (entities != null && entities.size() > 0) {
            boolean isExist = false;
            for (DownloadEntity entity : entities) {
                if (new File(entity.getFilePath()).exists())
                    isExist = true;
            }
            if (isExist) return true;
        }
        FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        return dao.queryBuilder().where(FileTableDao.Properties.SourceUrl.eq(url),
                FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_STUDENT_COLLECTION))
                .count() <= 0 ? false : true;
    }

    private static void doCollect(File file, String dUrl, String title, Context context) {
        String savePath = file.getAbsolutePath();
        // Mirrors doDownload but calls addCollectionRequest, and its toasts use fixed success and
        // failure texts instead of string resources.
        if (App.getInstance().getDownloadTaskManager().addCollectionRequest(dUrl, savePath, title)) {
            mainToast(context, "收藏成功");
        } else {
            mainToast(context, "收藏出错了");
        }
    }

    public static String getCollectPath(String url) {
        // The path comes from the last collection-type row for this exact URL in query order. The
        // method returns "" when the check fails or no such row exists.
        if (isFileCollected(url)) {
            FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
            List<FileTable> list = dao.queryBuilder().
                    where(FileTableDao.Properties.SourceUrl.eq(url),
                            FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_STUDENT_COLLECTION)).list();
            if (list.size() > 0) {
                return list.get(list.size() - 1).getPath();
            } else {
                return "";
            }
        } else
            return "";
    }
}
