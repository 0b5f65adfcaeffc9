/*
 * Runs the student app against a school cloud server and ClassroomConsole instances on local
 * ports. signIn starts the cloud, signs in and opens WorkActivity, the home screen. Consoles then
 * announce classes that the home list shows, and the student joins one by automatic entry, QR
 * scan, a tap on a row or the class code. enterClass and goHome move between the home and
 * ClassActivity controllers. The started field carries the last intent the home screen started
 * between the helpers. tearDown disconnects, destroys the screens, undoes app and float service
 * setup, stops every console and the cloud, and clears the Retrofit base URL property.
 */
package edu.jalnevan.student.activity;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import classroom.console.ClassroomConsole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.manager.IpManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.netty.client.handler.HeartBeatTimerHandler;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.service.manage.FloatManage;
import school.cloud.SchoolCloud;

import the.flash.Constants;
import the.flash.handler.IMIdleStateHandler;
import the.flash.protocol.request.HeartBeatRequestPacket;
import the.flash.protocol.response.HeartBeatResponsePacket;

/** Finding the teacher, joining the class and the class session, against the console stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassSessionTest {
    /**
     * One account in classes 1 and 2, so a console for any other class is not one of the student's
     * own.
     */
    private static final String CLOUD = "{accounts:[{account:'student1',password:'123456',id:'s1',studentName:'Ann',"
            + "classInfoList:[{classId:1,classType:1,className:'Class 1'},{classId:2,classType:1,className:'Class 2'}]}]}";
    private static final String MATH = "{lessonId:'L1',teacherName:'Wang',className:'Class 1',subjectListResult:{subjectName:'数学'}}";
    private static final String ART = "{lessonId:'L2',teacherName:'Li',className:'Class 2',classListResult:{id:2,type:1},"
            + "subjectId:2,subjectListResult:{subjectName:'美术'}}";
    /**
     * The packet type counted in each console's received log to tell how often the student logged
     * in.
     */
    private static final int LOGIN = 1;
    private final List<ClassroomConsole> consoles = new ArrayList<>();
    /** The HTTP ports of the math and art consoles, which the school cloud stand-in reads the classes from. */
    private final int[] consoleHttp = {freePort(), freePort()};
    private SchoolCloud cloud;
    private ActivityController<WorkActivity> work;
    /**
     * Null while the home screen is in front; set by enterClass and cleared by goHome.
     */
    private ActivityController<ClassActivity> inClass;

    @After
    public void tearDown() {
        // The link is closed before the screens go, so no reconnect starts during teardown.
        SocketClient.getInstance().handDisConnect();
        // the screens go, so that their handlers leave SocketClient (a singleton kept between tests)
        if (inClass != null) inClass.pause().stop().destroy();
        else work.pause().stop();
        // When a class screen was up, enterClass had already stopped the home screen, so only the
        // branch without one stops it here.
        work.destroy();
        App.getInstance().quitClassDeInit();
        App.getInstance().loginOutDeInit();
        FloatManage.DeInit(App.getInstance());
        consoles.forEach(ClassroomConsole::stop);
        cloud.stop();
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        // Half a second of idling lets callbacks posted during teardown run before the next test.
        idle(500);
    }

    @Test
    public void homeListsTheTeachersOfOwnClassesJoinsTheOnlyOneAndDropsSilentOnes() throws Exception {
        signIn();
        ClassroomConsole math = console(MATH, consoleHttp[0]);
        console("{lessonId:'L9',teacherName:'Zhao',className:'Class 9',classListResult:{id:9,type:1}}");
        // With one class of the student's own announced, the app logs in by itself; the class 9
        // console is not one of the student's classes and never becomes a row.
        until(() -> logins(math) == 1);
        until(() -> started(ClassActivity.class) != null);
        // Each row is read as its TextViews joined by spaces: subject, teacher and class name.
        assertEquals("[数学 Wang Class 1]", rows().toString());

        ClassroomConsole art = console(ART, consoleHttp[1]);
        until(() -> rows().size() == 2);
        assertEquals("美术 Li Class 2", rows().get(1));
        art.stop();
        consoles.remove(art);
        Thread.sleep(5000); // dropped 10 s after its last announcement
        until(() -> rows().size() == 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theClassIsJoinedByItsQrCodeByTappingTheTeacherOrByItsCode() throws Exception {
        signIn();
        ClassroomConsole math = console(MATH, consoleHttp[0]);
        ClassActivity screen = enterClass();
        assertEquals("Class 1", text(screen.findViewById(R.id.tv_class_name)));
        assertEquals(R.mipmap.img_class_subject_mathematics,
                shadowOf(((ImageView) screen.findViewById(R.id.iv_subject)).getDrawable()).getCreatedFromResId());
        assertEquals("127.0.0.1", IpManager.sortIps(new ArrayList<>(Arrays.asList("localhost", "127.0.0.1"))).get(0));
        // The QR bitmap is saved as a PNG so that it can later be handed to the scanner as a file
        // URI.
        File qr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class.png");
        ImageView code = menu(R.id.tv_code).findViewById(R.id.iv_code);
        until(() -> code.getDrawable() != null);
        try (FileOutputStream out = new FileOutputStream(qr)) {
            ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // After this broadcast the class screen finishes and the file server closes. Waiting 2.5 s
        // more without a second login shows that the app does not rejoin on its own.
        math.broadcast(4000043, "{}");
        goHome();
        until(() -> !fileServerUp());
        Thread.sleep(2500);
        idle(100);
        assertEquals(1, logins(math));

        work.get().findViewById(R.id.tv_dialog_fragment_master_list_scan).performClick();
        until(() -> started(CaptureActivity.class) != null);
        // The scan intent is kept so that the scanner's result can be delivered back to the home
        // screen as the answer to that same request.
        Intent scan = started;
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        // The capture screen asks for a picture to decode; the saved QR file is given as the pick.
        Intent pick = shadowOf(scanner.get()).getNextStartedActivity();
        shadowOf(scanner.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        scanner.pause().stop().destroy();
        shadowOf(work.get()).receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        confirmOtherNetwork();
        enterClass();
        assertEquals(2, logins(math));
        assertTrue(fileServerUp());

        math.broadcast(4000043, "{}");
        goHome();
        rowView(0).performClick();
        confirmOtherNetwork();
        enterClass();
        assertEquals(3, logins(math));

        math.broadcast(4000043, "{}");
        goHome();
        work.get().findViewById(R.id.tv_dialog_fragment_master_list_code).performClick();
        idle(50);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_code)).setText(HttpApiTest.classCode(consoleHttp[0]));
        input.findViewById(R.id.iv_commit).performClick();
        until(() -> ShadowDialog.getLatestDialog() != input);
        confirmOtherNetwork();
        enterClass();
        assertEquals(4, logins(math));
    }

    @Test
    public void inClassTheHeartbeatKeepsTheLinkAndTheTeachersCodeAndFlagsShow() throws Exception {
        signIn();
        ClassroomConsole math = console(MATH, consoleHttp[0]);
        ClassActivity screen = enterClass();
        ChannelPipeline link = link().pipeline();
        // The live link closes after 60 s with nothing read, and the heartbeat handler sits last
        // in its pipeline.
        assertEquals(60000, link.get(IMIdleStateHandler.class).getReaderIdleTimeInMillis());
        assertTrue(link.last() instanceof HeartBeatTimerHandler);
        // two minutes on the link's own clock: a heartbeat every 20 s, each answered by the teacher
        EmbeddedChannel timed = new EmbeddedChannel(new IMIdleStateHandler(), new HeartBeatTimerHandler());
        for (int i = 0; i < 6; i++) {
            timed.advanceTimeBy(20, TimeUnit.SECONDS);
            timed.runScheduledPendingTasks();
            assertTrue(timed.readOutbound() instanceof HeartBeatRequestPacket);
            timed.writeInbound(new HeartBeatResponsePacket());
        }
        assertTrue(timed.isActive());

        Dialog code = menu(R.id.tv_code);
        // The code dialog shows one connected student.
        until(() -> "已连接  1".equals(text(code.findViewById(R.id.tv_dialog_activity_class_record_online))));
        assertEquals(HttpApiTest.classCode(consoleHttp[0]), text(code.findViewById(R.id.tv_code)));
        code.dismiss();

        View apps = screen.findViewById(R.id.ll_app);
        View web = screen.findViewById(R.id.ll_web);
        // Both views stay hidden until the teacher turns them on, and each can be turned off on
        // its own.
        assertFalse(apps.isShown() || web.isShown());
        math.broadcast(4000039, "{showApp:true}");
        math.broadcast(4000048, "{showWeb:true}");
        until(() -> apps.isShown() && web.isShown());
        math.broadcast(4000039, "{showApp:false}");
        until(() -> !apps.isShown());

        math.broadcast(4000014, "{canLeave:false}");
        until(() -> !SocketClient.getInstance().isLessonCanLeave());
        // While leaving is not allowed, the back item only shows a notice and the link stays up.
        assertEquals("当前课堂不允许退出，请认真听讲", text(menu(R.id.tv_back).findViewById(R.id.tv_cleave_class_notice_content)));
        assertTrue(SocketClient.getInstance().isConnect());
        math.broadcast(4000014, "{canLeave:true}");
        until(() -> SocketClient.getInstance().isLessonCanLeave());
        // Once leaving is allowed, the back item ends the class: the screen finishes and the link
        // is closed.
        menu(R.id.tv_back);
        goHome();
        assertFalse(SocketClient.getInstance().isConnect());
    }

    @Test
    public void switchingTeacherAndADroppedLinkThatRetriesThenGivesUp() throws Exception {
        signIn();
        console(MATH, consoleHttp[0]);
        enterClass();
        ClassroomConsole art = console(ART, consoleHttp[1]);
        menu(R.id.tv_toggle);
        DialogFragment teachers = (DialogFragment) inClass.get().getSupportFragmentManager().findFragmentByTag("MasterListDialogFragment");
        RecyclerView list = teachers.requireView().findViewById(R.id.rv_dialog_fragment_master_list);
        until(() -> rows(list).size() == 2);
        // The art row's position is taken from its text, because the order of the rows is not
        // fixed.
        list.getChildAt(rows(list).indexOf("美术 Li Class 2")).performClick();
        confirmOtherNetwork();
        until(() -> logins(art) == 1);
        // The class switched from finishes by itself before the new class screen is built.
        until(() -> inClass.get().isFinishing());
        ClassActivity screen = enterClass();
        assertEquals("Class 2", text(screen.findViewById(R.id.tv_class_name)));
        assertTrue(fileServerUp());

        // Closing the channel from the test side makes the client connect again, which shows as a
        // second login at the art console.
        link().close(); // the link drops: taken up again
        until(() -> logins(art) == 2);
        until(() -> SocketClient.getInstance().isConnect());
        assertFalse(screen.isFinishing());
        art.stop(); // and again, with the teacher gone: two retries, then home
        consoles.remove(art);
        goHome();
        until(() -> !fileServerUp());
    }

    /** The student's TCP link to the teacher. */
    private static Channel link() throws ReflectiveOperationException {
        // SocketClient keeps the channel in a private field, read by reflection.
        Field channel = SocketClient.class.getDeclaredField("channel");
        channel.setAccessible(true);
        return (Channel) channel.get(SocketClient.getInstance());
    }

    /**
     * Waits until the home screen has asked for ClassActivity, then resets started so the same
     * intent is not matched again. It stops the home screen, or destroys the class screen being
     * left, and builds a new ClassActivity. Five rounds of a 50 ms sleep and 100 ms of idling let
     * the screen's first network answers arrive and run on the main looper.
     */
    private ClassActivity enterClass() throws Exception {
        until(() -> started(ClassActivity.class) != null);
        started = null;
        if (inClass == null) work.pause().stop();
        else inClass.pause().stop().destroy(); // the class switched from, finished by the app
        inClass = Robolectric.buildActivity(ClassActivity.class).setup();
        for (int i = 0; i < 5; i++) { // the screen's first requests answered
            Thread.sleep(50);
            idle(100);
        }
        return inClass.get();
    }

    /**
     * Waits until the class screen finishes itself, destroys it and brings the home screen back
     * with restart and resume.
     */
    private void goHome() throws Exception {
        until(() -> inClass.get().isFinishing());
        inClass.pause().stop().destroy();
        inClass = null;
        work.restart().resume();
    }

    /**
     * getNextStartedActivity hands out each start only once, so the last one is kept here for the
     * next call.
     */
    private Intent started;

    /** The intent that the home screen started last, if it starts the given activity. */
    private Intent started(Class<?> activity) {
        // For example, if the home screen started ClassActivity and nothing since, started still
        // holds that intent and it is returned; if the scanner was started after it, asking for
        // ClassActivity gives null.
        Intent next = shadowOf(work.get()).getNextStartedActivity();
        if (next != null) started = next;
        return started != null && started.getComponent().getClassName().equals(activity.getName()) ? started : null;
    }

    /** Taps an item of the class screen's menu; gives the dialog shown then. */
    private Dialog menu(int item) {
        // 600 ms of main-looper time pass before the exit icon is tapped. The icon opens a popup
        // window, and the item is tapped inside it. The latest dialog is returned, which may be an
        // older one if the item opens none.
        idle(600);
        inClass.get().findViewById(R.id.iv_activity_class_exit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle(50);
        return ShadowDialog.getLatestDialog();
    }

    /** The host is not on the Wi-Fi's network: the app asks first. */
    private void confirmOtherNetwork() {
        idle(50);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_confirm).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean fileServerUp() {
        // The file server counts as up when a TCP connection to its loopback port succeeds; any
        // failure counts as down.
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), Constants.HTTP_FILE)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private View rowView(int i) {
        // rows is called only for its measure and layout, so that the children exist when one is
        // taken by index.
        rows();
        return ((RecyclerView) work.get().findViewById(R.id.rv_dialog_fragment_master_list)).getChildAt(i);
    }

    private List<String> rows() {
        return rows(work.get().findViewById(R.id.rv_dialog_fragment_master_list));
    }

    private static List<String> rows(RecyclerView list) {
        // The list is measured and laid out at an exact 800×1200 so its rows are bound before they
        // are read; every child of a row is cast to TextView.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int k = 0; k < row.getChildCount(); k++) {
                text.append(k > 0 ? " " : "").append(((TextView) row.getChildAt(k)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Signs in at the school cloud stand-in as LoginFragment does, then opens the home screen. */
    private void signIn() throws Exception {
        // the float service binding is static and would still serve an earlier test's App
        FloatManage.DeInit(App.getInstance());
        FloatManage.Init(App.getInstance());
        // The cloud gets the account data and the two console HTTP bases. Starting it on port 0
        // picks a free port, which is read back with port().
        cloud = new SchoolCloud(JsonParser.parseString(CLOUD).getAsJsonObject(), "http://127.0.0.1:1",
                "http://127.0.0.1:" + consoleHttp[0] + "/", "http://127.0.0.1:" + consoleHttp[1] + "/");
        cloud.start(0);
        // Retrofit reads its base URL from this property, so the app's requests go to this cloud
        // until tearDown clears it.
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        HttpApiTest.signIn();
        freeUdpPort();
        // The student info is fetched and stored on SocketClient before loginInit, which runs
        // after sign-in.
        BaseResult<?> info = HttpApiTest.deliver(HttpApi.getStudentInfo());
        SocketClient.getInstance().setUserInfo((StudentInfoResult) info.getData());
        App.getInstance().loginInit();
        work = Robolectric.buildActivity(WorkActivity.class).setup();
    }

    /**
     * A signed-out student of an earlier run (another Robolectric sandbox) still holds the UDP port
     * until its next datagram: one is sent, and the port waited for.
     */
    private static void freeUdpPort() throws Exception {
        // Up to 50 attempts, 100 ms apart, about 5 s in all. A successful bind is closed right
        // away and ends the loop. A failed bind sends an empty datagram to the holder, and after
        // the last failed attempt the method returns without error.
        for (int i = 0; i < 50; i++) {
            try (DatagramSocket port = new DatagramSocket(Constants.GROUPPROT)) {
                return;
            } catch (SocketException held) {
                try (DatagramSocket wake = new DatagramSocket()) {
                    wake.send(new DatagramPacket(new byte[0], 0, InetAddress.getLoopbackAddress(), Constants.GROUPPROT));
                }
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() {
        // Binding port 0 lets the system choose a port, which is read and then released when the
        // socket closes.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ClassroomConsole console(String description) throws Exception {
        return console(description, 0);
    }

    private ClassroomConsole console(String description, int httpPort) throws Exception {
        JsonObject d = JsonParser.parseString(description).getAsJsonObject();
        // the app remembers ended lessons for the rest of the run
        d.addProperty("lessonId", d.get("lessonId").getAsString() + "-" + System.nanoTime());
        ClassroomConsole console = new ClassroomConsole(d, null, 0, httpPort);
        console.start();
        consoles.add(console);
        return console;
    }

    private static int logins(ClassroomConsole console) {
        try {
            // Counts the LOGIN packets this console has received so far; an interrupt while
            // reading is turned into a test failure.
            return console.received(LOGIN, Integer.MAX_VALUE, 0).size();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
