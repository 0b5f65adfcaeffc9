package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import classroom.console.ClassroomConsole;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.manager.IpManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import the.flash.Constants;
import the.flash.util.GsonUtils;

/** Finding the teacher, joining the class and the class session, against the console stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassSessionTest {
    private static final String STUDENT = "{id:'s1',studentName:'Ann',classInfoList:["
            + "{classId:1,classType:1,className:'Class 1'},{classId:2,classType:1,className:'Class 2'}]}";
    private static final String MATH = "{lessonId:'L1',teacherName:'Wang',className:'Class 1',subjectListResult:{subjectName:'数学'}}";
    private static final String ART = "{lessonId:'L2',teacherName:'Li',className:'Class 2',classListResult:{id:2,type:1},subjectListResult:{subjectName:'美术'}}";
    private static final int LOGIN = 1;
    private final List<ClassroomConsole> consoles = new ArrayList<>();
    private ActivityController<WorkActivity> work;
    private ActivityController<ClassActivity> inClass;

    @After
    public void tearDown() {
        SocketClient.getInstance().handDisConnect();
        App.getInstance().loginOutDeInit();
        consoles.forEach(ClassroomConsole::stop);
    }

    @Test
    public void homeListsTheTeachersOfOwnClassesJoinsTheOnlyOneAndDropsSilentOnes() throws Exception {
        signIn();
        ClassroomConsole math = console(MATH);
        console("{lessonId:'L9',teacherName:'Zhao',className:'Class 9',classListResult:{id:9,type:1}}");
        await(() -> math.received(LOGIN, 1, 0).size() == 1);
        await(() -> ClassActivity.class.getName().equals(started()));
        assertEquals("[数学 Wang Class 1]", rows().toString());

        ClassroomConsole art = console(ART);
        await(() -> rows().size() == 2);
        assertEquals("美术 Li Class 2", rows().get(1));
        art.stop();
        consoles.remove(art);
        await(() -> rows().size() == 1);
    }

    @Test
    public void tappingTheTeacherOrScanningItsCodeJoinsTheClass() throws Exception {
        signIn();
        ClassroomConsole math = console(MATH);
        ClassActivity screen = enterClass();
        assertEquals("Class 1", ((TextView) screen.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(R.mipmap.img_class_subject_mathematics,
                shadowOf(((ImageView) screen.findViewById(R.id.iv_subject)).getDrawable()).getCreatedFromResId());
        assertTrue(fileServerUp());
        assertEquals("127.0.0.1", IpManager.sortIps(new ArrayList<>(Arrays.asList("localhost", "127.0.0.1"))).get(0));

        math.broadcast(4000043, "{}");
        goHome();
        assertFalse(fileServerUp());
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, math.received(LOGIN, 2, 0).size());

        rowView(0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        enterClass();
        assertEquals(2, math.received(LOGIN, 2, 0).size());
    }

    private ClassActivity enterClass() throws Exception {
        await(() -> ClassActivity.class.getName().equals(started()));
        started = null;
        work.pause().stop();
        inClass = Robolectric.buildActivity(ClassActivity.class).setup();
        return inClass.get();
    }

    private void goHome() throws Exception {
        await(() -> inClass.get().isFinishing());
        inClass.pause().stop().destroy();
        work.restart().resume();
    }

    private String started;

    /** The activity that the home screen started last, until the test enters it. */
    private String started() {
        Intent next = shadowOf(work.get()).getNextStartedActivity();
        if (next != null) started = next.getComponent().getClassName();
        return started;
    }

    private static boolean fileServerUp() {
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), Constants.HTTP_FILE)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private View rowView(int i) {
        rows();
        return ((RecyclerView) work.get().findViewById(R.id.rv_dialog_fragment_master_list)).getChildAt(i);
    }

    private List<String> rows() {
        RecyclerView list = work.get().findViewById(R.id.rv_dialog_fragment_master_list);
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

    private void signIn() {
        System.setProperty("robolectric.bindRealServices", "true");
        SocketClient.getInstance().setUserInfo(GsonUtils.getGsonInstance().fromJson(STUDENT, StudentInfoResult.class));
        App.getInstance().loginInit();
        work = Robolectric.buildActivity(WorkActivity.class).setup();
    }

    private ClassroomConsole console(String description) throws Exception {
        JsonObject d = JsonParser.parseString(description).getAsJsonObject();
        // the app remembers ended lessons for the rest of the run
        d.addProperty("lessonId", d.get("lessonId").getAsString() + "-" + System.nanoTime());
        ClassroomConsole console = new ClassroomConsole(d, null, 0, 0);
        console.start();
        consoles.add(console);
        return console;
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    private static void await(Check condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private interface Check {
        boolean holds() throws Exception;
    }
}
