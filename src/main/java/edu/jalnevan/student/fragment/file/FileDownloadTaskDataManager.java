/*
 * Keeps a list of FileDataBean entries that mirrors the lesson's download tasks and relays changes
 * to registered Handlers. The constructor loads the current tasks and registers with SocketClient
 * and the download task manager. After that, onAdd appends a converted bean and onAnyThings
 * updates the bean mapped by id, and each sends a message to every callback handler. destroy
 * undoes both registrations. Bean ids combine a per-instance prefix with the task id, which is how
 * retry tells local download tasks from socket-side files.
 */
package edu.jalnevan.student.fragment.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;

import edu.jalnevan.student.App;
import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.download.SimpleDownloadStatusListener;
import edu.jalnevan.student.netty.client.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import the.flash.bean.filetrans.FileDataBean;

/**
 * 作用: 学生端 文件 下载数据管理
 */
public class FileDownloadTaskDataManager {
    /**
     * Returned directly by getReceiveFiles. It holds the same bean objects as downloadMap, so an
     * update made through the map shows in this list.
     */
    private final List<FileDataBean> files = new ArrayList<>();

    /**
     * Maps a generated file id to its bean. It is never cleared; a reload overwrites entries that
     * have the same id.
     */
    private final HashMap<String, FileDataBean> downloadMap = new HashMap<>();
    private final List<Handler> callbackHandlers = new ArrayList<>();

    /**
     * Per-instance id prefix: "web_", then the current millis in hex, then a random value from
     * 1000 to 8999 in hex.
     */
    private final String currentKeySub;
    private final Handler handler;
    private final SimpleDownloadStatusListener simpleDownloadStatusListener;

    public FileDownloadTaskDataManager() {
        // For example, millis 255 and a random value of 4096 give "web_ff1000".
        currentKeySub = "web_" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString((int) (1000 + Math.random() * 8000));
        loadCurrentFiles();

        // Uses the constructing thread's looper, so the constructor must run on a thread that has
        // a Looper.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };
        simpleDownloadStatusListener = new SimpleDownloadStatusListener() {
            @Override
            public void onAdd(DownloadTaskTable entity) {
                // A new task is indexed by id and appended to the end of the list, then announced
                // to the callback handlers.
                FileDataBean bean = convertDownload(entity);
                downloadMap.put(bean.getFileId(), bean);
                files.add(bean);

                // 新增下载任务
                invokeEvent(SocketClient.RESOURCE_DOWNLOAD_ADD, bean);
            }

            @Override
            public void onAnyThings(DownloadEntity entity) {
                super.onAnyThings(entity);
                // If the id is not in downloadMap, a new empty bean is sent instead.
                FileDataBean bean = refreshDownload(entity);
                // 下载任务状态更新
                invokeEvent(SocketClient.FILE_DOWNLOAD_STATE_CHANGE, bean);
            }
        };
        SocketClient.getInstance().regHandler(handler);
        App.getInstance().getDownloadTaskManager().addDownloadStatusListener(simpleDownloadStatusListener);
    }

    public void destroy() {
        SocketClient.getInstance().unRegHandler(handler);
        App.getInstance().getDownloadTaskManager().removeDownloadStatusListener(simpleDownloadStatusListener);
        callbackHandlers.clear();
    }

    /**
     * Each registered handler receives every event, with what set to the event code and obj set to
     * the bean.
     */
    public void regHandler(Handler handler) {
        callbackHandlers.add(handler);
    }

    public void unRegHandler(Handler handler) {
        callbackHandlers.remove(handler);
    }

    public List<FileDataBean> getReceiveFiles() {
        return files;
    }

    public void retry(FileDataBean bean) {
        // Ids with this instance's prefix are local download tasks. Splitting "web_ff1000_42" on
        // "_" gives ["web", "ff1000", "42"], so task 42 is retried. Any other id is requested
        // again through SocketClient.
        if (bean.getFileId().startsWith(currentKeySub)) {
            long id = Long.parseLong(bean.getFileId().split("_")[2]);
            App.getInstance().getDownloadTaskManager().reTry(id);
        } else {
            SocketClient.getInstance().downLoadFile(bean.getFileId());
        }
    }

    /**
     * 客户端获取后台文件数据处理函数
     */
    private void handMsg(Message msg) {
        switch (msg.what) {
        }
    }

    private void invokeEvent(int what, FileDataBean dataBean) {
        for (Handler callbackHandler : callbackHandlers) {
            // obtainMessage targets this handler, and sendToTarget queues the message on that
            // handler's looper.
            Message message = callbackHandler.obtainMessage();
            message.what = what;
            message.obj = dataBean;
            message.sendToTarget();
        }
    }

    public void loadCurrentFiles() {
        // Only the list is cleared; downloadMap keeps its earlier entries.
        files.clear();

        List<DownloadTaskTable> downloads = App.getInstance().getDownloadTaskManager().getLessonTasksAuto();
        for (DownloadTaskTable download : downloads) {
            if (download.getContent() != null &&
                    download.getContent().getFilePath() != null) {
                download.getContent().getFilePath().startsWith(FileManager.getInstance().getHttpTempDir().getAbsolutePath());
            }
            FileDataBean bean = convertDownload(download);
            downloadMap.put(bean.getFileId(), bean);
            files.add(bean);
        }
    }

    private String getFileId(long id) {
        // For example, task 42 under the prefix "web_ff1000" gets the id "web_ff1000_42".
        return currentKeySub + "_" + id;
    }

    private FileDataBean refreshDownload(DownloadEntity entity) {
        // Only entities converted by this instance are found, because the key uses this instance's
        // prefix.
        String id = getFileId(entity.getId());
        FileDataBean bean = downloadMap.get(id);
        if (bean != null) {
            updateDownload(bean, entity);
            return bean;
        }
        return new FileDataBean();
    }

    private FileDataBean convertDownload(DownloadTaskTable taskTable) {
        FileDataBean dataBean = new FileDataBean();
        DownloadEntity entity = taskTable.getContent();
        dataBean.setFileId(getFileId(entity.getId()));
        dataBean.setFileName(taskTable.getTitle());
        dataBean.setFileSize(Math.max(1, entity.getFileSize()));
        // The create time is stored as a decimal string.
        dataBean.setMasterCreateTime("" + taskTable.getCreateTime());

        dataBean.studentFilePath = entity.getFilePath();

        // Sets progress, size and status from the entity, so the bean reflects the task's current
        // state.
        updateDownload(dataBean, entity);
        return dataBean;
    }

    private void updateDownload(FileDataBean bean, DownloadEntity entity) {
        bean.studentDownloadSize = entity.getCurrentProgress();
        bean.setFileSize(entity.getFileSize());
        // Other, fail and cancel map to failed; running to downloading; complete to success with
        // end time and final path; every other state maps to waiting.
        switch (entity.getState()) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_CANCEL:
                bean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_FAIL);
                break;
            case IEntity.STATE_RUNNING:
                bean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOADING);
                // The start time is estimated backwards from size and speed. Speed is floored at 1
                // to avoid division by zero. For example, 500000 downloaded at speed 250 gives now
                // - 2000000.
                long useTime = bean.studentDownloadSize * 1000L / Math.max(1, entity.getSpeed());
                bean.studentDownloadStartTime = System.currentTimeMillis() - useTime;
                break;
            case IEntity.STATE_COMPLETE:
                bean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_SUCCESS);
                // The completion time and final file path are taken from the entity only once the
                // download reaches the complete state.
                bean.studentDownloadEndTime = entity.getCompleteTime();
                bean.studentFilePath = entity.getFilePath();
                break;
            default:
                bean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_WAITING);
                break;
        }
    }
}
