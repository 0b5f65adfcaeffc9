/*
 * Keeps a per-lesson list of files announced by socket broadcasts, downloads them from OBS object
 * storage in the background and reports each change to listeners on the main thread.
 * dealDistributionBoard adds or removes beans from downloadList and acknowledges every add over
 * the socket. A one-second loop on calExecutor takes beans in STATE_PRE and hands up to
 * MAX_DOWNLOADING_NUM of them to ioExecutor. Each download gets a client from a cached temporary
 * token, writes into the ripper temp directory and ends in STATE_COMPLETE or STATE_FAIL. init
 * restores the list from a file named after the lesson id and deInit writes it back and clears it,
 * so both need the lesson id to be set.
 */
package edu.jalnevan.student.manager;

import android.os.Handler;
import android.os.Looper;

import com.obs.services.ObsClient;
import com.obs.services.model.DownloadFileRequest;
import com.obs.services.model.DownloadFileResult;
import com.obs.services.model.ProgressListener;

import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.RequestInterface;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.GetObsTokenResult;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import the.flash.bean.filetrans.FileTransmitAction;
import the.flash.bean.filetrans.FileTransmitBean;
import the.flash.bean.filetrans.FileTransmitStatus;
import the.flash.protocol.command.broad.file.FileTransmitBoard;

public class FileDistributionManager {
    private final String TAG = "FileDistributionManager";
    /**
     * Limits how many beans are RUNNING at once; ioExecutor has this many threads, so while four
     * downloads run, the list tasks queued on it wait until one ends.
     */
    private static final int MAX_DOWNLOADING_NUM = 4;//同时下载数目

    private static FileDistributionManager instance = null;

    /**
     * Parsed from the token's expires_at; getObsClient compares it with the local clock to decide
     * whether to fetch a new token.
     */
    private volatile LocalDateTime expireTime;
    private volatile GetObsTokenResult obsToken;
    /**
     * Held while a client is built and the bucket is read, so parallel downloads do not refresh
     * the token at the same moment or mix two tokens.
     */
    private final Object tokenLock = new Object();


    /**
     * Created on first use; the constructor starts the polling loop, so the loop begins with the
     * first call.
     */
    public static FileDistributionManager getInstance() {
        if (instance == null) {
            instance = new FileDistributionManager();
        }
        return instance;
    }

    /**
     * Counts downloads started but not yet ended: doDownload raises it before it queues the task
     * and the task lowers it on either outcome, always under synchronized(this).
     */
    private volatile long downloadingCount = 0;

    private final ArrayList<FileTransmitBean> downloadList = new ArrayList<>();

    /**
     * Single thread that runs only downloadLoop.
     */
    private final ScheduledExecutorService calExecutor = new ScheduledThreadPoolExecutor(1);
    private final ScheduledExecutorService ioExecutor = new ScheduledThreadPoolExecutor(MAX_DOWNLOADING_NUM);

    private FileDistributionManager() {

        // Fixed delay: first pass after one second, then one second after each pass ends, so
        // passes never overlap.
        calExecutor.scheduleWithFixedDelay(this::downloadLoop, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * Returns null until the socket client knows a lesson id; the file is named after that id and
     * is cached until deInit resets it.
     */
    private File getSaveFile() {
        if (saveFile == null && SocketClient.getInstance().getLessonId() != null)
            saveFile = new File(FileManager.getInstance().getRipperTempDir(), SocketClient.getInstance().getLessonId());
        return saveFile;
    }

    public void init() {
        // Reading happens on ioExecutor so the caller does not block on file I/O.
        ioExecutor.execute(() -> {
            File file = getSaveFile();
            if (file == null || !file.exists())
                return;
            try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file))) {
                @SuppressWarnings("unchecked")
                ArrayList<FileTransmitBean> list = (ArrayList<FileTransmitBean>) inputStream.readObject();
                // A bean saved as RUNNING lost its download when the list was saved, so it goes
                // back to PRE and downloadLoop starts it again.
                for (FileTransmitBean bean : list)
                    if (bean.public_status == FileTransmitStatus.STATE_RUNNING)
                        bean.public_status = FileTransmitStatus.STATE_PRE;
                // Restored beans are appended to whatever dealDistributionBoard may already have
                // added.
                synchronized (downloadList) {
                    downloadList.addAll(list);
                }
            } catch (IOException | ClassNotFoundException ignored) {
            }
        });
    }

    private File saveFile = null;

    /**
     * Writes the whole list with Java serialization, so FileTransmitBean must be Serializable; a
     * write error is ignored and the list is cleared anyway.
     */
    public void deInit() {
        File file = getSaveFile();
        if (file == null)
            return;
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            outputStream.writeObject(downloadList);
        } catch (IOException ignored) {
        }
        // kept in the lesson's file, so a next lesson starts from its own list
        downloadList.clear();
        // Reset so the next getSaveFile call uses the lesson id current at that time.
        saveFile = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        calExecutor.shutdown();
        ioExecutor.shutdown();
    }

    // Copied on each change, so the download threads that notify can iterate it while the main
    // thread adds or removes a listener.
    private final List<OnDownloadChangeListener> downloadChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Visit listeners receive only the current unvisited count.
     */
    private final ArrayList<OnVisitChangeListener> visitChangeListeners = new ArrayList<>();

    /**
     * Both callbacks run on the main thread and receive the live bean, whose fields may have moved
     * on by the time they run.
     */
    public interface OnDownloadChangeListener {
        void onChanged(FileTransmitBean bean);

        void onRemove(FileTransmitBean bean);
    }

    public interface OnVisitChangeListener {
        void onChanged(int count);
    }

    public void addOnDownloadChangeListener(OnDownloadChangeListener listener) {
        downloadChangeListeners.add(listener);
    }

    public void removeOnDownloadChangeListener(OnDownloadChangeListener listener) {
        downloadChangeListeners.remove(listener);
    }

    public void addOnVisitChangeListener(OnVisitChangeListener listener) {
        visitChangeListeners.add(listener);
    }

    public void removeOnVisitChangeListener(OnVisitChangeListener listener) {
        visitChangeListeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<FileTransmitBean> getDownloadList() {
        return downloadList;
    }

    public void dealDistributionBoard(FileTransmitBoard fileTransmitBoard) {
        ioExecutor.execute(() -> {
            // The whole action runs on ioExecutor under the list lock, so it never interleaves
            // with downloadLoop or init.
            synchronized (downloadList) {
            FileTransmitBean bean = fileTransmitBoard.getBean();
            int action = fileTransmitBoard.getAction();
            if (action == FileTransmitAction.ACTION_ADD) {
                // add to the download list
                boolean have = false;
                // Duplicates are found by public_id.
                for (FileTransmitBean dwnBean : downloadList) {
                    if (dwnBean.public_id == bean.public_id) {
                        have = true;
                        break;
                    }
                }
                // The acknowledgement goes out even for a duplicate, so the sender gets
                // ACTION_ADD_RET either way.
                sendAddedBoard(bean);
                if (have)
                    return;
                // Flag 0 marks the file unvisited for getUnVisitedCount, and PRE queues it for the
                // next downloadLoop pass.
                bean.public_flag = 0;
                bean.public_status = FileTransmitStatus.STATE_PRE;
                downloadList.add(bean);
                performDownloadChanged(bean);
                performVisitChanged();
            } else if (action == FileTransmitAction.ACTION_DELETE) {
                // remove from the download list
                for (FileTransmitBean dwnBean : downloadList) {
                    if (dwnBean.public_id == bean.public_id) {
                        // Leaving the loop right after the removal keeps the for-each from reading
                        // the changed list and throwing ConcurrentModificationException.
                        downloadList.remove(dwnBean);
                        // Only removing an unvisited bean changes the unvisited count.
                        if (dwnBean.public_flag == 0)
                            performVisitChanged();
                        performDownloadRemove(dwnBean);
                        break;
                    }
                }
            }
            }
        });
    }

    public int getUnVisitedCount() {
        int count = 0;
        for (FileTransmitBean bean : downloadList) {
            if (bean.public_flag == 0)
                count++;
        }
        return count;
    }

    /**
     * Marks every bean visited, so listeners then get a count of zero unless a bean is added
     * meanwhile.
     */
    public void visitAll() {
        for (FileTransmitBean bean : downloadList)
            bean.public_flag = 1;
        performVisitChanged();
    }

    /**
     * Puts the matching bean back to PRE; downloadLoop restarts it on its next pass, within about
     * a second.
     */
    public void retryDownload(FileTransmitBean bean) {
        ioExecutor.execute(() -> {
            for (FileTransmitBean transmitBean : downloadList)
                if (transmitBean.public_id == bean.public_id) {
                    transmitBean.public_status = FileTransmitStatus.STATE_PRE;
                    performDownloadChanged(transmitBean);
                    break;
                }
        });
    }

    /**
     * Returns at once when the limit is already reached, without taking the list lock.
     */
    private void downloadLoop() {
        if (downloadingCount >= MAX_DOWNLOADING_NUM)
            return;
        synchronized (downloadList) {
        for (FileTransmitBean bean : downloadList) {
            if (bean.public_status != FileTransmitStatus.STATE_PRE)
                continue;
            try {
                // doDownload raises the counter before it returns, so the check below sees the new
                // value: with two running and five beans in PRE, two start, the count reaches four
                // and the rest wait for later passes.
                doDownload(bean);
            } catch (Exception e) {
                MyLogger.e(TAG, "downloadLoop: ", e);
            }
            if (downloadingCount >= MAX_DOWNLOADING_NUM)
                break;
        }
        }
    }

    private void sendAddedBoard(FileTransmitBean bean) {
        SocketApi.sendFileTransmitBroad(bean, FileTransmitAction.ACTION_ADD_RET);
    }

    /**
     * Called on every progress step as well; only the COMPLETE state is also broadcast over the
     * socket as ACTION_UPDATE.
     */
    private void performDownloadChanged(FileTransmitBean bean) {
        if (bean.public_status == FileTransmitStatus.STATE_COMPLETE)
            SocketApi.sendFileTransmitBroad(bean, FileTransmitAction.ACTION_UPDATE);
        for (OnDownloadChangeListener listener : downloadChangeListeners)
            handlerMain.post(() -> listener.onChanged(bean));
    }

    private void performDownloadRemove(FileTransmitBean bean) {
        for (OnDownloadChangeListener listener : downloadChangeListeners)
            handlerMain.post(() -> listener.onRemove(bean));
    }

    private void performVisitChanged() {
        // Counted once on the calling thread and the same number is posted to every listener.
        int count = getUnVisitedCount();
        for (OnVisitChangeListener listener : visitChangeListeners)
            handlerMain.post(() -> listener.onChanged(count));
    }

    private void doDownload(FileTransmitBean bean) {
        // The bean is marked RUNNING and counted before the task is queued, so the next pass does
        // not pick it a second time.
        bean.public_status = FileTransmitStatus.STATE_RUNNING;
        synchronized (this) { downloadingCount++; }
        performDownloadChanged(bean);
        this.ioExecutor.execute(() -> {
            // The progress callback copies bytes, percent and average speed into the bean,
            // recomputes the time left and notifies listeners.
            if (downloadFile(bean, status -> {
                bean.public_currentProgress = status.getTransferredBytes();
                bean.public_percent = status.getTransferPercentage();
                bean.public_speed = (long) status.getAverageSpeed();
                bean.refreshTimeLeft();
                performDownloadChanged(bean);
            })) {
                bean.public_status = FileTransmitStatus.STATE_COMPLETE;
                bean.public_timeLeft = 0;
                // Registers the downloaded file with FileManager as a master-sourced file under
                // the current subject name.
                FileManager.getInstance().addOtherTypeFile(new File(bean.receiver_filePath), bean.public_fileName, FileTable.SRC_TYPE_MASTER, SocketClient.getInstance().getSubjectListResult().getSubjectName());
                synchronized (this) { downloadingCount--; }
            } else {
                bean.public_status = FileTransmitStatus.STATE_FAIL;
                bean.public_message = "下载失败!";
                synchronized (this) { downloadingCount--; }
            }
            performDownloadChanged(bean);
        });
    }

    private final Handler handlerMain = new Handler(Looper.getMainLooper());

    private boolean downloadFile(FileTransmitBean bean, ProgressListener listener) {
        // The name from the broadcast becomes a path in the ripper temp dir; isInsideDir rejects
        // names such as "../a.pdf" that resolve outside it, and the download then counts as
        // failed.
        String fileName = bean.public_fileName;
        // The trailing "." canonicalises to the temp directory itself, giving the base for
        // isInsideDir.
        File baseDir = new File(FileManager.getInstance().getRipperTempDir(), ".");
        File file = fileName == null ? null : new File(FileManager.getInstance().getRipperTempDir(), fileName);
        if (fileName == null || !isInsideDir(baseDir, file)) {
            MyLogger.e(TAG, "文件名无效: " + fileName, new Throwable());
            return false;
        }
        // Stored on the bean so completion can register the file and it is kept with the list.
        bean.receiver_filePath = file.getPath();
        ObsClient obsClient;
        String bucketName;
        // Client and bucket are taken under one lock so both come from the same token.
        synchronized (tokenLock) {
            obsClient = getObsClient();
            bucketName = obsClient == null ? null : obsToken.getBucketName();
        }
        if (obsClient == null) {
            MyLogger.e(TAG, "获取客户端失败!", new Throwable());
            return false;
        }
        DownloadFileRequest request = new DownloadFileRequest(bucketName, createPath(fileName), bean.receiver_filePath);
        // Checkpointing lets the OBS SDK resume an interrupted download from where it stopped.
        request.setEnableCheckpoint(true);
        // The progress callback fires after every 512000 bytes transferred.
        request.setProgressInterval(500 * 1024L);//设置回调阈值
        if (listener != null)
            request.setProgressListener(listener);
        DownloadFileResult result = null;
        try {
            // Any exception is logged and leaves result null, which makes the method return false.
            result = obsClient.downloadFile(request);
        } catch (Exception e) {
            MyLogger.e(TAG, "下载失败 ", e);
        } finally {
            try {
                // A new client is built for every download, so it is closed here whatever the
                // outcome.
                obsClient.close();
            } catch (IOException ignored) {
            }
        }
        return result != null;
    }

    /**
     * Compares canonical paths with a trailing separator: base "/t/dir" gives prefix "/t/dir/", so
     * "/t/dir2/x" is rejected and so is the directory itself.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For lesson "L1" and name "a.pdf" the object key is "/L1/transmit/a.pdf".
     */
    private String createPath(String name) {
        String lessonId = SocketClient.getInstance().getLessonId();
        return "/" + lessonId + "/transmit/" + name;
    }

    /**
     * Blocking Retrofit call, so it runs only from ioExecutor threads; a body code of 0 means
     * success.
     */
    private boolean reFetchOsbToken() {
        RequestInterface requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        Call<BaseResult<GetObsTokenResult>> tokenCall = requestInterface.getObsToken();
        try {
            Response<BaseResult<GetObsTokenResult>> response = tokenCall.execute();
            BaseResult<GetObsTokenResult> body = response.body();
            if (body != null && body.getCode() == 0) {
                this.obsToken = body.getData();
                this.obsToken.requestTime = System.currentTimeMillis();
                try {
                    String expires_at = this.obsToken.getExpires_at();
                    // Everything from the first dot on is cut before parsing, and the rest is read
                    // as a zone-less local date-time.
                    this.expireTime = LocalDateTime.parse(expires_at.split("\\.")[0], DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A token whose expiry cannot be parsed is dropped, so getObsClient never
                    // holds a token without expireTime.
                    this.obsToken = null;
                    return false;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Fetches when no token is cached, reuses it while the local clock is before expireTime, else
     * drops it and fetches again; returns null when fetching fails, and each call builds a new
     * client the caller must close.
     */
    private ObsClient getObsClient() {
        if (this.obsToken == null) {
            boolean b = reFetchOsbToken();
            if (b) {
                return new ObsClient(obsToken.getAccess(), obsToken.getSecret(),
                        obsToken.getSecuritytoken(), obsToken.getEndpoint());
            } else {
                return null;
            }
        } else {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(this.expireTime)) {
                return new ObsClient(obsToken.getAccess(), obsToken.getSecret(),
                        obsToken.getSecuritytoken(), obsToken.getEndpoint());
            } else {
                this.obsToken = null;
                boolean b = reFetchOsbToken();
                if (b) {
                    return new ObsClient(obsToken.getAccess(), obsToken.getSecret(),
                            obsToken.getSecuritytoken(), obsToken.getEndpoint());
                } else {
                    return null;
                }
            }
        }
    }
}
