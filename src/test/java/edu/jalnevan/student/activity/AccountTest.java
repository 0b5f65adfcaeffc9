/*
 * Drives sign-in, sign-out, token renewal and app updates through real screens, against a
 * SchoolCloud HTTP server and an ObjectStorage server started on free ports. device() prepares
 * disk space, permissions, overlay rights and external storage before each test. Each test creates
 * the cloud through cloud() and opens screens through start(), which records them so stop() can
 * close them, sign out and shut the servers. work() stores the token at sign-in so renewed() can
 * tell when home has replaced it. shown() and started() poll the window manager and the app's
 * started activities.
 */
package edu.jalnevan.student.activity;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.LoginHistoryTable;
import edu.jalnevan.student.db.greendao.LoginHistoryTableDao;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.RetrofitHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;

/**
 * Signing in and out and updating the app, from the login screen on, against the school cloud
 * stand-ins (stubs/school/cloud): its account student1 / 123456.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private SchoolCloud cloud;
    /**
     * Set by work() to the last home screen opened; the token test stops and restarts it.
     */
    private ActivityController<WorkActivity> home;
    /**
     * The token as it stood when home was started, the baseline renewed() compares against.
     */
    private String signedIn;
    private ObjectStorage storage;
    /**
     * Every controller start() made, closed in stop().
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void device() throws Exception {
        // 4 GB free, the permissions the login screen asks for granted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Lets Settings.canDrawOverlays report true, as the overlay grant would on a device.
        ShadowSettings.setCanDrawOverlays(true);
        // FileManager.BASE_PATH lies on the external storage of the run's first test: this one's.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileManager.BASE_PATH).getParentFile().toPath());
        // Creates the app's base folder so downloads such as update.apk have somewhere to go.
        new File(FileManager.BASE_PATH).mkdirs();
        // Cleared before each test as well, because an earlier test class may have filled the
        // cache with another external storage root.
        forgetFileProviderRoots();
    }

    @After
    public void stop() throws Exception {
        // Screens a device would have destroyed; SocketClient drops their handlers on the main
        // looper (its state outlives a test).
        screens.forEach(ActivityController::close);
        // Runs the handler removals that closing posts to the main looper before sign-out resets
        // the app.
        ShadowLooper.idleMainLooper();
        forgetFileProviderRoots();
        app.loginOutDeInit();
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        // Every test calls cloud(), so cloud is always set. Only some tests start storage, hence
        // the null check.
        cloud.stop();
        if (storage != null) storage.stop();
    }

    @Test
    public void signsInFromTheLoginScreen() throws Exception {
        // The teacher of class 1, whose console the cloud's server list reads.
        File online = new File(folder.getRoot(), "console/online.json");
        online.getParentFile().mkdirs();
        // This file is the console description the cloud fetches from the consoles URL given
        // below, so the teacher list holds exactly this one entry.
        Files.write(online.toPath(), "{port:1,hosts:'127.0.0.1',classId:1,subjectId:1,className:'Class 1',teacherName:'Wang',subjectName:'数学'}".getBytes("UTF-8"));
        storage = new ObjectStorage(folder.getRoot());
        storage.start(0);
        // The consoles URL points at the storage server's console folder, which serves the
        // online.json written above.
        cloud("", "http://127.0.0.1:" + storage.port() + "/console/");
        LoginHistoryTableDao history = GreenDaoUtils.getSingleTon().getmDaoSession().getLoginHistoryTableDao();
        // The login history lives in the database across tests, so it is emptied to make the later
        // count of 1 exact.
        history.deleteAll();
        LoginActivity login = start(LoginActivity.class, null).get();
        // An empty password stops the login locally with a toast, before any request is sent.
        tapLogin("student1", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the cloud. The error view appears asynchronously, hence the
        // wait, and the login screen stays open.
        tapLogin("student1", "654321");
        TextView error = login.findViewById(R.id.tv_fragment_login_error);
        until(error::isShown);
        assertEquals("请输入正确的账号或密码", error.getText().toString());
        assertFalse(login.isFinishing());

        tapLogin("student1", "123456");
        WorkActivity work = work();
        assertTrue(login.isFinishing());
        assertEquals("Student 1", SocketClient.getInstance().getStudentInfoNoCheck().getStudentName());
        assertTrue(app.isLogin());
        // Home loads the teacher list while it renews the token, and stays signed in.
        RecyclerView teachers = work.findViewById(R.id.rv_dialog_fragment_master_list);
        // One teacher row matches the single console, and renewed() confirms that home swapped the
        // token received at login.
        until(() -> teachers.getAdapter().getItemCount() == 1 && renewed());
        // Another second of looper time gives a late redirect a chance to show. Seeing no started
        // activity afterwards means home kept the session.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(work.isFinishing());
        assertTrue(app.isLogin());
        // The account is offered next time, its password not kept (remember password is off).
        until(() -> history.count() == 1);
        assertEquals("student1", history.loadAll().get(0).getAccount());
        assertNull(history.loadAll().get(0).getPassword());
    }

    @Test
    public void offersTheAccountsSignedInBefore() throws Exception {
        cloud("");
        LoginHistoryTableDao history = GreenDaoUtils.getSingleTon().getmDaoSession().getLoginHistoryTableDao();
        history.deleteAll();
        // student2 is saved with 1L and no password, student1 with 2L and a password. The screen
        // is expected to prefill student1 together with its password.
        history.save(new LoginHistoryTable(null, "student2", null, 1L));
        history.save(new LoginHistoryTable(null, "student1", "123456", 2L));
        LoginActivity login = start(LoginActivity.class, null).get();
        TextView name = login.findViewById(R.id.et_name);
        TextView password = login.findViewById(R.id.et_pwd);
        until(() -> name.getText().toString().equals("student1"));
        assertEquals("123456", password.getText().toString());

        // A tap on the arrow at the field's right end opens the list; the second row is picked.
        long now = SystemClock.uptimeMillis();
        // Aims at the centre of a square at the field's right end. For a 300x40 field that is x =
        // 300 − 20 = 280 and y = 20.
        float x = name.getWidth() - name.getHeight() / 2f, y = name.getHeight() / 2f;
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        RecyclerView list = (RecyclerView) shown(edu.jalnevan.view_lib.R.id.srv_list);
        // Lays the popup list out at 400x400 by hand so that its rows exist as children before the
        // second one is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.getChildAt(1).performClick();
        assertEquals("student2", name.getText().toString());
        // student2 was stored without a password, so picking it empties the password field.
        assertEquals("", password.getText().toString());
    }

    @Test
    public void signsOutFromTheSettings() throws Exception {
        cloud("");
        WorkActivity work = signIn();
        // the student signs out once home has settled, its token renewed
        until(this::renewed);
        StudentSettingActivity settings = start(StudentSettingActivity.class, null).get();
        shown(R.id.ctv_fragment_student_setting_main_logout).performClick();
        // Logging out takes two clicks: the settings row, then the confirm button of the dialog it
        // opens.
        shown(R.id.tv_confirm).performClick();

        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(work.isFinishing() && settings.isFinishing());
        // Sign-out leaves the stored token as an empty string, not absent.
        assertEquals("", SPUtils.getString(SpConstant.token));
        assertFalse(app.isLogin());
        assertNull(SocketClient.getInstance().getStudentInfoNoCheck());
    }

    @Test
    public void homeRenewsTheTokenAndAStaleOneLeadsBackToLogin() throws Exception {
        cloud("");
        WorkActivity work = signIn();
        until(this::renewed);

        // Replaces the renewed token with one the cloud will refuse.
        SPUtils.putString(SpConstant.token, "stale");
        // Stopping and restarting home re-runs its start, which renews the token. The refusal
        // sends the app to login and clears both the token and the refresh token.
        home.stop().start();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", SPUtils.getString(SpConstant.token));
        assertEquals("", SPUtils.getString(SpConstant.refreshToken));
        assertTrue(work.isFinishing());
    }

    @Test
    public void homeDownloadsAndInstallsANewerVersion() throws Exception {
        byte[] apk = apk("{versionCode:'138',versionName:'3.0.3_138',releaseNote:'Faster'}");
        File update = new File(FileManager.BASE_PATH, "update.apk");
        // Gives the installed package a signature and registers archive info with the same
        // signatures for update.apk. The downloaded file then matches the installed app's
        // signatures.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signatures = new Signature[]{new Signature("0a1b2c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = own.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(update.getAbsolutePath(), archive);

        signIn();
        until(() -> shown(R.id.tv_dialog_new_version_name) != null);
        assertEquals("v3.0.3_138", ((TextView) shown(R.id.tv_dialog_new_version_name)).getText().toString());
        assertEquals("Faster", ((TextView) shown(R.id.tv_dialog_new_version_content)).getText().toString());
        shown(R.id.ctv_dialog_new_version_confirm).performClick();

        // The install intent opens the file through the app's FileProvider authority as a package
        // archive. Its bytes must equal those the storage served.
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("edu.jalnevan.student.provider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(update.toPath()));
        assertEquals("下载完成，开始安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPageDeletesADownloadThatIsNotTheApp() throws Exception {
        // Unlike the test above, no archive info is registered for update.apk. The download is
        // expected to be rejected with a toast and deleted, and nothing is started.
        apk("{versionCode:'138',versionName:'3.0.3_138',releaseNote:'Faster'}");
        signIn();
        until(() -> shown(R.id.ctv_dialog_new_version_cancel) != null);
        // Dismisses the prompt home shows at sign-in, so the next prompt comes from the about
        // page's version check.
        shown(R.id.ctv_dialog_new_version_cancel).performClick();
        start(StudentSettingActivity.class, null);
        shown(R.id.cl_fragment_student_setting_main_about).performClick();
        shown(R.id.ctv_fragment_student_setting_about_version).performClick();
        until(() -> shown(R.id.ctv_dialog_new_version_confirm) != null);
        shown(R.id.ctv_dialog_new_version_confirm).performClick();

        until(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileManager.BASE_PATH, "update.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The cloud stand-in, the app pointed at it: student1 / 123456 in class 1, then the rest of the
     * description; it reads the classes from these consoles.
     */
    private void cloud(String rest, String... consoles) throws Exception {
        // rest is spliced in after the accounts array, so it must begin with a comma. cloud("")
        // gives just the one account, while apk() passes ",apk:{'1':{...}}".
        cloud = new SchoolCloud(JsonParser.parseString("{accounts:[{account:'student1',password:'123456',id:'1',"
                + "studentName:'Student 1',classInfoList:[{classId:1,classType:1,className:'Class 1'}]}]" + rest + "}").getAsJsonObject(),
                "http://127.0.0.1:1", consoles);
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
    }

    /** A newer version (apkType 1) in the cloud, its file in the object storage: returns the file. */
    private byte[] apk(String version) throws Exception {
        // 40000 bytes from Random(1) give the same content on every run, to compare against the
        // downloaded file.
        byte[] apk = new byte[40000];
        new Random(1).nextBytes(apk);
        File file = new File(folder.getRoot(), "school/apk/student.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        storage = new ObjectStorage(folder.getRoot());
        storage.start(0);
        String url = "http://127.0.0.1:" + storage.port() + "/school/apk/student.apk";
        cloud(",apk:{'1':" + version.replace("{", "{fileUrl:'" + url + "',") + "}");
        return apk;
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        // Recording the controller is what lets stop() close the screen after the test.
        screens.add(started);
        return started;
    }

    /** Signs in as student1 on the login screen: returns the home screen it opens. */
    private WorkActivity signIn() throws Exception {
        start(LoginActivity.class, null);
        tapLogin("student1", "123456");
        return work();
    }

    /**
     * The home screen the login screen starts, started: its start checks the student info and
     * then renews the token.
     */
    private WorkActivity work() throws Exception {
        Intent next = started();
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        // The token is read before home starts, so whatever home renews it to will differ from
        // this value.
        signedIn = SPUtils.getString(SpConstant.token);
        home = start(WorkActivity.class, next);
        return home.get();
    }

    /** Whether home has renewed the token it was signed in with. */
    private boolean renewed() {
        String token = SPUtils.getString(SpConstant.token);
        // An empty token means signed out, which is not counted as a renewal.
        return !token.isEmpty() && !token.equals(signedIn);
    }

    private void tapLogin(String account, String password) {
        ((TextView) shown(R.id.et_name)).setText(account);
        ((TextView) shown(R.id.et_pwd)).setText(password);
        shown(R.id.bt_login).performClick();
        // One second of looper time runs the posted click handling. Replies from the servers may
        // land later, which is why callers wait with until.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** FileProvider keeps the roots it has read (a test's external storage) for the whole run. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of path roots, so it is cleared through
        // reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The next activity started, once one is. */
    private Intent started() throws InterruptedException {
        Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so it is kept in the array the
        // moment it appears.
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view with this id shown in the topmost window that holds one, or null. */
    private View shown(int id) {
        // Idling first lets pending dialogs and popups attach their windows before the search.
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(android.view.WindowManager.class));
        // Walks windows from the last one added, taken as topmost, down to the first, so a
        // dialog's view wins over one with the same id underneath.
        for (int i = windows.getViews().size() - 1; i >= 0; i--) {
            View view = windows.getViews().get(i).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }
}
