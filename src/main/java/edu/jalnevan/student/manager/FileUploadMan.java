/*
 * Uploads local files to an OBS bucket with temporary credentials fetched from the server and
 * returns the object's public URL, from which the wrapper methods build FileInfoBean records. The
 * token is cached with its expiry in epoch milliseconds; getObsClient fetches a new one when none
 * is cached or it has expired. uploadFile reads client and token together under the instance lock,
 * puts the object and builds the URL from a template. The wrappers differ only in how they name
 * the object key and in one extra field they set, and they upload through the App-wide instance
 * rather than through this.
 */
package edu.jalnevan.student.manager;

import android.text.TextUtils;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import edu.jalnevan.student.App;
import edu.jalnevan.student.network.RequestInterface;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.GetObsTokenResult;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.FileUtil;

public class FileUploadMan {

    /**
     * Where uploaded objects are read from: the system property when set (a run points it at this
     * machine), else the default; %s is the bucket.
     */
    public static final String OBS_FILES_URL_PROPERTY = "edu.jalnevan.student.obsFilesUrl";
    /**
     * %s is replaced by the bucket name and the object key is appended after the trailing slash.
     */
    public static final String DEFAULT_OBS_FILES_URL = "https://%s.obs-files.example/";

    private volatile GetObsTokenResult obsToken;
    private volatile long expireTime;
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000;


    /**
     * Fetches a token synchronously, so it must not run on the main thread; the expiry has
     * everything from the first dot on cut off and is read in the device's default zone.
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
                    // java.time is available only from API 26 (O); older devices parse with
                    // SimpleDateFormat after "T" is replaced by a space.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.expireTime = LocalDateTime.parse(expires_at.split("\\.")[0], DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        this.expireTime = sdf.parse(expires_at.split("\\.")[0].replace("T", " ")).getTime();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dropping a token with an unparseable expiry keeps getObsClient from reusing
                    // it with a stale expireTime.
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
     * Returns null if fetching fails; otherwise a new client built from the cached token while the
     * current time is before expireTime, or from a freshly fetched one after it.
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
            if (new Date().getTime() < this.expireTime) {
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


    /**
     * With ThreadPoolExecutor, threads beyond the three core ones start only when the 100-slot
     * queue is full, and submissions beyond 110 pending tasks are rejected with
     * RejectedExecutionException.
     */
    public final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<>(100));

    /**
     * Returns the public URL, or null when no client is available, the file does not exist or the
     * put throws ObsException.
     */
    public String uploadFile(File file, String filePathAndName, ProgressListener progressListener) {
        ObsClient obsClient;
        GetObsTokenResult token;
        // Client and token are read under the same lock so the bucket name matches the credentials
        // the client was built with.
        synchronized (this) {
            obsClient = getObsClient();
            token = obsToken;
        }
        if (obsClient == null) {
            MyLogger.e("UpLoadFile", "获取客户端失败!", new Throwable());
            return null;
        }
        if (file.exists()) {
            PutObjectRequest request = new PutObjectRequest(token.getBucketName(), filePathAndName);
            request.setFile(file);
            // Wrapped so a null progressListener is allowed; progress fires every 512000 bytes.
            request.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressStatus progressStatus) {
                    if (progressListener != null)
                        progressListener.progressChanged(progressStatus);
                }
            });
            request.setProgressInterval(500 * 1024L);//设置回调阈值
            try {
                obsClient.putObject(request);
                // The system property overrides the template: bucket "b", key "logs/a.txt" gives
                // the template filled with "b" followed by "logs/a.txt".
                String url = String.format(System.getProperty(OBS_FILES_URL_PROPERTY, DEFAULT_OBS_FILES_URL),
                        token.getBucketName()) + filePathAndName;
                MyLogger.e("UpLoadFile", "call: " + url);
                return url;
            } catch (ObsException e) {
                MyLogger.e("UpLoadFile", "ObsException", e);
            }
        }
        return null;

    }

    /**
     * Keeps the file's own name in the key, so obsPath "logs/" and "a.txt" give "logs/a.txt";
     * obsPath is joined as is and needs its own trailing slash; returns null when the upload
     * fails.
     */
    public FileInfoBean uploadLogFile(File file, String obsPath) {
        String ossName = null;
        FileInfoBean fileInfoBean = null;
        ossName = file.getName();
        ossName = obsPath + ossName;
        String uploadUrl = App.getInstance().fileUploadMan.uploadFile(file, ossName, null);
        if (!TextUtils.isEmpty(uploadUrl)) {
            fileInfoBean = new FileInfoBean();
            fileInfoBean.setUuid(UUID.randomUUID().toString().replace("-", ""));
            fileInfoBean.setFileName(file.getName());
            fileInfoBean.setRealSize(file.length());
            fileInfoBean.setFileSize(FileInfoBean.formartFileSize(file.length()));
            fileInfoBean.setFileUrl(uploadUrl);
            fileInfoBean.setFormatType(FileUtil.getFileType(file.getName()));
            fileInfoBean.setFileTypeFromFormat();
            fileInfoBean.setOssName(ossName);
            fileInfoBean.setCreateTime(System.currentTimeMillis());

        }
        return fileInfoBean;
    }

    /**
     * The key is a random UUID plus the extension from FileUtil.getFileType, e.g. obsPath "docs/"
     * and "x.pdf" give "docs/<uuid>.pdf"; the bean's own uuid is a second random UUID without
     * dashes.
     */
    public FileInfoBean uploadFile(File file, String obsPath) {
        String ossName = null;
        FileInfoBean fileInfoBean = null;
        ossName = UUID.randomUUID().toString() + "." + FileUtil.getFileType(file.getName());
        ossName = obsPath + ossName;
        String uploadUrl = App.getInstance().fileUploadMan.uploadFile(file, ossName, null);
        if (!TextUtils.isEmpty(uploadUrl)) {
            fileInfoBean = new FileInfoBean();
            fileInfoBean.setUuid(UUID.randomUUID().toString().replace("-", ""));
            fileInfoBean.setFileName(file.getName());
            fileInfoBean.setRealSize(file.length());
            fileInfoBean.setFileSize(FileInfoBean.formartFileSize(file.length()));
            fileInfoBean.setFileUrl(uploadUrl);
            fileInfoBean.setFormatType(FileUtil.getFileType(file.getName()));
            fileInfoBean.setFileTypeFromFormat();
            fileInfoBean.setOssName(ossName);
            fileInfoBean.setCreateTime(System.currentTimeMillis());

        }
        return fileInfoBean;
    }

    /**
     * Same naming as uploadFile(File, String), with the cover string stored on the bean.
     */
    public FileInfoBean uploadVideoFile(File file, String cover, String obsPath) {
        String ossName = null;
        FileInfoBean fileInfoBean = null;
        ossName = UUID.randomUUID().toString() + "." + FileUtil.getFileType(file.getName());
        ossName = obsPath + ossName;
        String uploadUrl = App.getInstance().fileUploadMan.uploadFile(file, ossName, null);
        if (!TextUtils.isEmpty(uploadUrl)) {
            fileInfoBean = new FileInfoBean();
            fileInfoBean.setUuid(UUID.randomUUID().toString().replace("-", ""));
            fileInfoBean.setFileName(file.getName());
            fileInfoBean.setRealSize(file.length());
            fileInfoBean.setFileSize(FileInfoBean.formartFileSize(file.length()));
            fileInfoBean.setFileUrl(uploadUrl);
            fileInfoBean.setFormatType(FileUtil.getFileType(file.getName()));
            fileInfoBean.setFileTypeFromFormat();
            fileInfoBean.setOssName(ossName);
            fileInfoBean.setCreateTime(System.currentTimeMillis());
            fileInfoBean.setCover(cover);

        }
        return fileInfoBean;
    }

    /**
     * Same naming as uploadFile(File, String), with the time string stored in the bean's ext
     * field.
     */
    public FileInfoBean uploadAudioFile(File file, String time, String obsPath) {
        String ossName = null;
        FileInfoBean fileInfoBean = null;
        ossName = UUID.randomUUID().toString() + "." + FileUtil.getFileType(file.getName());
        ossName = obsPath + ossName;
        String uploadUrl = App.getInstance().fileUploadMan.uploadFile(file, ossName, null);
        if (!TextUtils.isEmpty(uploadUrl)) {
            fileInfoBean = new FileInfoBean();
            fileInfoBean.setUuid(UUID.randomUUID().toString().replace("-", ""));
            fileInfoBean.setFileName(file.getName());
            fileInfoBean.setRealSize(file.length());
            fileInfoBean.setFileSize(FileInfoBean.formartFileSize(file.length()));
            fileInfoBean.setFileUrl(uploadUrl);
            fileInfoBean.setFormatType(FileUtil.getFileType(file.getName()));
            fileInfoBean.setFileTypeFromFormat();
            fileInfoBean.setOssName(ossName);
            fileInfoBean.setCreateTime(System.currentTimeMillis());
            fileInfoBean.setExt(time);

        }
        return fileInfoBean;
    }
}
