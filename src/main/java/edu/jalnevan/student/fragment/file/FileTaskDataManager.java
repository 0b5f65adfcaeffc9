/*
 * Keeps one list of file entries that merges files received through the socket client with
 * download tasks from the app's download manager, and forwards each change to registered callback
 * handlers. The constructor fills the list from both sources, then subscribes a handler to the
 * socket client and a status listener to the download manager. destroy removes both subscriptions
 * and drops all callback handlers, so it has to be called when the manager is no longer used.
 * Download entries get ids made of a per-instance prefix plus the task id. The same bean object
 * sits in both the list and the id map, so in-place updates from download callbacks show up in the
 * list.
 */
package edu.jalnevan.student.fragment.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;

import edu.jalnevan.student.App;
import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.manager.download.SimpleDownloadStatusListener;
import edu.jalnevan.student.netty.client.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import the.flash.bean.filetrans.FileDataBean;

/**
 * 统一管理进行中、成功
 */
public class FileTaskDataManager {
    private final Handler handler;
    private final SimpleDownloadStatusListener simpleDownloadStatusListener;
    /**
     * The same list instance is returned by getReceiveFiles, so callers see later additions and
     * replacements without asking again.
     */
    private final List<FileDataBean> files = new ArrayList<>();
    /**
     * Holds download entries only, keyed by generated file id; its values are the very objects
     * stored in files.
     */
    private final HashMap<String, FileDataBean> downloadMap = new HashMap<>();
    private final List<Handler> callbackHandlers = new ArrayList<>();
    /**
     * Prefix for this instance: the current time in hex followed by a random number from 1000 to
     * 8999 in hex; retry uses it to tell this instance's download entries apart from socket
     * entries.
     */
    private final String currentKeySub = "web_" + Long.toHexString(System.currentTimeMillis())
            + Integer.toHexString((int) (1000 + Math.random() * 8000));

    public FileTaskDataManager() {
        // Runs before the socket handler and download listener are registered, so the initial list
        // is complete before any callback can add to it.
        loadCurrentFiles();
        // Bound to the looper of the constructing thread, so socket messages are handled on that
        // thread through handMsg.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };

        simpleDownloadStatusListener = new SimpleDownloadStatusListener() {

            @Override
            public void onAdd(DownloadTaskTable entity) {
                FileDataBean bean = convertDownload(entity);
                downloadMap.put(bean.getFileId(), bean);
                files.add(bean);
                // For each added download task, registered handlers get a new-file event followed
                // by a receive-end event.
                invokeEvent(SocketClient.FILE_NEW_FILE, bean);
                invokeEvent(SocketClient.FILE_NEW_FILE_RECEIVE_END, bean);
            }

            @Override
            public void onAnyThings(DownloadEntity entity) {
                super.onAnyThings(entity);
                // Updates the stored bean in place; for a task id not in the map it yields a new
                // empty bean, which is still broadcast.
                FileDataBean bean = refreshDownload(entity);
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

    public void regHandler(Handler handler) {
        callbackHandlers.add(handler);
    }

    public void unRegHandler(Handler handler) {
        callbackHandlers.remove(handler);
    }

    public List<FileDataBean> getReceiveFiles() {
        return files;
    }

    /**
     * For a download entry whose id is the prefix + "_" + 42, splitting on "_" leaves "42" as the
     * last part and that task is retried; any other id is requested again from the socket client.
     */
    public void retry(FileDataBean bean) {
        if (bean.getFileId().startsWith(currentKeySub)) {
            String[] splits = bean.getFileId().split("_");
            long id = Long.parseLong(splits[splits.length - 1]);
            App.getInstance().getDownloadTaskManager().reTry(id);
        } else {
            SocketClient.getInstance().downLoadFile(bean.getFileId());
        }
    }

    private void handMsg(Message msg) {
        switch (msg.what) {
            // progress updates: replace the stored bean with the same file id
            case SocketClient.FILE_RECEIVE_STATE_CHANGE:
            case SocketClient.FILE_DOWNLOAD_STATE_CHANGE:
                if (msg.obj instanceof FileDataBean) {
                    FileDataBean receiveFile = (FileDataBean) msg.obj;
                    // Linear search by file id; when nothing matches, the list stays as it is but
                    // the event is still forwarded.
                    for (int i = 0; i < files.size(); i++) {
                        if (files.get(i).getFileId().equals(receiveFile.getFileId())) {
                            files.set(i, receiveFile);
                            break;
                        }
                    }
                    invokeEvent(msg.what, receiveFile);
                }
                break;
            // a new file was received
            case SocketClient.FILE_NEW_FILE:
                if (msg.obj instanceof FileDataBean) {
                    // Appended with no duplicate check.
                    files.add((FileDataBean) msg.obj);
                    invokeEvent(msg.what, (FileDataBean) msg.obj);
                }
                break;
        }
    }

    /**
     * Each registered handler gets its own message carrying the same bean object.
     */
    private void invokeEvent(int what, FileDataBean dataBean) {
        for (Handler callbackHandler : callbackHandlers) {
            Message message = callbackHandler.obtainMessage();
            message.what = what;
            message.obj = dataBean;
            message.sendToTarget();
        }
    }

    private void loadCurrentFiles() {
        // Socket entries go first and download tasks after them, which fixes the initial list
        // order.
        files.addAll(SocketClient.getInstance().getReceiveFiles());
        List<DownloadTaskTable> downloads = App.getInstance().getDownloadTaskManager().getLessonTasksAuto();
        for (DownloadTaskTable downloadTaskTable : downloads) {
            FileDataBean fileDataBean = convertDownload(downloadTaskTable);
            downloadMap.put(fileDataBean.getFileId(), fileDataBean);
            files.add(fileDataBean);
        }
    }

    private String getFileId(long downloadId) {
        return currentKeySub + "_" + downloadId;
    }

    private FileDataBean refreshDownload(DownloadEntity entity) {
        String id = getFileId(entity.getId());
        FileDataBean dataBean = downloadMap.get(id);
        if (dataBean != null) {
            updateDownload(dataBean, entity);
            return dataBean;
        } else {
            return new FileDataBean();
        }
    }


    private FileDataBean convertDownload(DownloadTaskTable taskTable) {
        FileDataBean dataBean = new FileDataBean();
        DownloadEntity entity = taskTable.getContent();
        dataBean.setFileId(getFileId(entity.getId()));
        dataBean.setFileName(taskTable.getTitle());
        // A reported size of 0 is stored as 1.
        dataBean.setFileSize(Math.max(1, entity.getFileSize()));
        dataBean.setMasterCreateTime(taskTable.getCreateTime() + "");
        dataBean.studentFilePath = entity.getFilePath();
        updateDownload(dataBean, entity);
        return dataBean;
    }

    // maps the download task state to the student download status code
    private void updateDownload(FileDataBean dataBean, DownloadEntity entity) {
        // Progress is copied before the state switch, so it is refreshed whatever the state is.
        dataBean.studentDownloadSize = entity.getCurrentProgress();
        switch (entity.getState()) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_CANCEL:
                dataBean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_FAIL);
                break;
            case IEntity.STATE_COMPLETE:
                dataBean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_SUCCESS);
                dataBean.studentDownloadEndTime = entity.getCompleteTime();
                break;
            case IEntity.STATE_RUNNING:
                dataBean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOADING);
                // Elapsed time is the downloaded size divided by the speed, with speed floored at
                // 1 to avoid dividing by zero, in milliseconds. For example, 5000 / 1000 = 5 seconds,
                // so the start time is now minus 5000 ms.
                long useTime = dataBean.studentDownloadSize * 1000 / Math.max(1, entity.getSpeed());
                dataBean.studentDownloadStartTime = System.currentTimeMillis() - useTime;
                break;
            // Any state not matched above is reported as waiting.
            default:
                dataBean.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_WAITING);
        }
    }
}
