/*
 * Keeps a singleton that sets up the app's working folders and records saved class files in a
 * greenDAO database. The folders sit under BASE_PATH on external storage and under the app's
 * internal files dir. Every folder getter calls initDirs on first use, and initDirs creates the
 * whole tree at once. Files are saved by the addOtherTypeFile variants: they pick a free name in a
 * per-subject folder under the class download dir, copy the source there, and then call the
 * private addFile. addFile makes sure a subject row and a date row exist, then inserts a FileTable
 * row that points to both and to the current lesson id. The date queries walk FileDateTable rows
 * and delete FileTable rows whose file is gone from disk, so reading can also delete records.
 */
package edu.jalnevan.student.filetrans;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.orm.DbEntity;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.db.FileDateTable;
import edu.jalnevan.student.db.FileSubjectTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.FileDateTableDao;
import edu.jalnevan.student.db.greendao.FileSubjectTableDao;
import edu.jalnevan.student.db.greendao.FileTableDao;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import the.flash.bean.filetrans.FileDataBean;

public class FileManager {

    /**
     * Folder name under the app's internal files dir, the parent of the http, show board,
     * compress, crop, camera, ripper, http temp and record temp folders.
     */
    private static final String SELF_PATH = "inClass";
    private static final String HTTPDOWNLOAD = "httpDownload";
    private static final String SHOW_BOARD_TEMP = "showboard_temp";
    /**
     * Folder under BASE_PATH where saved class files go, with one subfolder per subject name.
     */
    private static final String CLASS_RECEIVE_DIR = "下载";//课堂收到的文件
    private static final String KEY = ".key";
    private static final String RECORD_TEMP_DIR = "record_temp";
    private static final String COMPRESS_DIR = "compress";
    private static final String WB_CROP_DIR = "wb_crop";
    private static final  String WB_CAMERA_DIR = "wb_camera";
    private static final String RIPPER_TEMP_DIR = "ripper_temp";
    private static final String HTTP_TEMP_DIR = "http_temp";
    private static final String CACHE_PATH = "appCache";
    private static final String WEBVIEW_CACHE = "webViewCache";
    private static final String GLIDE_CACHE = "glideCache";

    /**
     * Computed once at class load from the external storage root, and shared by every instance.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/课堂互动学生端";

    /**
     * Null until initDirs succeeds, and set only by initDirs.
     */
    private File baseDir;
    private File selfDir;
    private File classDownloadDir;
    private File keyDir;
    private File cacheDir;

    private File httpDir;
    private File showBoradTemp;



    private File compressDir;
    private File wbCropDir;
    private File ripperTempDir;
    private File httpTempDir;

    /**
     * Every folder getter here works the same way: a null field triggers initDirs with the
     * application instance, and the field is then returned. initDirs clears isInit only on
     * SecurityException, so a later getter call after that failure tries again.
     */
    public File getGlideCacheDir() {
        if(glideCacheDir == null){
            initDirs(App.getInstance());
        }
        return glideCacheDir;
    }

    private File glideCacheDir;

    private Context context;//建议使用ApplicationContext
    private static FileManager instance;

    //文件管理优化相关对象
    //1.文件超限判断

    private static final long maxSize = 1024*1024*1024;//1G
    /**
     * Static monitor shared by checkAndFixFileName and addOtherTypeFile, so choosing a free name
     * and creating its placeholder happen as one step. Java monitors are reentrant, so
     * addOtherTypeFile can hold the lock while checkAndFixFileName locks it again.
     */
    private static final Object nameLock = new Object();

    /**
     * Set true before any folder is created, and reset only when a SecurityException escapes.
     * Other failures, such as mkdirs returning false, still count as initialized.
     */
    private boolean isInit = false;


    /**
     * Runs on a new thread so the caller is not blocked by deleting files. Each temp folder is
     * emptied but kept. A hidden .edustudent folder at the external storage root is also emptied
     * when it exists.
     */
    public void clearClassTempFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File oldFiles = new File(Environment.getExternalStorageDirectory(), ".edustudent");
                if(oldFiles.exists()){
                    deleteChildFilesAndDirs(oldFiles);
                }
                deleteChildFilesAndDirs(getHttpDir());
                deleteChildFilesAndDirs(getShowBoradTemp());
                deleteChildFilesAndDirs(getCompressDir());
                deleteChildFilesAndDirs(getWbCropDir());
                deleteChildFilesAndDirs(getWbCameraDir());
                deleteChildFilesAndDirs(getRipperTempDir());
            }
        }).start();
    }

    /**
     * Adds up the webview cache folder, the Glide cache folder and the WebView folder inside the
     * app's system cache dir. If any part throws, the whole result is 0, not a partial sum.
     */
    public long getCacheSize(){
        try {
            return FileUtil.getFileSizes(getWebViewCacheDir())+
                    FileUtil.getFileSizes(getGlideCacheDir())+
                    FileUtil.getFileSizes(new File(App.getInstance().getCacheDir(),"WebView"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Empties the Glide cache folder, then runs the full webview cleanup. The folders themselves
     * stay in place.
     */
    public void clearAppCache(){
        deleteChildFilesAndDirs(getGlideCacheDir());
        clearWebViewCache();
    }

    /**
     * Besides this class's own webview cache folder, empties the whole system cache dir and the
     * app_webview folder under the files dir, and drops the two webview databases by name.
     */
    public void clearWebViewCache(){
        deleteChildFilesAndDirs(getWebViewCacheDir());
        deleteChildFilesAndDirs(App.getInstance().getCacheDir());
        deleteChildFilesAndDirs(new File(App.getInstance().getFilesDir(),"app_webview"));
        App.getInstance().deleteDatabase("webview.db");
        App.getInstance().deleteDatabase("webviewCache.db");
    }

    /**
     * Size of everything saved under the class download dir, including subject subfolders. Returns
     * 0 if measuring throws.
     */
    public long getDataSize() {
        try {
            return FileUtil.getFileSizes(getClassDownloadDir());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Keeps dir itself. Plain files are deleted, and each subfolder is removed recursively through
     * deleteDirWihtFile.
     */
    private void deleteChildFilesAndDirs(File dir) {
        if(dir == null || (!dir.exists()) || (!dir.isDirectory())){
            return;
        }
        for (File file : dir.listFiles()) {
            if(file.isFile()){
                file.delete();
            } else if(file.isDirectory()){
                deleteDirWihtFile(file);
            }
        }
    }

    /**
     * Private so that getInstance is the only way to get an instance. The handler field
     * initializer runs here, on the thread that first calls getInstance.
     */
    private FileManager(){
    }

    public File getHttpTempDir(){
        if(httpTempDir == null){
            initDirs(App.getInstance());
        }
        return httpTempDir;
    }

    public File getClassDownloadDir(){
        if(classDownloadDir == null){
            initDirs(App.getInstance());
        }
        return classDownloadDir;
    }

    public File getKeyDir() {
        if(keyDir == null){
            initDirs(App.getInstance());
        }
        return keyDir;
    }

    public File getRipperTempDir(){
        if(ripperTempDir == null){
            initDirs(App.getInstance());
        }
        return ripperTempDir;
    }

    public File getCompressDir(){
        if(compressDir == null){
            initDirs(App.getInstance());
        }
        return compressDir;
    }

    public File getWebViewCacheDir() {
        if(webViewCacheDir == null){
            initDirs(App.getInstance());
        }
        return webViewCacheDir;
    }

    private File webViewCacheDir;

    public File getShowBoradTemp(){
        if(showBoradTemp == null){
            initDirs(App.getInstance());
        }
        return showBoradTemp;
    }

    public File getWbCropDir(){
        if(wbCropDir == null){
            initDirs(App.getInstance());
        }
        return wbCropDir;
    }

    /**
     * Reads wbCropDir directly instead of calling getWbCropDir, so initDirs must have run first.
     * The string resource is filled with the folder path and the current millis.
     */
    public File newWbCropFile(Context context){
        String savePath = String.format(Locale.getDefault(),context.getString(R.string.wb_crop_file),
                wbCropDir.getAbsolutePath(),
                ""+System.currentTimeMillis());
        return new File(savePath);
    }

    public File getWbCameraDir(){
        if(wbCameraDir == null){
            initDirs(App.getInstance());
        }
        return wbCameraDir;
    }

    /**
     * Reads wbCameraDir directly, so it needs initDirs to have run. The name part is the hex
     * millis followed by the hex of a random int from 0 to 999. For example, millis 1000 and
     * random 255 give "3e8ff".
     */
    public String newWbCameraFilePath(Context context){
        return String.format(Locale.getDefault(),context.getString(R.string.wb_camera_file),
                wbCameraDir.getAbsolutePath(),
                Long.toHexString(System.currentTimeMillis())+Integer.toHexString((int) (Math.random()*1000)));
    }

    /**
     * Builds a fresh camera path and turns it into a Uri through FileUtil.getFileUri. No file is
     * created here.
     */
    public Uri newWbCameraFileUri(Context context){
        String path = newWbCameraFilePath(context);
        return FileUtil.getFileUri(context,path);
    }

    /**
     * Prefixes a random UUID to the original name, so "a.png" becomes "<uuid>a.png" inside the
     * http folder. Only that name is returned, not the full path, so callers resolve it against
     * getHttpDir.
     */
    public String copyIntoFileServer(File file){
        String fileName = UUID.randomUUID().toString()+file.getName();
        File to = new File(getHttpDir(),fileName);
        FileUtil.copyFileUsingFileStreams(file,to);
        return fileName;
    }

    public File getHttpDir(){
        if(httpDir == null){
            initDirs(App.getInstance());
        }
        return httpDir;
    }

    public File getRecordTempDir() {
        if(recordTempDir == null){
            initDirs(App.getInstance());
        }
        return recordTempDir;
    }

    private File recordTempDir;
    private File wbCameraDir;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. Every
     * posted addFile job runs on that thread, one job at a time.
     */
    private Handler handler = new Handler();
    /**
     * Synchronized, and only the first successful call does any work. Parents (baseDir, selfDir,
     * cacheDir) are created before their children. mkdirs results are ignored, so a folder that
     * fails to appear is still returned by its getter.
     */
    public synchronized void initDirs(Context context){
        if(isInit){
            return;
        }
        isInit = true;
        try {
            if(handler == null){
                handler = new Handler();
            }
            this.context = context;
            checkFilesLimit();
            baseDir = new File(BASE_PATH);
            // selfDir and cacheDir use App.getInstance() rather than the context argument. The
            // argument is only kept in the context field.
            selfDir = new File(App.getInstance().getFilesDir(),SELF_PATH);
            cacheDir = new File(App.getInstance().getFilesDir(),CACHE_PATH);
            if(!baseDir.exists()) {
                baseDir.mkdirs();
            }
            if(!selfDir.exists()) {
                selfDir.mkdirs();
            }
            if(!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            httpDir = new File(selfDir,HTTPDOWNLOAD);
            if(!httpDir.exists()){
                httpDir.mkdirs();
            }
            showBoradTemp = new File(selfDir,SHOW_BOARD_TEMP);
            if(!showBoradTemp.exists()){
                showBoradTemp.mkdirs();
            }
            compressDir = new File(selfDir,COMPRESS_DIR);
            if(!compressDir.exists()){
                compressDir.mkdirs();
            }
            wbCropDir = new File(selfDir,WB_CROP_DIR);
            if(!wbCropDir.exists()){
                wbCropDir.mkdirs();
            }
            wbCameraDir = new File(selfDir,WB_CAMERA_DIR);
            if(!wbCameraDir.exists()){
                wbCameraDir.mkdirs();
            }
            ripperTempDir = new File(selfDir,RIPPER_TEMP_DIR);
            if(!ripperTempDir.exists()){
                ripperTempDir.mkdirs();
            }
            httpTempDir = new File(selfDir,HTTP_TEMP_DIR);
            if(!httpTempDir.exists()){
                httpTempDir.mkdirs();
            }
            webViewCacheDir = new File(cacheDir,WEBVIEW_CACHE);
            if(!webViewCacheDir.exists()){
                webViewCacheDir.mkdirs();
            }
            glideCacheDir = new File(cacheDir,GLIDE_CACHE);
            if(!glideCacheDir.exists()){
                glideCacheDir.mkdirs();
            }
            // Only the class download and .key folders are on external storage under BASE_PATH.
            // All other folders are app-internal.
            classDownloadDir = new File(baseDir,CLASS_RECEIVE_DIR);
            if(!classDownloadDir.exists()){
                classDownloadDir.mkdirs();
            }
            keyDir = new File(baseDir,KEY);
            if(!keyDir.exists()){
                keyDir.mkdirs();
            }
            recordTempDir = new File(selfDir,RECORD_TEMP_DIR);
            if(!recordTempDir.exists()){
                recordTempDir.mkdirs();
            }
        } catch (SecurityException exception){
            isInit = false;
        }
    }

    private void checkFilesLimit() {
    }

    /**
     * Calls the.flash.util.FileUtil.deleteDirWihtFile, not this class's static method of the same
     * name.
     */
    public void clearRipperTempFiles(){
        the.flash.util.FileUtil.deleteDirWihtFile(getRipperTempDir());
    }

    /**
     * Creates the instance lazily under the class lock. The lock is taken on every call, not just
     * the first.
     */
    public static FileManager getInstance(){
        synchronized (FileManager.class) {
            if(instance == null){
                instance = new FileManager();
            }
            return instance;
        }
    }

    /**
     * Looks at the text after the last dot and ignores case, so "Photo.JPG" gives "JPG" and true.
     * With no dot, lastIndexOf returns -1 and the whole name is compared, so a bare "png" also
     * counts as an image.
     */
    private static boolean isImage(String fileName){
        if(TextUtils.isEmpty(fileName)) {
            return false;
        }
        String fileTyle = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        return fileTyle.equalsIgnoreCase("jpeg")||fileTyle.equalsIgnoreCase("jpg")||fileTyle.equalsIgnoreCase("png");
    }

    /**
     * Builds a new SimpleDateFormat on each call, in the default time zone. The yyyy-MM-dd string
     * is the key that groups files into FileDateTable rows.
     */
    private static String formartTime(long time){
        DateFormat FORMATOR = new SimpleDateFormat("yyyy-MM-dd");
        return FORMATOR.format(new Date(time));
    }

    /**
     * Records a file the bean already points to at studentFilePath, with no copy and no renaming.
     * It keeps the bean's own fileId and SRC_TYPE_MASTER. The insert runs later on the handler
     * thread.
     */
    public void addFile(final FileDataBean toadd, final String subjectName){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("TAG", "run: "+toadd.studentFilePath );
                addFile(new File(toadd.studentFilePath),toadd.getFileName(), FileTable.SRC_TYPE_MASTER,subjectName,toadd.getFileId(),null);
            }
        });
    }

    /**
     * Takes the name with suffix from the URL and splits it on dots. The part after the dot is
     * used as the fileId only when there are exactly two parts: "report.abc123" looks up "abc123",
     * while "a.b.c" gives false. Any exception also gives false.
     */
    public boolean isPushFileDownloaded(String ossFileUrl){
        FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        String fileNameAndSuffix = the.flash.util.FileUtil.getFileNameWithSuffix(ossFileUrl);
        try{
            String[] temp = fileNameAndSuffix.split("\\.");
            if(temp.length == 2){
                String fileID = temp[1];
                return dao.queryBuilder().where(FileTableDao.Properties.FileId.eq(fileID)).list().size()>0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断来源文件是否已经下载
     * @param sourceUrl 来源链接
     * @return 返回是否下载
     */
    public boolean isSourceFileDownloaded(String sourceUrl){
        // True when at least one FileTable row stores exactly this sourceUrl, the value passed to
        // addOtherTypeFileSync.
        FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        return dao.queryBuilder().where(FileTableDao.Properties.SourceUrl.eq(sourceUrl)).list().size()>0;
    }

    /**
     * Runs in three steps: find or create the subject row, find or create today's date row, then
     * insert the file row that refers to both ids. Subjects and dates are matched by name or date
     * string, and the first match wins.
     */
    private void addFile(File file, String fileName, int type, String subjectName, String fileId, String sourceUrl){
        FileSubjectTable findSubject;
        FileDateTable findDateFable;
        {//查找科目
            // Subject rows are matched by name. Each branch then queries again, so findSubject
            // always comes from the database and carries its id.
            FileSubjectTableDao fileSubjectTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileSubjectTableDao();
            List<FileSubjectTable> fileSubjectTableList = fileSubjectTableDao.queryBuilder().where(FileSubjectTableDao.Properties.SubjectName.eq(subjectName)).list();
            if(fileSubjectTableList.size() > 0){
                findSubject = fileSubjectTableList.get(0);
            } else {
                findSubject = new FileSubjectTable();
                findSubject.setSubjectName(subjectName);
                findSubject.setCreateTime(System.currentTimeMillis());
                fileSubjectTableDao.insert(findSubject);
            }
            //查询刚插入的数据
            findSubject = fileSubjectTableDao.queryBuilder().where(FileSubjectTableDao.Properties.SubjectName.eq(subjectName)).list().get(0);
        }
        //插入时间信息
        long now = System.currentTimeMillis();
        // The same now is used for the date row lookup, the row's createTime and its localDate.
        // This keeps a file's date string and its date id consistent.
        String localDate = formartTime(now);
        {
            FileDateTableDao fileDateTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileDateTableDao();
            // A date row is inserted only when none exists for this day string. So each day has at
            // most one row from here, and later days get larger ids, which the paging query
            // depends on.
            if(fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.LocalDate.eq(localDate)).list().size() == 0){
                findDateFable = new FileDateTable();
                findDateFable.setLocalDate(localDate);
                findDateFable.setCreateTime(now);
                fileDateTableDao.insert(findDateFable);
            }
            //查询刚插入的数据
            findDateFable = fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.LocalDate.eq(localDate)).list().get(0);
        }
        //插入具体数据
        {
            FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
            FileTable fileTable = new FileTable();
            fileTable.setSubjectName(subjectName);
            fileTable.setIsImage(isImage(fileName));
            // The link to the subject uses the database id. getFileByLocalDate filters on this id,
            // where 0 means any subject.
            fileTable.setSubjectIndex(findSubject.getId());
            fileTable.setType(type);
            fileTable.setLocalDateId(findDateFable.getId());
            fileTable.setLocalDate(formartTime(now));
            fileTable.setSourceUrl(sourceUrl);//记录源地址，方便匹配
            // A blank fileId gets a random UUID, so every row has a fileId that findFileById,
            // deleteLocalFile and setLocalFileType can use.
            fileTable.setFileId(TextUtils.isEmpty(fileId)?UUID.randomUUID().toString():fileId);
            fileTable.setFileName(fileName);
            fileTable.setCreateTime(now);
            fileTable.setPath(file.getAbsolutePath());
            // Stores the current lesson id so getCurrentLessonShotCuts can select this lesson's
            // files.
            fileTable.setClassId(SocketClient.getInstance().getLessonId());//设置上课id，方便查询出此上课id的文件
            dao.insert(fileTable);
        }
    }

    /**
     * The synchronous form defaults autoDelete to true, so the source file is removed after
     * copying.
     */
    public File addOtherTypeFileSync(File file,String fileName,int type,String subjectName,String sourceUrl){
        return addOtherTypeFileSync(file,fileName,type,subjectName,true,sourceUrl);
    }

    /**
     * The posted form defaults autoDelete to false, so the source file is kept.
     */
    public File addOtherTypeFile(final File file,final String fileName,final int type,final String subjectName){
        return addOtherTypeFile(file,fileName,type,subjectName,false);
    }

    /**
     * The target is resolved and named on the caller thread and returned at once. Copy, record and
     * optional source delete happen later on the handler thread, so the returned file may still
     * be an empty placeholder.
     */
    public File addOtherTypeFile(final File file, final String fileName, final int type, final String subjectName, final boolean autoDelete){
        // resolveInside throws IllegalArgumentException on the caller thread when subjectName
        // would leave the download dir, for example "../x".
        File tosaveDir = resolveInside(getInstance().getClassDownloadDir(),subjectName);
        if(!tosaveDir.exists()){
            tosaveDir.mkdirs();
        }
        final File toSaveFile;
        // Creating the empty placeholder while still holding nameLock means the next
        // checkAndFixFileName sees the name as taken, even before the copy runs. createNewFile
        // failures are only printed.
        synchronized (nameLock) {
            toSaveFile = checkAndFixFileName(tosaveDir, fileName);
            try {
                toSaveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Order matters: copy first, then record, then delete the source. The record
                // always points at the copy, and the source is deleted only after the copy call
                // returns.
                copyFile(file, toSaveFile);
                addFile(toSaveFile, fileName, type, subjectName, null,null);
                if(autoDelete){
                    file.delete();
                }
            }
        });
        return toSaveFile;
    }

    /**
     * Does all of its work on the caller thread and returns only after the copy and the database
     * insert. Unlike the posted form, it creates no placeholder inside nameLock.
     */
    public File addOtherTypeFileSync(File file,String fileName,int type,String subjectName,boolean autoDelete,String sourceUrl){
        File tosaveDir = resolveInside(getInstance().getClassDownloadDir(),subjectName);
        if(!tosaveDir.exists()){
            tosaveDir.mkdirs();
        }
        File toSaveFile = checkAndFixFileName(tosaveDir, fileName);
        copyFile(file, toSaveFile);
        addFile(toSaveFile, fileName, type, subjectName, null,sourceUrl);
        if(autoDelete){
            file.delete();
        }
        return toSaveFile;
    }

    /**
     * 检测并修复名字，在需要的时候添加后缀避免名字冲突
     * @param toSaveDir 传送的目标文件夹
     * @param fileName 保存的文件名
     * @return 返回新的文件名
     */
    public static File checkAndFixFileName(File toSaveDir, String fileName) {
        // The name is split at its last dot, and a counter is inserted before the suffix. If
        // "notes.pdf" is taken, the next tries are "notes(1).pdf" and then "notes(2).pdf". With no
        // dot, "README" becomes "README(1)". A leading dot, as in ".cfg", gives "(1).cfg". Each
        // candidate goes through resolveInside, so an escaping name throws instead of being
        // renamed.
        File file = resolveInside(toSaveDir, fileName);
        int lastSp = fileName.lastIndexOf(".");
        String tmpName;
        if (lastSp > -1) {
            tmpName = fileName.substring(0, lastSp);
        } else {
            tmpName = fileName;
        }
        String tmpFmt;
        if (lastSp > -1) {
            tmpFmt = fileName.substring(lastSp);
        } else {
            tmpFmt = "";
        }

        synchronized (nameLock) {
            int i = 1;
            // A name also counts as taken when an Aria DownloadEntity already uses that path. This
            // covers downloads that have not yet written their file.
            while (file.exists()
                    || DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?", file.getAbsolutePath())) {
                file = resolveInside(toSaveDir, tmpName + "(" + i + ")" + tmpFmt);
                i++;
            }
            return file;
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved first. With base /d/下载,
     * the name "../x" becomes /d/x and is rejected. An empty name or "." resolves to the base
     * itself and is accepted. Adding the separator stops /d/下载2 from passing a plain prefix check.
     * An IOException is rethrown as IllegalArgumentException.
     */
    private static File resolveInside(File baseDir, String name) {
        File resolved = new File(baseDir, name);
        try {
            String basePath = baseDir.getCanonicalPath();
            String path = resolved.getCanonicalPath();
            if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + name, e);
        }
        return resolved;
    }

    /**
     * @param fileId 通过fileId检索文件
     * @return 没找到返回null 找到返回FileTable
     */
    public FileTable findFileById(String fileId){
        {
            // Returns the first row with this fileId, or null when there is none.
            FileTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
            List<FileTable> find = dao.queryBuilder().where(FileTableDao.Properties.FileId.eq(fileId)).list();
            return find.size()>0?find.get(0):null;
        }
    }

    /**
     * @return 返回所有科目名称
     */
    public List<FileSubjectTable> getAllSubjectName(){
        // Loads every subject row. Rows are never removed here, so subjects whose files are all
        // gone still appear.
        FileSubjectTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileSubjectTableDao();
        return dao.loadAll();
    }

    /**
     * Returns every value unchanged: cases 1 to 4 map to themselves, and the default returns type
     * as it is.
     */
    private int getRealType(int type){
        switch (type){
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return type;
        }
    }

    /**
     * Acts only when exactly one row matches, so zero or duplicate fileIds leave everything
     * untouched. The database row is deleted before the file on disk.
     */
    public void deleteLocalFile(String fileId){
        FileTableDao fileTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        List<FileTable> fileTables = fileTableDao.queryBuilder().where(FileTableDao.Properties.FileId.eq(fileId)).list();
        if(fileTables.size() == 1){
            FileTable toDelete = fileTables.get(0);
            fileTableDao.delete(toDelete);
            File file = new File(toDelete.getPath());
            file.delete();
        }
    }

    /**
     * Uses the same exactly-one-row rule as deleteLocalFile, then saves the new type with update.
     */
    public void setLocalFileType(String fileId,int type){
        FileTableDao fileTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        List<FileTable> fileTables = fileTableDao.queryBuilder().where(FileTableDao.Properties.FileId.eq(fileId)).list();
        if(fileTables.size() == 1){
            FileTable parseFile = fileTables.get(0);
            parseFile.setType(type);
            fileTableDao.update(parseFile);
        }
    }

    /**
     * Pages through days by date row id, not by the date string. Example: with date ids 1 to 15
     * and localDate on id 8, isDown true visits 15 down to 9, and false visits 1 up to 7. A blank
     * or unknown localDate visits every day, newest id first. For type, -1 means every type except
     * student collection and 0 means any type above 0. For subjectId, 0 means any subject id above
     * 0.
     */
    public List<List<FileTable>> getFileByLocalDate(String localDate,int type,int subjectId,boolean isDown){
        type = getRealType(type);
        FileDateTableDao fileDateTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileDateTableDao();
        List<FileDateTable> fileDateTableList;
        if(TextUtils.isEmpty(localDate)) {
            //没有提供一个可以参照的日期则查询所有日期
            fileDateTableList = fileDateTableDao.queryBuilder().orderDesc(FileDateTableDao.Properties.Id).list();
        } else {
            FileDateTable find = null;
            {
                List<FileDateTable> temp = fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.LocalDate.eq(localDate)).list();
                if (temp.size() > 0) {
                    find = temp.get(0);
                }
            }
            if(find == null){
                //没有找到对应的日期记录
                fileDateTableList = fileDateTableDao.queryBuilder().orderDesc(FileDateTableDao.Properties.Id).list();
            }else {
                if(isDown) {
                    //down为true时，查询id比对应日期大的记录，按id降序排列
                    fileDateTableList = fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.Id.gt(find.getId())).orderDesc(FileDateTableDao.Properties.Id).list();
                } else {
                    //down为false时，查询id比对应日期小的记录，按id升序排列
                    fileDateTableList = fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.Id.lt(find.getId())).orderAsc(FileDateTableDao.Properties.Id).list();
                }
            }
        }
        List<List<FileTable>> result = new ArrayList<>();
        FileTableDao fileTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        //过滤不存在的文件，并分组
        for (FileDateTable item : fileDateTableList) {
            List<FileTable> existsFiles = new ArrayList<>();
            List<FileTable> temp ;
            if(type == -1){
                temp = fileTableDao.queryBuilder().where(FileTableDao.Properties.LocalDateId.eq(item.getId()),(subjectId == 0)? FileTableDao.Properties.SubjectIndex.gt(0): FileTableDao.Properties.SubjectIndex.eq(subjectId),FileTableDao.Properties.Type.notEq(FileTable.SRC_TYPE_STUDENT_COLLECTION)).list();
            } else {
                temp = fileTableDao.queryBuilder().where(FileTableDao.Properties.LocalDateId.eq(item.getId()),(type == 0)? FileTableDao.Properties.Type.gt(0): FileTableDao.Properties.Type.eq(type),(subjectId == 0)?FileTableDao.Properties.SubjectIndex.gt(0):FileTableDao.Properties.SubjectIndex.eq(subjectId)).list();
            }
            // Reading also cleans up: a row whose path no longer exists on disk is deleted from
            // FileTable right away.
            for (FileTable fItem : temp) {
                if(new File(fItem.getPath()).exists()){
                    existsFiles.add(fItem);
                } else {
                    //删除文件记录
                    fileTableDao.delete(fItem);
                }
            }
            // Days with no surviving files are skipped, so they neither show up nor count toward
            // the limit below.
            if(existsFiles.size()>0) {
                result.add(existsFiles);
            }
            // At most 10 non-empty day groups are returned per call. The caller passes a new
            // localDate to fetch the next page.
            if(result.size() >= 10){
                break;
            }
        }
        return result;
    }



    /**
     * Looks up exactly one day. It returns null when localDate is blank, when that day has no row,
     * or when none of its files still exist. Otherwise it returns a one-element list, using the
     * same type and subject rules as the paging version.
     */
    public List<List<FileTable>> getFileByLocalDate(String localDate,int type,int subjectId){
        //转换type
        type = getRealType(type);
        //根据日期获取所有文件
        FileDateTableDao fileDateTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileDateTableDao();
        List<FileDateTable> fileDateTableList;
        if(TextUtils.isEmpty(localDate)){
            return  null;
        }
        //查询指定的一天的文件进行显示
        fileDateTableList = fileDateTableDao.queryBuilder().where(FileDateTableDao.Properties.LocalDate.eq(localDate)).list();
        if(fileDateTableList.size() > 0){
            FileDateTable find = fileDateTableList.get(0);
            List<List<FileTable>> result = new ArrayList<>();
            FileTableDao fileTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
            List<FileTable> existsFiles = new ArrayList<>();
            List<FileTable> temp ;
            if(type == -1){
                temp = fileTableDao.queryBuilder().where(FileTableDao.Properties.LocalDateId.eq(find.getId()),(subjectId == 0)? FileTableDao.Properties.SubjectIndex.gt(0): FileTableDao.Properties.SubjectIndex.eq(subjectId),FileTableDao.Properties.Type.notEq(FileTable.SRC_TYPE_STUDENT_COLLECTION)).list();
            } else {
                temp = fileTableDao.queryBuilder().where(FileTableDao.Properties.LocalDateId.eq(find.getId()),(type == 0)? FileTableDao.Properties.Type.gt(0): FileTableDao.Properties.Type.eq(type),(subjectId == 0)?FileTableDao.Properties.SubjectIndex.gt(0):FileTableDao.Properties.SubjectIndex.eq(subjectId)).list();
            }
            for (FileTable fItem : temp) {
                if(new File(fItem.getPath()).exists()){
                    existsFiles.add(fItem);
                } else {
                    //删除文件记录
                    fileTableDao.delete(fItem);
                }
            }
            if(existsFiles.size()>0) {
                result.add(existsFiles);
            }else{
                return null;
            }
            return result;
        }else{
            return null;
        }
    }

    /**
     * 获取当前上课的所有截屏
     * @return 返回所有的截屏文件
     */
    public List<FileTable> getCurrentLessonShotCuts(){
        // When there is no lesson id, crop files from every lesson are returned, not an empty
        // list.
        FileTableDao fileTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao();
        if(TextUtils.isEmpty(SocketClient.getInstance().getLessonId())){
            return fileTableDao.queryBuilder().where(FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_CROP)).list();
        }else{
            return fileTableDao.queryBuilder().where(FileTableDao.Properties.Type.eq(FileTable.SRC_TYPE_CROP),FileTableDao.Properties.ClassId.eq(SocketClient.getInstance().getLessonId())).list();
        }
    }

    /**
     * Copies by absolute path through the.flash.util.FileUtil.copy helper. Both the posted and
     * synchronous save paths use it.
     */
    private static void copyFile(File from,File to){
        the.flash.util.FileUtil.copy(from.getAbsolutePath(), to.getAbsolutePath());
    }

    /**
     * Removes the contents depth-first and then the folder itself. File.delete fails on a folder
     * that is not empty, so if any child could not be deleted, the folder stays.
     */
    public static void deleteDirWihtFile(File dir) {
        if(dir == null || (!dir.exists()) || (!dir.isDirectory())) return;
        for (File file : dir.listFiles()) {
            if(file.isFile())
                file.delete();
            else if(file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }

    /**
     * Same as deleteDirWihtFile except that dir itself is kept: only its files and subfolders are
     * removed.
     */
    public static void deleteDirWithOutSelf(File dir) {
        if(dir == null || (!dir.exists()) || (!dir.isDirectory())) return;
        for (File file : dir.listFiles()) {
            if(file.isFile())
                file.delete();
            else if(file.isDirectory())
                deleteDirWihtFile(file);
        }
    }
}
