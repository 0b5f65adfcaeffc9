/*
 * Keeps one process-wide student session with a teacher's class host. Hosts are found from UDP
 * datagrams and from an HTTP probe of the last host, the client connects over a Netty TCP pipeline
 * and logs in, and each broadcast command becomes cached state plus a Message sent to every
 * registered UI handler. Discovery results go through updateOnlineMasters on handler, which prunes
 * entries older than ten seconds and auto-connects when exactly one host is listed. connectSocket
 * allows one attempt at a time and runs connectServer on its own thread until the channel closes.
 * setUserInfo must come first, because it is what starts discovery.
 */
package edu.jalnevan.student.netty.client;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.arialyy.aria.util.BandwidthLimiter;
import com.tencent.bugly.library.Bugly;

import edu.jalnevan.master.network.result.ServerOnlineMasterBean;
import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.SubjectListResult;
import edu.jalnevan.master.network.result.TeamListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.LoginActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.FileDistributionManager;
import edu.jalnevan.student.manager.IpManager;
import edu.jalnevan.student.manager.LockScreenManager;
import edu.jalnevan.student.netty.client.handler.HeartBeatTimerHandler;
import edu.jalnevan.student.netty.client.handler.LoginResponseHandler;
import edu.jalnevan.student.netty.client.handler.LogoutResponseHandler;
import edu.jalnevan.student.netty.client.handler.NormalCommandHandler;
import edu.jalnevan.student.netty.client.http.FileServer;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.service.manage.FloatManage;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.DownloadLimiter;
import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.oio.OioSocketChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.show.ShowBoardBean;
import the.flash.codec.PacketDecoder;
import the.flash.codec.PacketEncoder;
import the.flash.codec.Spliter;
import the.flash.handler.IMIdleStateHandler;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.ClassCanLeaveChangeboard;
import the.flash.protocol.command.broad.ClassShowStuAppChangeboard;
import the.flash.protocol.command.broad.LocationCourseBoard;
import the.flash.protocol.command.broad.ShowBoardAddBoard;
import the.flash.protocol.command.broad.ShowBoardDeleteBoard;
import the.flash.protocol.command.broad.ShowBoardItemUpdateStateBoard;
import the.flash.protocol.command.broad.ShowBoardStopReceiveBoard;
import the.flash.protocol.command.broad.ShowBoardbroadSum;
import the.flash.protocol.command.broad.StartCourseBoard;
import the.flash.protocol.command.broad.StudentConnectStateChangeBoard;
import the.flash.protocol.command.broad.TeacherDeleteShowCommitBoard;
import the.flash.protocol.command.broad.demonstration.DemonstrationChangeBoard;
import the.flash.protocol.command.broad.exam.ExamBoardAddBoard;
import the.flash.protocol.command.broad.exam.ExamBoardAnswerUpdateBoard;
import the.flash.protocol.command.broad.exam.ExamBoardDeleteBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStartBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStopBoard;
import the.flash.protocol.command.broad.exam.ExamBoardUpdateBoard;
import the.flash.protocol.command.broad.exam.MarkExamAnswerBoard;
import the.flash.protocol.command.broad.file.FileTransAddFileBoard;
import the.flash.protocol.command.broad.file.FileTransUpdateBoard;
import the.flash.protocol.command.broad.file.FileTransmitBoard;
import the.flash.protocol.command.broad.interactive.ChooseAnswerBroad;
import the.flash.protocol.command.broad.interactive.RushBroad;
import the.flash.protocol.command.broad.interactive.VoteBroad;
import the.flash.protocol.command.broad.mirror.StartMirrorBroad;
import the.flash.protocol.command.broad.mirror_info.StudentMirrorInfoChangeBroad;
import the.flash.protocol.command.broad.other.ClassShowWebChangeboard;
import the.flash.protocol.command.broad.other.ImgRotateBoard;
import the.flash.protocol.command.broad.other.LearningGoalsChangeBoard;
import the.flash.protocol.command.broad.other.MarkCollectionBoard;
import the.flash.protocol.command.broad.other.OtherSetChangeBoard;
import the.flash.protocol.command.response.show.GetBoardByIdResponse;
import the.flash.protocol.command.response.show.GetBoardListResponse;
import the.flash.protocol.request.LoginRequestPacket;
import the.flash.protocol.response.LoginResponsePacket;
import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

public class SocketClient {


    private static final String TAG = "SocketClient";

    /**
     * Message codes used only by this class's own handlers: handler switches on regHandler,
     * unregHandler, bc, newMasterArrive and disConnect, and reTryHandler switches on
     * tryLastSuccessConnect and checkOnlineMasterTime. The values only matter as case labels
     * inside those switches.
     */
    private static final int loginSuccess = 65539;
    private static final int regHandler = 65537;
    private static final int unregHandler = 65538;
    private static final int bc = 65540;
    private static final int disConnect = 65541;
    private static final int newMasterArrive = 65542;
    private static final int tryLastSuccessConnect = 65545;
    private static final int checkOnlineMasterTime = 65552;

    /**
     * Public Message.what values sent to each registered callback handler. Receivers switch on
     * them and cast Message.obj to the payload that processBc, processLoginSuccess or the file
     * methods put there. Most payloads are the parsed broadcast object, but some cases send an
     * inner bean instead.
     */
    public static final int STARTCOURSE = 272;

    private static final int UI_CLIENT = 274;
    private static final int TASK_CLIENT = 275;


    public static final int SHOW_BOARD_DELETE = 277;
    public static final int SHOW_BOARD_ADD = 278;//秀板 添加
    public static final int SHOW_BOARD_STOP_RECEIVE = 279;
    public static final int SHOW_BOARD_UPDATE_STATE = 280;

    public static final int EXAM_BOARD_DELETE = 281;//考试
    public static final int EXAM_BOARD_STOP = 288;//考试
    public static final int EXAM_BOARD_START = 289;//考试
    public static final int EXAM_BOARD_ADD = 291;//考试
    public static final int EXAM_BOARD_UPDATE = 290;//考试

    public static final int FILE_NEW_FILE = 292;//新的文件到达
    public static final int FILE_RECEIVE_STATE_CHANGE = 293;
    public static final int FILE_DOWNLOAD_STATE_CHANGE = 294;//文件下载状态更新


    public static final int LESSON_CAN_LEAVE = 295;//课堂是否可以离开

    public static final int MASTER_COURSE_LOCATION = 296;//定位到目录

    public static final int SHOWBOARD_CONFIG_CHANGE = 297;//秀板配置更新
    /**
     * Sent with no obj whenever the list of online hosts gains or loses an entry, so receivers
     * must re-read getOnlineMasterList().
     */
    public static final int MASTER_INFO_UPDATE = 276;//主机信息更新
    /**
     * Sent with no obj once processDisConnected gives up or the session was not in class.
     */
    public static final int DIS_CONNECTED = 275;//断开连接
    /**
     * obj is the LoginResponsePacket, and it is only sent after the board list has loaded.
     */
    public static final int LOGINSUCCESS = 273;//登录成功


    public static final int START_MIRROR = 513;//开始同屏
    public static final int BROADCAST_STATE_CHANGE = 514;
    public static final int DEMONSTRATION_CHANGE = 516;//演示


    public static final int STUDENT_CONNECT_CHANGE = 533;//学生连接状态更新

    public static final int LEARN_GOALS_CHANGE = 517;//学习目标更新
    /**
     * Sent with no obj after a re-login while already in class, once the board list has been
     * refetched.
     */
    public static final int STUDENT_RECONNECT = 518;//学生重连
    public static final int SHOWBAROD_COLLECTION_CHANGE = 515;//秀板精选更新

    public static final int VOTE_ADD = 535;//投票 添加广播
    public static final int VOTE_END = 536;//投票结束
    public static final int VOTE_STATE_CHANGE = 537;//投票学生操作
    public static final int VOTE_TIME_TICK = 544;


    public static final int CHOOSE_ANSWER_STATE_CHANGE = 550;
    public static final int CHOOSE_ANSWER_ADD = 549;


    public static final int RUSH_START = 546;//抢答开始

    public static final int RUSH_CREATE = 545;//抢答
    public static final int RUSH_STATE_CHANGE = 548;//抢答学生操作
    public static final int RUSH_CLOSE = 551;


    public static final int VOTE_CLOSE = 552;

    public static final int SHOW_STU_APP = 553;//学生软件
    public static final int SHOW_STU_WEB = 567;



    public static final int RUSH_END = 547;//抢答结束
    public static final int FILE_NEW_FILE_RECEIVE_END = 534;//文件传输完成

    public static final int OTHERSET_CHANGE = 560;
    public static final int ROTATE_IMG = 561;
    public static final int MARK_COLLECTION = 562;
    public static final int RESOURCE_DOWNLOAD_ADD = 563;
    public static final int MARK_EXAM_ANSWER = 564;

    public static final int EXAM_BOARD_ANSWER_UPDATE = 565;
    public static final int TEACHER_DELETE_SHOW_COMMIT = 566;

    private UdpPacket lastSuccessPacket;

    /**
     * Loop flag for the UDP listener thread. The thread tests it only after a receive returns, so
     * clearing it in logout stops the thread only after the next datagram arrives or a receive
     * error occurs.
     */
    public volatile boolean receiverunning = false;

    /**
     * The JVM initializes Holder on the first getInstance call and serializes class
     * initialization, so the single instance is created lazily without explicit locking.
     */
    private static class Holder {
        static final SocketClient INSTANCE = new SocketClient();
    }

    /**
     * Set by findTeamId from the login reply. When the student is in no team the previous value
     * stays.
     */
    public String teamId;

    /**
     * UI handlers that get the public codes. Adds and removes go through regHandler/unregHandler
     * messages, so list changes happen on handler's thread.
     */
    private List<Handler> callBackHandlers = new ArrayList<>();

    /**
     * Files offered in the current lesson, in arrival order. It holds the same FileDataBean
     * objects as stringFileDataBeanMap, so a status change made through one is visible through the
     * other.
     */
    private ArrayList<FileDataBean> receiveFiles = new ArrayList<>();
    /**
     * Index of the received files by file id. downLoadFile and dealWhitFileUpdate look files up
     * here, so a file must be put here before its download can start.
     */
    private Map<String, FileDataBean> stringFileDataBeanMap = new HashMap<>();

    /**
     * Hosts announced recently for one of the student's classes, each stamped with its receive
     * time. Entries older than ten seconds are pruned.
     */
    private List<UdpPacket> onLineMasters = new ArrayList<>();
    /**
     * Lock for the scans and removals of onLineMasters in removeStaleOnlineMasters and
     * updateOnlineMasters.
     */
    private Object onlineMasterObj = new Object();


    /**
     * Null until setUserInfo and again after logout. getStudentInfo treats null as logged out and
     * sends the app back to the login screen.
     */
    private StudentInfoResult studentInfo;
    private StudentInfoResult.ClassInfo classInfo;
    /**
     * Discovery packet of the host from the latest successful connect. Retries reconnect to it,
     * and processLoginSuccess saves it, with the lesson id, as the last host.
     */
    private UdpPacket currentMasterInfo;

    /**
     * Becomes true on the first login reply of a lesson. It separates a first login from a
     * re-login after reconnect, and while true a dropped connection is retried.
     */
    private volatile boolean inClass = false;


    /**
     * Reconnect attempts since the last successful login or manual disconnect. connectServer
     * increments it for retries and processDisConnected stops retrying once it reaches 2.
     */
    private int retryCount = 0;

    /**
     * Class permissions taken from the login reply and later changed by LESSONCANLEAVE,
     * SHOW_STU_APP and SHOW_STU_WEB broadcasts. isMonitor is only refreshed by logins.
     */
    private boolean lessonCanLeave = false;
    private boolean showStuApp = false;
    private boolean showWeb = false;
    private boolean isMonitor = false;
    private ArrayList<StudentListResult> allStudents = new ArrayList<>();
    private Map<String, StudentListResult> allStudentsMap = new HashMap<>();
    private ArrayList<TeamListResult> allTeams = new ArrayList<>();
    private List<ShowBoardBean> showBoardList = new ArrayList<>();


    private String lessonId;
    /**
     * Numeric IP of the connected host, resolved from the socket's remote address. URLs and
     * addresses naming localhost or a raw IPv4 address are rewritten to it.
     */
    private String masterAddress = null;
    /**
     * Lesson the student left by hand. updateOnlineMasters will not auto-join it while it is the
     * only online host. A successful login or logout clears it.
     */
    private String handDisConnectLessonId = null;
    /**
     * Lesson the teacher ended with QUITCLASS. While it is the only online host and the student is
     * logged in, auto-connect skips it.
     */
    private String lastClassOverLessonId = null;
    /**
     * Channel of the live connection. disconnect closes and clears it, and sendLogin writes to it.
     */
    private Channel channel;
    /**
     * Created on the first successful connect and rebound to each new channel. stopRequestQueue
     * quits it and clears it when a connection ends or gives up.
     */
    private RequestQueue requestQueue;

    /**
     * OIO event loop group of the current connection. It is created per attempt in connectServer
     * and shut down either there or in disconnect.
     */
    private EventLoopGroup group;
    /**
     * isConnecting and isConnect together gate connectSocket. An attempt is refused while either
     * is true, and every exit path of connectServer clears both.
     */
    private volatile boolean isConnecting = false;
    private volatile boolean isConnect = false;
    /**
     * Lock that makes the check and set of isConnecting in connectSocket atomic, so two callers
     * cannot both start a connect thread.
     */
    private final Object connectObject = new Object();
    private volatile boolean isHandConnecting = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }

    public void setClassInfo(StudentInfoResult.ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * Starts a background HandlerThread whose looper runs mHandlerTask. processBc uses that
     * handler to run new-file handling away from the thread that delivered the broadcast.
     */
    private SocketClient() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();//创建一个HandlerThread并启动它
        mHandlerTask = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                }
            }
        };

    }

    public boolean isLessonCanLeave() {
        return lessonCanLeave;
    }

    public boolean isShowStuApp() {
        return showStuApp;
    }

    public Map<String, StudentListResult> getAllStudentsMap() {
        return allStudentsMap;
    }

    public String getMasterAddress() {

        return masterAddress;
    }

    public boolean isShowWeb() {
        return showWeb;
    }

    public String tryReplaceUrlMasterAddress(String url) {
        if (masterAddress == null || url == null) {
            return url;
        }
        // Group 1 captures only the host part. The optional :port group sits outside it, so the
        // port is kept.
        Pattern p = Pattern.compile("://((localhost)|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})?");
        Matcher m = p.matcher(url);
        if (!m.find()) {
            return url;

        }
        // Only the first occurrence is replaced, which is the host right after the scheme.
        return url.replaceFirst(m.group(1), masterAddress);
    }

    public void classQuit() {

    }


    public String tryReplaceMasterAddress(String masterAddress) {
        if (masterAddress == null) {
            return this.masterAddress;
        }
        // Anchored at both ends, so the whole argument must be an address. A string with a port or
        // path does not match and is returned unchanged.
        Pattern p1 = Pattern.compile("^((localhost)|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))$");
        Matcher m = p1.matcher(masterAddress);
        if (m.find()) {
            return this.masterAddress;
        } else {
            return masterAddress;
        }

    }

    public boolean isMonitor() {
        return isMonitor;
    }

    public List<UdpPacket> getOnlineMasterList() {
        return onLineMasters;
    }

    public String getLessonId() {
        return lessonId;
    }

    public ArrayList<FileDataBean> getReceiveFiles() {
        return receiveFiles;
    }

    public void setReceiveFiles(ArrayList<FileDataBean> receiveFiles) {
        this.receiveFiles = receiveFiles;
    }

    /**
     * Getters for students, teams and show boards return a deep copy made by serialization, so
     * callers cannot change the cached lists. The copy is null if any element cannot be
     * serialized.
     */
    public ArrayList<StudentListResult> getAllStudents() {
        return deepClone(allStudents);

    }

    public void setAllStudents(ArrayList<StudentListResult> allStudents) {
        this.allStudents = allStudents;
    }

    public ArrayList<TeamListResult> getAllTeams() {
        return deepClone(allTeams);

    }

    public void setAllTeams(ArrayList<TeamListResult> allTeams) {
        this.allTeams = allTeams;
    }

    public List<ShowBoardBean> getShowBoardList() {
        return deepClone(showBoardList);
    }

    public void setShowBoardList(List<ShowBoardBean> showBoardList) {
        this.showBoardList = showBoardList;
    }


    /**
     * Drops hosts whose last announcement is more than 10,000 ms old. For example, an entry
     * stamped 12 s ago is removed and one stamped 3 s ago stays. reTryHandler calls it every two
     * seconds, and updateOnlineMasters calls it before each update.
     */
    public void removeStaleOnlineMasters() {
        synchronized (onlineMasterObj) {
            int size = onLineMasters.size();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                //去除10秒没有更新时间的上课信息
                if (currentTime - onLineMasters.get(i).getSendTime() > 1000 * 10) {
                    UdpPacket toRemove = onLineMasters.remove(i);
                    MyLogger.e(TAG, "removeStaleOnlineMasters: " + toRemove.getLessonId());
                    // Stepping i and size back after a removal keeps the element that shifted into
                    // slot i from being skipped.
                    i--;
                    size--;
                    // One newMasterArrive per removed entry, each ending up as a
                    // MASTER_INFO_UPDATE to every receiver.
                    Message obtain = handler.obtainMessage(newMasterArrive);
                    obtain.sendToTarget();
                }
            }
        }
    }


    /**
     * Runs on handler's thread, because the UDP and HTTP paths post to it. A known lesson only
     * gets a fresh timestamp. A new one is added only if its class id matches one of the student's
     * classes. Then, if exactly one host is listed, the client tries to join it.
     */
    private void updateOnlineMasters(UdpPacket obj) {
        removeStaleOnlineMasters();
        boolean allReadyAdd = false;
        synchronized (onlineMasterObj) {
            int size = onLineMasters.size();
            for (int i = 0; i < size; i++) {
                UdpPacket serverOnlineMasterBean = onLineMasters.get(i);
                if (serverOnlineMasterBean.getLessonId().equals(obj.getLessonId())) {
                    serverOnlineMasterBean.setSendTime(System.currentTimeMillis());
                    allReadyAdd = true;
                    break;
                }
            }
        }
        // A new packet is ignored while no student is logged in. With a class list present,
        // receivers are notified even when the packet's class did not match and nothing was added.
        if (!allReadyAdd) {
            if (studentInfo != null) {
                if (studentInfo.getClassInfoList() != null) {
                    StudentInfoResult.ClassInfo findedInfo = null;
                    for (final StudentInfoResult.ClassInfo classInfo : studentInfo.getClassInfoList()) {
                        if (classInfo.getClassId() == obj.getClassId()) {
                            findedInfo = classInfo;
                            break;
                        }
                    }
                    if (findedInfo != null) {
                        obj.setSendTime(System.currentTimeMillis());
                        onLineMasters.add(obj);
                    }
                    Message obtain = handler.obtainMessage(newMasterArrive);
                    obtain.sendToTarget();
                }
            }
        }
        // Auto-join only happens when the choice is unambiguous. With two or more online hosts the
        // user must pick one through handConnectSocket.
        if (onLineMasters.size() == 1) {
            UdpPacket udpPacket = onLineMasters.get(0);
            // A lesson the student left by hand is not rejoined automatically while it is the only
            // one announced.
            if (handDisConnectLessonId != null) {
                if (handDisConnectLessonId.equals(udpPacket.getLessonId())) {
                    return;
                }
            }
            if (studentInfo != null) {
                if (!TextUtils.isEmpty(lastClassOverLessonId)) {
                    if (lastClassOverLessonId.equals(udpPacket.getLessonId())) {
                        return;
                    }
                }
                // Called for every packet while the condition holds. connectSocket returns false
                // without effect while a connect is running or a connection is up.
                connectSocket(udpPacket, null, false);
            }
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Broadcasts arriving from the network side are re-posted onto handler, so processBc and its
     * updates of the cached lists run on handler's thread.
     */
    public void processBc(ChannelHandlerContext ctx, final NormalCommandPacket pack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                processBc(pack);
            }

        });
    }


    //课堂主动离开
    public void leaveLesson() {
        // Leaving is only allowed while the teacher permits it. Recording the lesson id keeps
        // updateOnlineMasters from rejoining the same lesson right away.
        if (lessonCanLeave) {
            inClass = false;
            handDisConnectLessonId = lessonId;
            handDisConnect();
        }
    }

    //回到首页和断开连接只能共存在其一
    public void checkAndDisConnect() {
        // Returning to the home screen must not leave a live connection or an in-class flag
        // behind. Either one is reset here and reported to Bugly as a caught exception.
        if (isConnect) {
            handDisConnect();
            Bugly.handleCatchException(Thread.currentThread(), new Throwable("回到学生首页但连接未断开"), null, null);
        }
        if (inClass) {
            inClass = false;
            Bugly.handleCatchException(Thread.currentThread(), new Throwable("回到学生首页但InClass标志位不正常"), null, null);
        }
    }

    //课堂切换
    public void switchLesson() {
        // Unlike leaveLesson this does not check lessonCanLeave. It also marks the current lesson
        // as left by hand, so auto-connect does not go back to it.
        inClass = false;
        handDisConnectLessonId = lessonId;
        handDisConnect();
    }

    /**
     * Uploads on the upload pool's executor, then registers the uploaded file with the server.
     * Calendar.MONTH is zero-based, so 1 is added to give 1 to 12. Month and day are not padded. A
     * failed upload only reaches the listener, and addCollection is not called.
     */
    public void addFileToCollection(File file, OnResultListener onResultListener) {
        App.getInstance().fileUploadMan.threadPoolExecutor.execute(() -> {
            FileInfoBean upload = App.getInstance().fileUploadMan.uploadFile(file, Constants.SHOW_ADD_COLLECTION + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            if (upload == null) {
                if (onResultListener != null) {
                    onResultListener.onResult(false, "上传文件失败");
                }
            } else {
                // studentInfo must be set here, otherwise getId() throws on this worker thread.
                SocketApi.addCollection(studentInfo.getId(), upload, new AddCollectionCallback(this, onResultListener));
            }
        });
    }

    /**
     * Handles a login reply. On the first reply of a lesson it rebuilds all lesson state and sends
     * LOGINSUCCESS. On a reply while already in class (after a reconnect) it only refreshes flags,
     * files and boards and sends STUDENT_RECONNECT. Both paths reset the retry counter and the
     * manual-leave marker first.
     */
    public void processLoginSuccess(final LoginResponsePacket responsePacket) {
        handDisConnectLessonId = null;
        retryCount = 0;
        // inClass tells the first login of a lesson apart from a re-login after a dropped
        // connection. processDisConnected's retry keeps it true.
        if (!inClass) {
            inClass = true;

            // temp is the same object as currentMasterInfo, so setting the lesson id here also
            // updates currentMasterInfo.
            UdpPacket temp = currentMasterInfo;
            temp.setLessonId(responsePacket.getLessonId());

            // The saved JSON is what getUdpPacketFromLastServer later reads to probe this host
            // again.
            SPUtils.putString(SpConstant.lastHost, GsonUtils.getGsonInstance().toJson(temp));
            MyLogger.e(TAG, "processLoginSuccess: " + GsonUtils.getGsonInstance().toJson(responsePacket));

            FileManager.getInstance().clearClassTempFile();
            lessonId = responsePacket.getLessonId();
            // A class matches on both id and type. With no match, classInfo keeps its earlier
            // value.
            for (StudentInfoResult.ClassInfo classInfo : studentInfo.getClassInfoList()) {
                if (classInfo.getClassId() == responsePacket.getClassListResult().getId()) {
                    if (classInfo.getClassType() == responsePacket.getClassListResult().getType()) {
                        this.classInfo = classInfo;
                        break;
                    }
                }
            }
            // Students are indexed by id, and each one's index is its position in the reply. For
            // example, the third student gets index 2.
            allStudentsMap.clear();
            allStudents = responsePacket.getAllStudents();
            SocketClient.getInstance().getStudentInfo().getId();
            for (int i = 0; i < allStudents.size(); i++) {
                allStudentsMap.put(allStudents.get(i).getId(), allStudents.get(i));
                allStudents.get(i).setIndex(i);
            }
            allTeams = responsePacket.getAllTeams();
            findTeamId();
            isMonitor = responsePacket.getMyself().isMonitor();
            this.subjectListResult = responsePacket.getSubjectListResult();
            this.lessonCanLeave = responsePacket.isCanLeave();
            this.showStuApp = responsePacket.isShowStuApp();
            this.showWeb = responsePacket.isShowWeb();
            receiveFiles.clear();
            stringFileDataBeanMap.clear();
            this.receiveFiles.addAll(responsePacket.getAllFiles());
            initFiles();


            // LOGINSUCCESS is sent only after the board list arrives, so receivers can read
            // getShowBoardList() at once. If the request fails, no LOGINSUCCESS is sent.
            SocketApi.getBoardList(new SocketCallBack<GetBoardListResponse>() {
                @Override
                public void onSuccess(GetBoardListResponse getBoardListResponse) {
                    showBoardList.clear();
                    showBoardList.addAll(getBoardListResponse.getBoardBeanList());
                    // The board callback's thread is not known, so dispatch is posted onto
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Handler callBackHandler : callBackHandlers) {
                                Message obtain = Message.obtain(callBackHandler);
                                obtain.what = LOGINSUCCESS;
                                obtain.obj = responsePacket;
                                callBackHandler.sendMessage(obtain);
                            }
                        }
                    });

                }

                @Override
                public void onFail(String msg) {

                }
            });
        } else {
            // During a reconnect the student stays in the lesson. Students, teams and subject are
            // not reloaded, and SHOW_STU_APP goes out only when the value actually changed.
            this.lessonCanLeave = responsePacket.isCanLeave();
            this.isMonitor = responsePacket.getMyself().isMonitor();
            LockScreenManager.getInstance().refreshLockState();
            if (this.showStuApp != responsePacket.isShowStuApp()) {
                this.showStuApp = responsePacket.isShowStuApp();
                ClassShowStuAppChangeboard classShowStuAppChangeboard = new ClassShowStuAppChangeboard();
                classShowStuAppChangeboard.setShowApp(this.showStuApp);
                for (Handler callBackHandler : callBackHandlers) {
                    Message obtain = Message.obtain(callBackHandler);
                    obtain.what = SHOW_STU_APP;
                    obtain.obj = classShowStuAppChangeboard;
                    callBackHandler.sendMessage(obtain);
                }
            }
            // The file list is replaced from the reply and initFiles re-derives each file's local
            // download state.
            receiveFiles.clear();
            this.receiveFiles.addAll(responsePacket.getAllFiles());
            initFiles();
            SocketApi.getBoardList(new SocketCallBack<GetBoardListResponse>() {
                @Override
                public void onSuccess(GetBoardListResponse getBoardListResponse) {
                    showBoardList.clear();
                    showBoardList.addAll(getBoardListResponse.getBoardBeanList());

                    // Here STUDENT_RECONNECT is sent straight from the board callback's thread,
                    // not posted through handler.
                    for (Handler callBackHandler : callBackHandlers) {
                        Message obtain = Message.obtain(callBackHandler);
                        obtain.what = STUDENT_RECONNECT;
                        callBackHandler.sendMessage(obtain);
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    /**
     * Searches every team's members for the logged-in student's id. The break only leaves the
     * inner loop, so scanning goes on through the remaining teams.
     */
    private void findTeamId() {
        for (TeamListResult allTeam : allTeams) {
            for (TeamListResult.TeamListResultItem teamListResultItem : allTeam.getTeamStudentList()) {
                if (teamListResultItem.getStudentId().equals(studentInfo.getId())) {
                    teamId = allTeam.getTeamId();
                    break;
                }
            }
        }
    }

    /**
     * Indexes every received file and sets its status from the local file table. A file already
     * recorded locally counts as downloaded, with its path and both times taken from the record's
     * creation time. Any other file is marked failed until it is downloaded again.
     */
    private void initFiles() {
        FileManager.getInstance().clearRipperTempFiles();
        for (final FileDataBean item : receiveFiles) {
            stringFileDataBeanMap.put(item.getFileId(), item);
            FileTable fileById = FileManager.getInstance().findFileById(item.getFileId());
            if (fileById != null) {
                item.studentFilePath = fileById.getPath();
                item.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_SUCCESS);//已下载
                item.studentDownloadEndTime = fileById.getCreateTime();
                item.studentDownloadStartTime = fileById.getCreateTime();
                
            } else {
                item.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_FAIL);//下载失败
            }
            MyLogger.e(TAG, "initFiles: " + item.getFileId());
            // One FILE_NEW_FILE per file, posted so that receivers get them in list order on their
            // own threads.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (Handler callBackHandler : callBackHandlers) {
                        Message obtain = Message.obtain(callBackHandler);
                        obtain.what = FILE_NEW_FILE;
                        obtain.obj = item;
                        callBackHandler.sendMessage(obtain);
                    }
                }
            });
        }
    }

    /**
     * Copies in 1 KB chunks. Any failure is rethrown as a RuntimeException, which downLoadFile's
     * catch turns into a failed download.
     */
    private static void copyFile(File source, File target) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Decides between reconnecting and giving up. It shares the instance monitor with
     * connectServer's synchronized block. While in class it retries the current host up to twice.
     * For example, retryCount 0 gives a retry that raises it to 1, a failure there retries again
     * to 2, and the next call gives up.
     */
    public synchronized void processDisConnected() {
        isConnect = false;
        if (inClass) {
            MyLogger.e(TAG, "在课堂中，重试");
            // connectServer increments retryCount for each retry, so the limit counts retries made
            // since the last successful login.
            if (retryCount < 2) {
                MyLogger.e(TAG, "Conncect2");
                connectSocket(currentMasterInfo, null, true);
            } else {
                // Giving up leaves the lesson. Receivers get DIS_CONNECTED via handler, and the
                // request queue is shut down.
                inClass = false;
                setClassInfo(null);
                Message obtain = Message.obtain(handler);
                obtain.what = disConnect;
                obtain.sendToTarget();
                stopRequestQueue();
            }
        } else {
            // Outside a lesson a drop is not retried and is reported the same way.
            setClassInfo(null);
            Message obtain = Message.obtain(handler);
            obtain.what = disConnect;
            obtain.sendToTarget();
            stopRequestQueue();
        }


    }

    /**
     * Unbinds the channel before quitting, and nulls the field so the next successful connect
     * creates a fresh queue.
     */
    private void stopRequestQueue() {
        if (requestQueue != null) {
            requestQueue.setChannel(null);
            requestQueue.quit();
            requestQueue = null;
        }
    }

    List<Handler> getCallBackHandlers() {
        return callBackHandlers;
    }


    /**
     * Registration and removal are posted rather than done directly, so callBackHandlers changes
     * on handler's thread, in order with the dispatch loops that run there.
     */
    public void unRegHandler(Handler handler) {
        Message obtain = this.handler.obtainMessage(unregHandler);
        obtain.obj = handler;
        obtain.sendToTarget();
    }

    /**
     * A handler already in the list (by equals) is not added twice, so repeated registration is
     * harmless.
     */
    public void regHandler(Handler handler) {
        Message obtain = this.handler.obtainMessage(regHandler);
        obtain.obj = handler;
        obtain.sendToTarget();
    }


    /**
     * Returns the raw field, which may be null. Use it where the logout side effects of
     * getStudentInfo must not run.
     */
    public StudentInfoResult getStudentInfoNoCheck() {
        return studentInfo;
    }

    /**
     * Never returns null. A missing student is treated as a lost login: the session is torn down,
     * any connection is closed, and the app goes to LoginActivity. An empty StudentInfoResult is
     * returned so callers do not crash.
     */
    public StudentInfoResult getStudentInfo() {
        if (this.studentInfo == null) {
            FloatManage.close();
            App.getInstance().quitClassDeInit();
            App.getInstance().loginOutDeInit();

            if (SocketClient.getInstance().isConnect()) {
                SocketClient.getInstance().handDisConnect();
            }
            // If LoginActivity is already the only activity, the stack is left alone, so the login
            // screen is not restarted.
            if (ActivityManager.getInstance().getActivityStack() != null && ActivityManager.getInstance().getActivityStack().size() == 1 && ActivityManager.getInstance().getTopActivity() instanceof LoginActivity) {


            } else {
                ActivityManager.getInstance().finishAllActivity();
                App.getInstance().startActivity(new Intent(App.getInstance(), LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return new StudentInfoResult();
        } else {
            return this.studentInfo;

        }
    }

    public StudentInfoResult.ClassInfo getClassInfo() {
        return classInfo;
    }

    /**
     * The first call after startup or after logout starts discovery. Later calls only replace the
     * student data. data must not be null, because its id is passed on to Bugly.
     */
    public void setUserInfo(StudentInfoResult data) {
        if (this.studentInfo == null) {
            this.studentInfo = data;
            startBroadCastReceiver();
        } else {
            this.studentInfo = data;
        }
        Bugly.updateUserId(App.getInstance(), data.getId());
    }

    /**
     * Starts the UDP listener. The first probe of the last successful host runs after 5 s, and the
     * stale-host sweep after 2 s.
     */
    private void startBroadCastReceiver() {
        startListen(the.flash.Constants.GROUPIP, the.flash.Constants.GROUPPROT);
        reTryHandler.sendEmptyMessageDelayed(tryLastSuccessConnect, 5000);
        reTryHandler.sendEmptyMessageDelayed(checkOnlineMasterTime, 2000);

    }

    /**
     * Bound to the looper of the thread that first touches the singleton, like handler. Each
     * message type clears pending copies of itself before acting, so only one chain of each runs.
     */
    private Handler reTryHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case tryLastSuccessConnect:
                    reTryHandler.removeMessages(tryLastSuccessConnect);
                    getUdpPacketFromLastServer();
                    break;
                case checkOnlineMasterTime:
                    reTryHandler.removeMessages(checkOnlineMasterTime);
                    removeStaleOnlineMasters();
                    // The sweep reschedules itself every 2000 ms. logout cancels only the
                    // last-host probe, so the sweep keeps running.
                    reTryHandler.sendEmptyMessageDelayed(checkOnlineMasterTime, 2000);
                    break;
            }
        }
    };

    /**
     * Probes the host saved at the last successful login with an HTTP GET of its online.json. If
     * it answers and shares the local /24 network, the reply enters the online host list. Every
     * probe that gets a reply or a failure schedules the next one 5 s later. With nothing saved,
     * no further probe is scheduled.
     */
    private void getUdpPacketFromLastServer() {
        String lastHost = SPUtils.getString(SpConstant.lastHost);
        if (!TextUtils.isEmpty(lastHost)) {
            UdpPacket udpPacket = GsonUtils.getGsonInstance().fromJson(lastHost, UdpPacket.class);
            if (udpPacket != null && !TextUtils.isEmpty(udpPacket.host)) {
                OkHttpClient okHttpClient = new OkHttpClient();
                // The saved host is reached on the file HTTP port, not on the TCP port from the
                // discovery packet.
                String url = "http://" + udpPacket.host + ":" + the.flash.Constants.HTTP_FILE + "/online.json";
                final Request request = new Request.Builder().url(url).get().build();
                final Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MyLogger.d(TAG, "getUdpPacketFromLastServer onFailure: " + e.getMessage());
                        SocketClient.this.lastSuccessPacket = null;
                        reTryHandler.removeMessages(tryLastSuccessConnect);
                        reTryHandler.sendEmptyMessageDelayed(tryLastSuccessConnect, 5000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null) {
                            String s = response.body().string();
                            MyLogger.d(TAG, "onResponse: " + s);
                            try {
                                final UdpPacket serverPack = GsonUtils.getGsonInstance().fromJson(s, UdpPacket.class);
                                // The reply's host field is replaced by the saved host, and the
                                // packet is stamped now, so it competes with UDP announcements on
                                // equal terms.
                                serverPack.host = udpPacket.host;
                                serverPack.setSendTime(System.currentTimeMillis());
                                String localIp = getLocalHostIp(App.getInstance());
                                MyLogger.e(TAG, "tryTheLastConnectSuccessHost Localhost: " + localIp);
                                MyLogger.e(TAG, "tryTheLastConnectSuccessHost targetHost: " + udpPacket.host);
                                if (isSameNet(udpPacket.host, localIp)) {
                                    MyLogger.e(TAG, "tryTheLastConnectSuccessHost: " + udpPacket.host);
                                    SocketClient.getInstance().handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateOnlineMasters(serverPack);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                SocketClient.this.lastSuccessPacket = null;
                                e.printStackTrace();
                            }
                        } else {
                            SocketClient.this.lastSuccessPacket = null;
                            MyLogger.d(TAG, "onResponse: body 为空");
                        }
                        // Reached after any reply, whether it parsed or not, so probing keeps
                        // going every 5 s.
                        reTryHandler.removeMessages(tryLastSuccessConnect);
                        reTryHandler.sendEmptyMessageDelayed(tryLastSuccessConnect, 5000);

                    }
                });
            }
        }

    }

    /**
     * True when targetHost shares the first three IPv4 octets with this device's Wi-Fi address.
     */
    public static boolean sameNet(String targetHost) {
        String localIp = getLocalHostIp(App.getInstance());
        MyLogger.e(TAG, "checkSameNet Localhost: " + localIp);
        MyLogger.e(TAG, "checkSameNet targetHost: " + targetHost);
        return isSameNet(targetHost, localIp);
    }

    /**
     * True if any host in the list shares the local /24 prefix. An empty list gives false.
     */
    public static boolean sameNet(List<String> targetHosts) {
        String localIp = getLocalHostIp(App.getInstance());
        boolean isSameNet = false;
        for (String host : targetHosts) {
            isSameNet = isSameNet || isSameNet(host, localIp);
        }
        return isSameNet;
    }

    /**
     * Formats the Wi-Fi IPv4 address. Without a WifiManager it returns the empty string, which
     * isSameNet treats as not matching.
     */
    private static String getLocalHostIp(Context content) {
        WifiManager wifiManager = (WifiManager) content.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // getIpAddress packs the octets low byte first, so the low byte is the first octet.
            // For example, 0x1401A8C0 becomes 192.168.1.20. A value of 0 gives 0.0.0.0.
            String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
            return ip;
        } else {
            return "";
        }
    }

    private static boolean isSameNet(String targetHosts, String localhost) {
        MyLogger.e(TAG, "checkSameNet Localhost: " + localhost);
        MyLogger.e(TAG, "checkSameNet targetHosts: " + targetHosts);
        if (TextUtils.isEmpty(targetHosts)) {
            return false;
        }
        if (TextUtils.isEmpty(localhost)) {
            return false;
        }
        String[] targetHostsSplit = targetHosts.split("\\.");
        String[] locSplit = localhost.split("\\.");
        if (targetHostsSplit.length != 4) {
            return false;
        }
        if (locSplit.length != 4) {
            return false;
        }
        return targetHostsSplit[0].equals(locSplit[0]) && targetHostsSplit[1].equals(locSplit[1]) && targetHostsSplit[2].equals(locSplit[2]);
    }


    public boolean isConnect() {
        return isConnect;
    }


    /**
     * Thread behind mHandlerTask, started in the constructor.
     */
    HandlerThread handlerThread;

    /**
     * Starts a new thread per call that binds a plain DatagramSocket to groupProt and handles host
     * announcements until receiverunning is cleared. Each valid datagram becomes a UdpPacket
     * stamped with the receive time and the sender's IP, which is handed to updateOnlineMasters on
     * handler.
     */
    public void startListen(final String groupIp, final int groupProt) {

        receiverunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    // If binding fails, the outer catch ends the thread and no announcements are
                    // received.
                    socket = new DatagramSocket(groupProt);
                    while (receiverunning) {
                        try {
                            // Datagrams longer than 1024 bytes are cut to the buffer size by
                            // receive.
                            byte[] data = new byte[1024];
                            DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
                            socket.receive(datagramPacket);
                            MyLogger.d(TAG, "run: received packet from " + datagramPacket.getAddress().getHostAddress() + " : " + datagramPacket.getPort());
                            // Only the received length is decoded, using the platform default
                            // charset.
                            String message = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                            MyLogger.d(TAG, "run: received " + message);
                            // The token is removed wherever it appears, not just at the ends. What
                            // remains must be the JSON of one UdpPacket.
                            String realJson = message.replace("ox123456", "");
                            try {
                                final UdpPacket udpPacket = GsonUtils.getGsonInstance().fromJson(realJson, UdpPacket.class);
                                udpPacket.setSendTime(System.currentTimeMillis());
                                // The host comes from the datagram's sender address, not from the
                                // payload.
                                udpPacket.host = datagramPacket.getAddress().getHostAddress();
                                // The list is updated on handler's thread, not on this receive
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateOnlineMasters(udpPacket);
                                    }
                                });
                            } catch (Exception e) {
                                // A malformed datagram is dropped and the loop keeps listening.
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Entry point for a connect the user asked for. If another attempt is running or a connection
     * is already up, the callback fails at once with an in-progress message. connectCallBack must
     * be non-null on that path.
     */
    public void handConnectSocket(final UdpPacket udpPacket, ConnectCallBack connectCallBack) {
        MyLogger.e(TAG, "Conncect3");
        boolean success = connectSocket(udpPacket, connectCallBack, false);
        if (!success) {
            connectCallBack.onFail("正在连接");

        }
    }

    /**
     * Starts at most one connect attempt. It returns false, doing nothing, while a connect is
     * running or a connection is up. Otherwise it marks isConnecting and returns true. That only
     * means a connect thread was started; the outcome arrives through connectCallBack or
     * processDisConnected.
     */
    public boolean connectSocket(final UdpPacket udpPacket, final ConnectCallBack connectCallBack, final boolean isRetry) {
        synchronized (connectObject) {
            if (isConnecting || isConnect) {
                return false;
            }
            // isConnecting is set inside the lock before the thread starts, so a second caller
            // arriving at once is refused.
            isConnecting = true;
            // connectServer blocks until the connection closes, so it runs on its own thread
            // instead of the caller's.
            Thread clientThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    connectServer(udpPacket, connectCallBack, isRetry);
                }
            };
            clientThread.start();
        }
        return true;
    }


    /**
     * onSuccess fires once the TCP connect succeeds, before the login request is sent. onFail
     * fires when the connect completes unsuccessfully.
     */
    public interface ConnectCallBack {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Owns one connection from connect to close. It builds a blocking (OIO) Netty client, connects
     * with a 3 s timeout, and on success records the host, binds the request queue and sends the
     * login. It then waits until the channel closes and in finally releases the queue and the
     * event loop group.
     */
    private void connectServer(final UdpPacket udpPacket, final ConnectCallBack connectCallBack, boolean isRetry) {
        MyLogger.e(TAG, "connectServer: " + udpPacket.host + ":" + udpPacket.getPort() + ": isRetry:" + isRetry + ":retryTime:" + retryCount);
        // Only retries count toward the limit that processDisConnected checks.
        if (isRetry) {
            retryCount++;
        }
        // Holding the instance monitor for the whole connection lifetime keeps a second
        // connectServer, or processDisConnected, from running until this one has finished.
        synchronized (SocketClient.getInstance()) {
            if (isConnect) {
                return;
            }
            MyLogger.e(TAG, "connectServer: 222222");
            // 配置客户端线程池
            group = new OioEventLoopGroup();
            Bootstrap client = new Bootstrap();
            // TCP_NODELAY sends small command packets without Nagle buffering, and
            // CONNECT_TIMEOUT_MILLIS makes an unreachable host fail after 3000 ms.
            client.group(group)

                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                    .channel(OioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            // Netty runs inbound events head to tail and outbound writes tail to
                            // head. Bytes are framed by Spliter, decoded, then passed to the
                            // response handlers. Writes from HeartBeatTimerHandler or from
                            // channel.writeAndFlush pass back through PacketEncoder.
                            ch.pipeline()
                                    .addLast(new IMIdleStateHandler())
                                    .addLast(new Spliter())
                                    .addLast(new PacketDecoder())
                                    .addLast(new LoginResponseHandler())
                                    .addLast(new NormalCommandHandler())
                                    .addLast(new LogoutResponseHandler())
                                    .addLast(new PacketEncoder())
                                    .addLast(new HeartBeatTimerHandler());
                        }
                    });
            // sync waits for the connect result after the listener has run. A failed connect makes
            // it throw into the catch below.
            try {
                MyLogger.d(TAG, "connect: " + udpPacket.host + " : " + udpPacket.getPort());
                // The listener records the outcome and sets the state flags.
                ChannelFuture future = client.connect(udpPacket.host, udpPacket.getPort()).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (future.isSuccess()) {
                            // The remote socket address gives the numeric IP actually connected
                            // to, even if the host was given as a name.
                            if (future.channel() instanceof OioSocketChannel) {
                                OioSocketChannel  oioSocketChannel= (OioSocketChannel)future.channel();
                                masterAddress = oioSocketChannel.remoteAddress().getAddress().getHostAddress();
                                MyLogger.e(TAG, "连接成功 A " + masterAddress);
                            }
                            // If no address could be read, the announced host is used.
                            if (masterAddress == null || masterAddress.equals("")) {
                                masterAddress = udpPacket.host;
                                MyLogger.e(TAG, "连接成功 B " + masterAddress);
                            }
                            // isConnect is set before sendLogin, so connectSocket refuses new
                            // attempts from here on.
                            isConnect = true;
                            isConnecting = false;
                            currentMasterInfo = udpPacket;
                            IpManager.saveConnectSuccessIp(udpPacket.host);
                            channel = future.channel();

                            // The queue outlives a single attempt only when it was not stopped.
                            // Otherwise a fresh one is created and started for this channel.
                            if (requestQueue == null) {
                                requestQueue = new RequestQueue();
                                requestQueue.setChannel(channel);
                                requestQueue.start();
                            } else {
                                requestQueue.setChannel(channel);
                            }

                            if (connectCallBack != null) {
                                connectCallBack.onSuccess();
                            }


                            // The login reply comes back through the pipeline's inbound handlers.
                            sendLogin();
                        } else {
                            // Both flags are cleared before processDisConnected, so its retry can
                            // pass connectSocket's check. The new attempt's thread then waits on
                            // the instance monitor until this method exits.
                            MyLogger.e(TAG, "连接失败");
                            isConnect = false;
                            isConnecting = false;
                            if (isRetry) {
                                processDisConnected();
                            }
                            if (connectCallBack != null) {
                                connectCallBack.onFail("加入课堂失败，请刷新或稍后重试");
                            }
                        }
                    }
                }).sync();
                // Blocks this thread for as long as the connection stays open. It returns when the
                // channel is closed, for example by disconnect.
                future.channel().closeFuture().sync();
                isConnect = false;
                isConnecting = false;
                MyLogger.e(TAG, " 断开连接");
            } catch (Exception e) {
                // Retry failures with a message are also reported to Bugly. First attempts are
                // only logged.
                isConnect = false;
                isConnecting = false;
                String message = e.getMessage();
                if (message != null && !TextUtils.isEmpty(message)) {
                    if (isRetry) {
                        MyLogger.e(TAG, message, e);
                        Bugly.handleCatchException(Thread.currentThread(), new Throwable("重试连接失败"), null, null, false);
                    }
                }
                e.printStackTrace();
                MyLogger.e(TAG, "connectServer: " + e.getMessage());
            } finally {
                // Runs after a normal close, a failed connect or any exception. The group may
                // already have been shut down and cleared by disconnect, hence the null check.
                stopRequestQueue();

                if (group != null) {
                    // 退出、释放线程池资源
                    group.shutdownGracefully();
                    group = null;
                }
                isConnect = false;
                isConnecting = false;
            }
        }
    }


    /**
     * Sends the student's name and id as the first packet on the new channel. getStudentInfo never
     * returns null, so without a student it still sends, using the empty placeholder's fields.
     */
    private void sendLogin() {
        if (SocketClient.getInstance().getStudentInfo() == null) {
            return;
        }

        LoginRequestPacket loginRequestPacket = new LoginRequestPacket();
        loginRequestPacket.setUserName(getInstance().getStudentInfo().getStudentName());
        loginRequestPacket.setUserId(getInstance().getStudentInfo().getId());
        // channel can already be null if disconnect ran between the connect and this call.
        if (channel != null) {
            channel.writeAndFlush(loginRequestPacket);
        }

    }

    public UdpPacket getCurrentMasterInfo() {
        return currentMasterInfo;
    }


    /**
     * Ends discovery for the logged-out user. Clearing studentInfo makes the next setUserInfo
     * start discovery again. The UDP thread stops after its next receive. It does not close an
     * open connection.
     */
    public void logout() {
        handDisConnectLessonId = null;
        this.studentInfo = null;
        receiverunning = false;
        reTryHandler.removeMessages(tryLastSuccessConnect);
        // Clears without onlineMasterObj and sends no MASTER_INFO_UPDATE.
        onLineMasters.clear();
        FileServer.getInstance().stopServer();
    }

    public void clearNotInClassInfo(List<ServerOnlineMasterBean> data) {

    }

    /**
     * Disconnect by the user. inClass is cleared first, so a disconnect reported later through
     * processDisConnected takes the no-retry branch. retryCount is reset for the next lesson.
     */
    public void handDisConnect() {
        MyLogger.e(TAG, "handDisConnect");
        inClass = false;
        retryCount = 0;
        disconnect();
    }

    //课堂异常断开  或者成功断开
    public void disconnect() {
        // Closes the channel and waits for the close, which releases connectServer's
        // closeFuture().sync(). It then shuts down the event loop group and clears both flags so a
        // new connectSocket is accepted.
        MyLogger.e(TAG, "disconnect");

        if (channel != null) {
            channel.close().awaitUninterruptibly();
            channel = null;
        }
        if (group != null) {
            // 退出、释放线程池资源
            group.shutdownGracefully();
            group = null;
        }
        isConnecting = false;
        isConnect = false;
    }

    /**
     * Returns the single shared instance, created on first use through Holder.
     */
    public static SocketClient getInstance() {

        return SocketClient.Holder.INSTANCE;
    }


    /**
     * Runs on handlerThread. processBc uses it for new-file work so that the EventBus post and the
     * download start do not run on the broadcast thread.
     */
    private Handler mHandlerTask;

    /**
     * Created with the implicit looper of the thread that first touches the singleton. All handler
     * list changes, broadcast processing posted from the network and discovery updates run on that
     * thread one after another.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case regHandler:
                    Handler nHandler = (android.os.Handler) msg.obj;
                    boolean isInList = false;
                    for (android.os.Handler callBackHandler : callBackHandlers) {
                        if (callBackHandler.equals(nHandler)) {
                            isInList = true;
                            break;
                        }
                    }
                    // Duplicates are skipped by equals, so a handler registered twice still gets
                    // each message once.
                    if (!isInList) {
                        callBackHandlers.add(nHandler);
                    }
                    break;
                // Same processing as processBc(ctx, pack), for packets sent as a bc message.
                case bc:
                    NormalCommandPacket boardpack = (NormalCommandPacket) msg.obj;
                    processBc(boardpack);
                    break;

                case unregHandler:
                    Handler un = (android.os.Handler) msg.obj;
                    callBackHandlers.remove(un);
                    break;

                // Fans a host list change out as MASTER_INFO_UPDATE with no payload.
                case newMasterArrive:
                    for (Handler callBackHandler : callBackHandlers) {
                        Message obtain = callBackHandler.obtainMessage(MASTER_INFO_UPDATE);
                        obtain.sendToTarget();
                    }

                    break;

                // Fans a lost connection out as DIS_CONNECTED with no payload.
                case disConnect:
                    for (Handler callBackHandler : callBackHandlers) {
                        Message obtain = callBackHandler.obtainMessage(DIS_CONNECTED);
                        obtain.sendToTarget();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Dispatches one broadcast by its command. The JSON payload is parsed into the matching board
     * class, cached state is updated where the command changes it, and the matching public code is
     * sent to every callback handler. It runs on the calling thread, and a command with no case is
     * ignored.
     */
    public void processBc(NormalCommandPacket pack) {
        switch (pack.getCommand()) {
            // A new course start is only passed on. No state is kept here.
            case CommandAble.BC.STARTCOURSE:
                StartCourseBoard startCourseBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), StartCourseBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = STARTCOURSE;
                    obtain.obj = startCourseBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // The first cached board with that id is removed. Receivers are notified even when the
            // board was not cached.
            case CommandAble.BC.SHOWBOARDDELETE:
                ShowBoardDeleteBoard showBoardDeleteBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardDeleteBoard.class);

                for (int i = 0; i < showBoardList.size(); i++) {
                    if (showBoardList.get(i).getShowId().equals(showBoardDeleteBoard.getBoardId())) {
                        showBoardList.remove(i);
                        break;
                    }
                }
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOW_BOARD_DELETE;
                    obtain.obj = showBoardDeleteBoard;
                    callBackHandler.sendMessage(obtain);

                }
                break;
            // A board whose showId is already cached ends the method without notifying, so a
            // repeated add broadcast is dropped.
            case CommandAble.BC.SHOWBOARDADD:
                ShowBoardAddBoard showBoardAddBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardAddBoard.class);
                for (int i = 0; i < showBoardList.size(); i++) {
                    if (showBoardList.get(i).getShowId().equals(showBoardAddBoard.getShowBoardBean().getShowId())) {
                        return;
                    }
                }
                showBoardList.add(showBoardAddBoard.getShowBoardBean());
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOW_BOARD_ADD;
                    obtain.obj = showBoardAddBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.SHOWBOARDSTOPRECEIVE:
                ShowBoardStopReceiveBoard showBoardStopReceiveBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardStopReceiveBoard.class);
                // The board stops taking submissions; receivers are notified even for an unknown id.
                for (ShowBoardBean board : showBoardList) {
                    if (board.getShowId().equals(showBoardStopReceiveBoard.getBoardId())) {
                        board.setReceiving(false);
                    }
                }
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOW_BOARD_STOP_RECEIVE;
                    obtain.obj = showBoardStopReceiveBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // Merges one student's submission into its board. The board is found by the item's
            // boardId. For example, with items for students s1 and s2 on board B, an update from
            // s2 replaces slot 1 and one from s3 is appended as slot 2. No board match means no
            // change and no notification.
            case CommandAble.BC.SHOWBOARDUPATESTATE:
                ShowBoardItemUpdateStateBoard showBoardItemUpdateStateBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardItemUpdateStateBoard.class);

                for (int i = 0; i < showBoardList.size(); i++) {
                    if (showBoardList.get(i).getShowId().equals(showBoardItemUpdateStateBoard.getShowBoardItemBean().getBoardId())) {


                        // A student has at most one item per board, so an existing one is replaced
                        // rather than added.
                        for (int k = 0; k < showBoardList.get(i).getShowItemList().size(); k++) {
                            if (showBoardList.get(i).getShowItemList().get(k).getStudentId().equals(showBoardItemUpdateStateBoard.getShowBoardItemBean().getStudentId())) {
                                showBoardList.get(i).getShowItemList().set(k, showBoardItemUpdateStateBoard.getShowBoardItemBean());
                                for (android.os.Handler callBackHandler : callBackHandlers) {
                                    Message obtain = android.os.Message.obtain(callBackHandler);
                                    obtain.what = SHOW_BOARD_UPDATE_STATE;
                                    obtain.obj = showBoardItemUpdateStateBoard;
                                    callBackHandler.sendMessage(obtain);
                                }
                                return;
                            }
                        }

                        // No item for this student yet, so the submission is appended.
                        showBoardList.get(i).getShowItemList().add(showBoardItemUpdateStateBoard.getShowBoardItemBean());
                        for (android.os.Handler callBackHandler : callBackHandlers) {
                            Message obtain = android.os.Message.obtain(callBackHandler);
                            obtain.what = SHOW_BOARD_UPDATE_STATE;
                            obtain.obj = showBoardItemUpdateStateBoard;
                            callBackHandler.sendMessage(obtain);
                        }
                        break;
                    }
                }

                break;
            case CommandAble.BC.LOCATION_COURSE:
                LocationCourseBoard course = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), LocationCourseBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = MASTER_COURSE_LOCATION;
                    obtain.obj = course;
                    callBackHandler.sendMessage(obtain);

                }
                break;
            case CommandAble.BC.EXAMBOARDSTART:
                ExamBoardStartBoard examBoardStartBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardStartBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_START;
                    obtain.obj = examBoardStartBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.EXAMBOARDSTOP:
                ExamBoardStopBoard examBoardStopBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardStopBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_STOP;
                    obtain.obj = examBoardStopBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.EXAMBOARDDELETE:
                ExamBoardDeleteBoard examBoardDeleteBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardDeleteBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_DELETE;
                    obtain.obj = examBoardDeleteBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.EXAMBOARDADD:
                ExamBoardAddBoard examBoardAddBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardAddBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_ADD;
                    obtain.obj = examBoardAddBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // Receivers get the inner exam item bean, not the broadcast object.
            case CommandAble.BC.EXAM_BOARD_ANSWER_UPDATE:
                ExamBoardAnswerUpdateBoard exambroad = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardAnswerUpdateBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_ANSWER_UPDATE;
                    obtain.obj = exambroad.getExamItemBean();
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.EXAMBOARDUPDATE:
                ExamBoardUpdateBoard examBoardUpdateBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ExamBoardUpdateBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = EXAM_BOARD_UPDATE;
                    obtain.obj = examBoardUpdateBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // New files are indexed right away on this thread. The toast event and the download
            // start run later on mHandlerTask.
            case CommandAble.BC.FILETRANSADD:
                final FileTransAddFileBoard fileTransAddFileBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), FileTransAddFileBoard.class);
                this.receiveFiles.addAll(fileTransAddFileBoard.getFileDataBean());

                for (FileDataBean fileDataBean : fileTransAddFileBoard.getFileDataBean()) {
                    stringFileDataBeanMap.put(fileDataBean.getFileId(), fileDataBean);

                }
                // dealWithFileAdd needs the map entries added above, because downLoadFile looks
                // each id up there.
                mHandlerTask.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MyEvent(EventTag.toastNewFileArrive));
                        dealWithFileAdd(fileTransAddFileBoard.getFileDataBean());
                    }
                });

                break;
            // Only the receive states of a file already known are updated.
            case CommandAble.BC.FILETRANSUPATE:
                FileTransUpdateBoard fileTransUpdateBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), FileTransUpdateBoard.class);
                dealWhitFileUpdate(fileTransUpdateBoard);
                break;
            // The cached flag is what isLessonCanLeave and leaveLesson read.
            case CommandAble.BC.LESSONCANLEAVE:
                ClassCanLeaveChangeboard canLeaveChangeboard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ClassCanLeaveChangeboard.class);
                this.lessonCanLeave = canLeaveChangeboard.isCanLeave();
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = LESSON_CAN_LEAVE;
                    obtain.obj = canLeaveChangeboard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // The broadcast carries only the board id, so the full board is fetched and replaces
            // the cached copy. Receivers are notified only when the request succeeds and the board
            // was cached.
            case CommandAble.BC.SHOWBAROD_CONFIG_CHANGE:
                ShowBoardbroadSum.ShowBoardConfigChangeBoard showBoardConfigChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardbroadSum.ShowBoardConfigChangeBoard.class);
                SocketApi.getBoardbyId(showBoardConfigChangeBoard.getBoardId(), new SocketCallBack<GetBoardByIdResponse>() {
                    @Override
                    public void onSuccess(GetBoardByIdResponse getBoardByIdResponse) {
                        for (int i = 0; i < showBoardList.size(); i++) {
                            if (showBoardList.get(i).getShowId().equals(getBoardByIdResponse.getShowBoardBean().getShowId())) {
                                showBoardList.set(i, getBoardByIdResponse.getShowBoardBean());
                                for (android.os.Handler callBackHandler : callBackHandlers) {
                                    Message obtain = android.os.Message.obtain(callBackHandler);
                                    obtain.what = SHOWBOARD_CONFIG_CHANGE;
                                    obtain.obj = showBoardConfigChangeBoard;
                                    callBackHandler.sendMessage(obtain);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });


                break;
            case CommandAble.BC.START_MIRROR://同屏广播
                MyLogger.d(TAG, "开始同屏消息 ");
                StartMirrorBroad startMirrorRequest = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), StartMirrorBroad.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = START_MIRROR;
                    obtain.obj = startMirrorRequest;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.STUDENT_BROADCAST_CHANGE:
                StudentMirrorInfoChangeBroad broadcastChangeBroad = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), StudentMirrorInfoChangeBroad.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = BROADCAST_STATE_CHANGE;
                    // Receivers get the inner info bean.
                    obtain.obj = broadcastChangeBroad.getInfoBean();
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.DEMONSTRATION_CHANGE:
                MyLogger.d(TAG, "演示消息");
                DemonstrationChangeBoard board = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), DemonstrationChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = DEMONSTRATION_CHANGE;
                    obtain.obj = board;

                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.STUDENT_CONNECT_CHANGE:
                StudentConnectStateChangeBoard studentConnectStateChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), StudentConnectStateChangeBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = STUDENT_CONNECT_CHANGE;
                    obtain.obj = studentConnectStateChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.LEARN_GOALS_CHANGE:
                LearningGoalsChangeBoard learningGoalsChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), LearningGoalsChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = LEARN_GOALS_CHANGE;
                    // Receivers get the inner learning goals bean.
                    obtain.obj = learningGoalsChangeBoard.getLearningGoalsBean();
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.SHOWBAROD_COLLECTION_CHANGE:
                ShowBoardbroadSum.ShowBoardCollctionChangeBoard showBoardCollctionChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ShowBoardbroadSum.ShowBoardCollctionChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOWBAROD_COLLECTION_CHANGE;
                    obtain.obj = showBoardCollctionChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.VOTE_ADD:
                VoteBroad.VoteAddBoard voteAddBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), VoteBroad.VoteAddBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = VOTE_ADD;
                    obtain.obj = voteAddBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.VOTE_END:
                VoteBroad.VoteEndBoard voteEndBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), VoteBroad.VoteEndBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = VOTE_END;
                    obtain.obj = voteEndBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.VOTE_STATE_CHANGE:
                VoteBroad.VoteStateChangeBoard voteStateChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), VoteBroad.VoteStateChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = VOTE_STATE_CHANGE;
                    obtain.obj = voteStateChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.VOTE_TIME_TICK:

                VoteBroad.VoteTimeTickBoard voteTimeTickBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), VoteBroad.VoteTimeTickBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = VOTE_TIME_TICK;
                    obtain.obj = voteTimeTickBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;


            case CommandAble.BC.RUSH_CREATE://抢答
                RushBroad.RushCreateBoard rushCreateBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), RushBroad.RushCreateBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = RUSH_CREATE;
                    obtain.obj = rushCreateBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.RUSH_START://开始抢答
                RushBroad.RushStartBoard rushStartBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), RushBroad.RushStartBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = RUSH_START;
                    obtain.obj = rushStartBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.RUSH_END:
                RushBroad.RushEndBoard rushEndBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), RushBroad.RushEndBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = RUSH_END;
                    obtain.obj = rushEndBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.RUSH_STATE_CHANGE:
                RushBroad.RushStateChangeBoard rushStateChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), RushBroad.RushStateChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = RUSH_STATE_CHANGE;
                    obtain.obj = rushStateChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.CHOOSE_ANSWER_STATE_CHANGE:
                ChooseAnswerBroad.ChooseAnswerChangeBoard chooseAnswerChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ChooseAnswerBroad.ChooseAnswerChangeBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = CHOOSE_ANSWER_STATE_CHANGE;
                    obtain.obj = chooseAnswerChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.CHOOSE_ANSWER_ADD:
                ChooseAnswerBroad.ChooseAnswerAddBoard chooseAnswerAddBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ChooseAnswerBroad.ChooseAnswerAddBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = CHOOSE_ANSWER_ADD;
                    obtain.obj = chooseAnswerAddBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.RUSH_CLOSE:
                RushBroad.RushClosedBoard rushClosedBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), RushBroad.RushClosedBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = RUSH_CLOSE;
                    obtain.obj = rushClosedBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.VOTE_CLOSE:
                VoteBroad.VoteCloseBoard voteCloseBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), VoteBroad.VoteCloseBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = VOTE_CLOSE;
                    obtain.obj = voteCloseBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.SHOW_STU_APP:
                ClassShowStuAppChangeboard showApp = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ClassShowStuAppChangeboard.class);
                this.showStuApp = showApp.isShowApp();
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOW_STU_APP;
                    obtain.obj = showApp;
                    callBackHandler.sendMessage(obtain);
                }
                break;

            // The teacher ended the lesson. It is remembered in lastClassOverLessonId so
            // auto-connect will not rejoin it, and the connection is closed without retrying. No
            // DIS_CONNECTED is sent from this case.
            case CommandAble.BC.QUITCLASS:
                inClass = false;
                handDisConnectLessonId = null;
                lastClassOverLessonId = lessonId;
                retryCount = 0;
                disconnect();
                break;
            case CommandAble.BC.ROTATE_IMG:
                ImgRotateBoard imgRotateBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ImgRotateBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = ROTATE_IMG;
                    obtain.obj = imgRotateBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.MARK_COLLECTION:
                MarkCollectionBoard markCollectionBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), MarkCollectionBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = MARK_COLLECTION;
                    obtain.obj = markCollectionBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.MARK_EXAM_ANSWER:
                MarkExamAnswerBoard markExamAnswerBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), MarkExamAnswerBoard.class);
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = MARK_EXAM_ANSWER;
                    obtain.obj = markExamAnswerBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            // File distribution and lock screen broadcasts are handed to their managers, without
            // handler dispatch here.
            case CommandAble.BC.FILE_TRANSMIT:
                FileTransmitBoard fileTransmitBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), FileTransmitBoard.class);
                FileDistributionManager.getInstance().dealDistributionBoard(fileTransmitBoard);

                break;
            case CommandAble.BC.LOCK_SCREEN_STATE_CHANGE:
                LockScreenManager.getInstance().dealWithLockScreenBoard(pack);
                break;
            // Removes the named student's submission from the cached board. Only the first
            // matching item goes. Receivers are notified whether or not it was found.
            case CommandAble.BC.TEACHER_DELETE_SHOW_COMMIT:
                TeacherDeleteShowCommitBoard teacherDeleteShowCommitBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), TeacherDeleteShowCommitBoard.class);


                for (int i = 0; i < showBoardList.size(); i++) {

                    if (showBoardList.get(i).getShowId().equals(teacherDeleteShowCommitBoard.getBoardId())) {
                        for (int k = 0; k < showBoardList.get(i).getShowItemList().size(); k++) {
                            if (showBoardList.get(i).getShowItemList().get(k).getStudentId().equals(teacherDeleteShowCommitBoard.getStudentId())) {
                                showBoardList.get(i).getShowItemList().remove(k);

                                //既删除本地的  也要回调activity
                                for (android.os.Handler callBackHandler : callBackHandlers) {
                                    Message obtain = android.os.Message.obtain(callBackHandler);
                                    obtain.what = TEACHER_DELETE_SHOW_COMMIT;
                                    obtain.obj = teacherDeleteShowCommitBoard;
                                    callBackHandler.sendMessage(obtain);
                                }
                                return;
                            }
                        }
                        // The board was found but held no submission from this student, so the
                        // notification below still goes out.
                        break;
                    }
                }
                //本地没有找到对应的提交  也要回调activity
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = TEACHER_DELETE_SHOW_COMMIT;
                    obtain.obj = teacherDeleteShowCommitBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.SHOW_STU_WEB:
                ClassShowWebChangeboard classShowWebChangeboard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), ClassShowWebChangeboard.class);
                this.showWeb = classShowWebChangeboard.isShowWeb();
                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = SHOW_STU_WEB;
                    obtain.obj = classShowWebChangeboard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
            case CommandAble.BC.OTHERSET_CHANGE:
                OtherSetChangeBoard otherSetChangeBoard = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), OtherSetChangeBoard.class);

                for (android.os.Handler callBackHandler : callBackHandlers) {
                    Message obtain = android.os.Message.obtain(callBackHandler);
                    obtain.what = OTHERSET_CHANGE;
                    obtain.obj = otherSetChangeBoard;
                    callBackHandler.sendMessage(obtain);
                }
                break;
        }
    }

    /**
     * The teacher's update tells who has received a file: that is copied onto the file held here,
     * which keeps this student's own download state, and FILE_RECEIVE_STATE_CHANGE is sent. An
     * unknown file id is ignored.
     */
    private void dealWhitFileUpdate(FileTransUpdateBoard fileTransUpdateBoard) {
        FileDataBean update = fileTransUpdateBoard.getFileDataBean();
        // An update without a file bean is treated like an unknown id.
        FileDataBean held = update == null ? null : stringFileDataBeanMap.get(update.getFileId());
        if (held == null) {
            return;
        }
        // held is the object also listed in receiveFiles, so the new receive state is visible
        // through getReceiveFiles as well.
        held.setClientIdReceiveStateList(update.getClientIdReceiveStateList());
        held.clientIdsReceiveState = update.clientIdsReceiveState;
        for (Handler callBackHandler : callBackHandlers) {
            Message obtain = Message.obtain(callBackHandler);
            obtain.what = FILE_RECEIVE_STATE_CHANGE;
            obtain.obj = held;
            callBackHandler.sendMessage(obtain);
        }
    }

    /**
     * Announces each new file to receivers first, then starts one download thread per file. The
     * map entries made by processBc must exist, otherwise downLoadFile does nothing for that id.
     */
    private void dealWithFileAdd(List<FileDataBean> fileDataBean) {
        for (FileDataBean fileDataBeanItem : fileDataBean) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (Handler callBackHandler : callBackHandlers) {
                        Message obtain = Message.obtain(callBackHandler);
                        obtain.what = FILE_NEW_FILE;
                        obtain.obj = fileDataBeanItem;
                        callBackHandler.sendMessage(obtain);
                    }
                }
            });


        }
        for (FileDataBean fileDataBean1 : fileDataBean) {

            downLoadFile(fileDataBean1.getFileId());
        }
    }

    /**
     * Downloads one indexed file on a new thread. It goes from the host's HTTP URL into a uniquely
     * named temp file, which is then copied under the class download dir in a subject folder.
     * Status and the final path go onto the shared bean, the result goes to the server, and
     * FILE_DOWNLOAD_STATE_CHANGE goes to receivers. An id not in the map is ignored.
     */
    public void downLoadFile(final String fileId) {
        final FileDataBean toDownload = stringFileDataBeanMap.get(fileId);
        if (toDownload != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    // subjectListResult comes from the first login reply. It must be set before
                    // any download starts.
                    final File tosaveDir = new File(FileManager.getInstance().getClassDownloadDir(), subjectListResult.getSubjectName());
                    tosaveDir.mkdirs();
                    // Strips any folder part the sender put into the name, so the file lands
                    // directly in the subject folder.
                    String fileName1 = baseName(toDownload.getFileName());
                    File tosaveFile = new File(tosaveDir, fileName1);

                    // Without a host URL the file cannot be fetched and is marked failed at once.
                    if (!TextUtils.isEmpty(toDownload.getMasterHttpUrl())) {
                        toDownload.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOADING);//下载中
                        String downloadUrl = toDownload.getMasterHttpUrl();
                        // Points a URL naming localhost or an IP at the connected host's real
                        // address.
                        downloadUrl = tryReplaceUrlMasterAddress(downloadUrl);
                        MyLogger.e(TAG, "downloadUrl:" + downloadUrl);

                        // Takes the text after the last dot. For report.pdf this gives pdf; a name
                        // with no dot yields the whole name as its type.
                        final String fileType = fileName1.substring(fileName1.lastIndexOf(".") + 1, fileName1.length());

                        // A random temp name keeps concurrent downloads of same-named files apart
                        // while they are written.
                        final String tempFileName = UUID.randomUUID().toString() + "." + fileType;
                        final File toSaveFileTemp = new File(FileManager.getInstance().getHttpTempDir(), tempFileName);

                        OkHttpClient okHttpClient = new OkHttpClient();
                        final Request request = new Request.Builder()
                                .url(downloadUrl)
                                .build();
                        Call call = okHttpClient.newCall(request);

                        try {
                            // Synchronous call, because this already runs on the download thread.
                            Response response = call.execute();
                            if (response.isSuccessful()) {
                                try {
                                    writeFile(toSaveFileTemp, response, toDownload);
                                    // The final name is chosen only after the body is complete.
                                    // tosaveFile is reassigned, so the recorded path is the one
                                    // actually written.
                                    tosaveFile = FileManager.checkAndFixFileName(tosaveDir, fileName1);

                                    // The temp file is copied, not renamed. The finally block
                                    // below removes the temp copy in every case.
                                    copyFile(toSaveFileTemp, tosaveFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                            } else {
                                response.close();
                                success = false;
                            }
                        } catch (IOException e) {
                            success = false;
                            e.printStackTrace();
                        } finally {
                            if (toSaveFileTemp.exists()) {
                                toSaveFileTemp.delete();
                            }
                        }
                    } else {
                        success = false;
                    }


                    // Only a successful download is recorded in the local file table, and that
                    // record is what initFiles later checks.
                    if (success) {
                        toDownload.studentDownloadEndTime = System.currentTimeMillis();
                        toDownload.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_SUCCESS);//已下载
                        toDownload.studentFilePath = tosaveFile.getAbsolutePath();
                        FileManager.getInstance().addFile(toDownload, subjectListResult.getSubjectName());
                    } else {
                        toDownload.setStudentDownloadStatus(FileDataBean.STATUS_DOWNLOAD_FAIL);//下载失败
                    }
                    // The teacher side is told the outcome of every attempt, failed ones included.
                    SocketApi.postFileReceiveState(fileId, success);

                    // Rescans the whole class download folder so the new file shows up in media
                    // apps.
                    MediaScannerConnection.scanFile(App.getInstance(), new String[]{FileManager.getInstance().getClassDownloadDir().getAbsolutePath()}, null, null);
                    // The final state is posted through handler, after any progress messages
                    // already queued by writeFile.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            for (Handler callBackHandler : callBackHandlers) {
                                Message obtain = Message.obtain(callBackHandler);
                                obtain.what = FILE_DOWNLOAD_STATE_CHANGE;
                                obtain.obj = toDownload;
                                callBackHandler.sendMessage(obtain);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Keeps what follows the last / or \. For example, a\b/c.txt gives c.txt, a name without a
     * separator comes back whole, and null gives null.
     */
    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * Streams the response body into file through the download limiter. After every read chunk it
     * updates the downloaded size and posts FILE_DOWNLOAD_STATE_CHANGE, so progress messages
     * arrive once per chunk of up to 10 KB.
     */
    private void writeFile(File file, Response response, FileDataBean fileDataBean) throws IOException {
        InputStream is = response.body().byteStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Reads pass through DownloadLimiter and its BandwidthLimiter before reaching the
            // buffer, so the read rate is set by that limiter.
            DownloadLimiter dl = new DownloadLimiter(is, new BandwidthLimiter(300 + 50, 3));
            DataInputStream dis = new DataInputStream(dl);
            // The start time is taken once the body is being read, so the connect time is not
            // counted.
            fileDataBean.studentDownloadStartTime = System.currentTimeMillis();
            int total = 0;
            int len = 0;
            byte[] buffer = new byte[1024 * 10];
            while ((len = dis.read(buffer)) != -1) {
                // total is an int, so a body past 2,147,483,647 bytes wraps it negative.
                total += len;
                os.write(buffer, 0, len);
                fileDataBean.studentDownloadSize = total;
                // Each progress post carries the same bean, so receivers read its current size
                // when they handle the message, not the size at the time of posting.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        for (Handler callBackHandler : callBackHandlers) {
                            Message obtain = Message.obtain(callBackHandler);
                            obtain.what = FILE_DOWNLOAD_STATE_CHANGE;
                            obtain.obj = fileDataBean;
                            callBackHandler.sendMessage(obtain);
                        }
                    }
                });

            }
        } finally {
            // Both streams are closed even when a read or write throws. The exception still
            // reaches downLoadFile, which marks the download failed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public SubjectListResult getSubjectListResult() {
        return subjectListResult;
    }

    /**
     * Set by the first login reply of a lesson. Download folders are named after its subject.
     */
    private SubjectListResult subjectListResult;

    /**
     * Makes an independent copy by writing obj to a byte array with Java serialization and reading
     * it back. Every reachable object must be Serializable; otherwise the write throws and the
     * method returns null.
     */
    private static <T> T deepClone(T obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Unchecked cast, safe because the object read back is a copy of obj's own class.
            return (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
