package edu.jalnevan.student.activity;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.StudentInfoResult;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import school.cloud.SchoolCloud;
import the.flash.util.GsonUtils;

/** Settings as the home page opens them: the account, storage and about pages. */
@RunWith(RobolectricTestRunner.class)
public class StudentSettingActivityTest {
    private final SchoolCloud cloud = new SchoolCloud(new JsonObject(), "http://127.0.0.1:1");

    @After
    public void tearDown() {
        // Undone in this order: the user set on the SocketClient singleton, the system property
        // aiming requests at the cloud, then the cloud itself.
        SocketClient.getInstance().logout();
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        cloud.stop();
    }

    @Test
    public void pagesShowTheStudentTheCacheAndTheVersion() throws Exception {
        // Port 0 lets the server pick a free port, read back with port() on the next line.
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        HttpApiTest.signIn();
        // Gson reads this lenient JSON (bare names, single quotes); the account page later shows
        // "student1" and joins school, class and name into "School    Class 1    Ann".
        SocketClient.getInstance().setUserInfo(GsonUtils.getGsonInstance().fromJson("{id:'1',account:'student1',"
                + "studentName:'Ann',schoolName:'School',classInfoList:[{classId:1,classType:1,className:'Class 1'}]}",
                StudentInfoResult.class));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_000_000, 8_000_000, 8_000_000);
        File pictures = FileManager.getInstance().getGlideCacheDir();
        pictures.mkdirs();
        try (RandomAccessFile cached = new RandomAccessFile(new File(pictures, "picture"), "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, one GiB times three, which the storage page shows
            // as "3GB"; setLength sizes the file without writing its bytes.
            cached.setLength(3L << 30);
        }
        StudentSettingActivity settings = Robolectric.buildActivity(StudentSettingActivity.class).setup().get();
        assertEquals("Ann", text(settings, R.id.tv_fragment_student_setting_main_account));

        open(settings, R.id.cl_fragment_student_setting_main_account);
        assertEquals("student1", text(settings, R.id.tv_fragment_student_setting_account_account));
        assertEquals("School    Class 1    Ann", text(settings, R.id.tv_fragment_student_setting_account_user));
        settings.onBackPressed();

        open(settings, R.id.cl_fragment_student_setting_main_storage);
        // The cache size appears later than the click, so the test polls for it.
        until(() -> "3GB".equals(text(settings, R.id.tv_fragment_student_setting_storage_cache)));
        settings.findViewById(R.id.ctv_fragment_student_setting_storage_clear).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> "0GB".equals(text(settings, R.id.tv_fragment_student_setting_storage_cache)));
        assertFalse(new File(pictures, "picture").exists());
        settings.onBackPressed();

        open(settings, R.id.cl_fragment_student_setting_main_about);
        assertEquals("v" + App.getVersionName(), text(settings, R.id.tv_fragment_student_setting_about_version));
        // Asks the cloud for the latest version: it has none newer.
        settings.findViewById(R.id.ctv_fragment_student_setting_about_version).performClick();
        until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Idling the main looper lets the click's page change finish before views on the new page are
     * looked up.
     */
    private static void open(Activity settings, int item) {
        settings.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
