/*
 * Drives the student file screen under Robolectric against a local SchoolCloud and ObjectStorage,
 * started on free ports. The first test seeds one capture in the local database and two cloud
 * resources. It filters the resources by subject, then downloads one while the download-task
 * dialog is open and checks the saved file, the task's progress and the action labels. The second
 * test loads eleven queued tasks, adds a twelfth while the dialog shows only its first page, then
 * pulls up to load more and checks where the new task lands. Each test sets up storage stats and
 * permissions first, and tears the activity and tasks down in finally.
 */
package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.fragment.file.FileDownloadTaskFragmentDialog;
import edu.jalnevan.student.manager.DownloadTaskManager;
import edu.jalnevan.student.manager.download.DownloadUtil;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;

/**
 * The wide screen lets every row being read be laid out as an attached child.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class StudentFileActivityTest {
    /**
     * Serves as the storage root, and also as the target folder for the queued tasks' files.
     */
    @Rule
    public TemporaryFolder stored = new TemporaryFolder();

    /**
     * Works through the captures tab, then resources filtered by subject, then one download
     * watched in the task list.
     */
    @Test
    public void capturesAndResourcesBySubjectDownloadedIntoTheTaskList() throws Exception {
        // the resources' file lies in the object storage stand-in, as the cloud's files do
        Files.writeString(new File(stored.newFolder("school"), "lesson.pdf").toPath(), "lesson one");
        // Serving the temp root means school/lesson.pdf is reachable at /school/lesson.pdf.
        ObjectStorage storage = new ObjectStorage(stored.getRoot());
        storage.start(0);
        String url = "http://127.0.0.1:" + storage.port() + "/school/lesson.pdf";
        // Two resources share the one stored file; the Math entry's URL differs only by the ?sums
        // query. Physics is the newer of the two.
        SchoolCloud cloud = new SchoolCloud(JsonParser.parseString("{resources:["
                + "{subject:'Physics',name:'Lesson 1.pdf',url:'" + url + "',publishTime:'2024-02-01',size:10,sourceType:1},"
                + "{subject:'Math',name:'Sums.pdf',url:'" + url + "?sums',publishTime:'2024-01-01',size:10,sourceType:1}]}")
                .getAsJsonObject(), "http://127.0.0.1:" + storage.port());
        cloud.start(0);
        // Routes every API call, including the sign-in below, to the local cloud.
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        // Built outside the try, so the finally can always tear it down. It is only set up once
        // the database has been seeded.
        ActivityController<StudentFileActivity> opened = Robolectric.buildActivity(StudentFileActivity.class);
        try {
            // the tablet's storage has room and the downloader's permissions, which it checks
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
            // These are the permissions the downloader checks before it starts.
            shadowOf(App.getInstance()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Signs in and runs the app's login set-up, which the download manager and its records
            // rely on.
            HttpApiTest.signIn();
            App.getInstance().loginInit();
            // Emptying FileTable leaves shot.png, added next as type 1, as the only capture.
            GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao().deleteAll();
            File shot = new File(App.getInstance().getCacheDir(), "shot.png");
            Files.writeString(shot.toPath(), "screen");
            FileManager.getInstance().addOtherTypeFileSync(shot, "shot.png", 1, "Physics", null);

            StudentFileActivity screen = opened.setup().get();
            RecyclerView captures = screen.findViewById(R.id.rv_fragment_file_receive_list);
            // The captures tab lists exactly that one file.
            InClass.until(() -> captures.getChildCount() == 1);

            // Switches to the resources tab and waits until both cloud entries are listed.
            click(screen.findViewById(R.id.tv_activity_file_resource));
            ViewGroup subjects = screen.findViewById(R.id.ll_fragment_resource_subject);
            RecyclerView resources = screen.findViewById(R.id.rv_fragment_resource);
            InClass.until(() -> resources.getChildCount() == 2);
            // The subject tabs appear in the order Physics, then Math.
            assertEquals("Physics", text(subjects.getChildAt(0)));
            assertEquals("Math", text(subjects.getChildAt(1)));
            // Picking Physics leaves only Lesson 1.pdf in the list.
            click(subjects.getChildAt(0));
            InClass.until(() -> resources.getChildCount() == 1);
            View row = resources.getChildAt(0);
            assertEquals("Lesson 1.pdf", text(row.findViewById(R.id.tv_item_fragment_resource_res_title)));

            // the download-task list, as the home page's startDownloadTask opens it
            new FileDownloadTaskFragmentDialog().show(screen.getSupportFragmentManager(), "tasks");
            // The action starts the download. The test waits until the row's action label changes
            // to "打开", the same label the finished task row then shows.
            click(row.findViewById(R.id.ctv_item_fragment_resource_res_action));
            InClass.until(() -> "打开".equals(text(resources.getChildAt(0).findViewById(R.id.ctv_item_fragment_resource_res_action))));
            // The file saved at the path DownloadUtil derives from the URL holds exactly what the
            // storage server served.
            assertEquals("lesson one", Files.readString(new File(DownloadUtil.getFileDownloadPath(url)).toPath()));
            // The latest dialog is the task list shown above; it should hold one task at 100%.
            RecyclerView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_fragment_file_download_task);
            InClass.until(() -> tasks.getChildCount() == 1
                    && "100%".equals(text(tasks.getChildAt(0).findViewById(R.id.tv_item_dialog_fragment_file_download_task_progress))));
            assertEquals("Lesson 1.pdf", text(tasks.getChildAt(0).findViewById(R.id.tv_item_dialog_fragment_file_download_task_title)));
            assertEquals("打开", text(tasks.getChildAt(0).findViewById(R.id.ctv_item_dialog_fragment_file_download_task_action)));
            // No task is left incomplete once the single download has finished.
            assertEquals(0, App.getInstance().getDownloadTaskManager().getNotCompleteNum());
        } finally {
            // its resource list and task list let go of the downloads and SocketClient
            opened.pause().stop().destroy();
            // Logs out, clears the base URL and stops both servers, so the next test starts
            // without them.
            App.getInstance().loginOutDeInit();
            System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
            cloud.stop();
            storage.stop();
        }
    }

    /**
     * The task list loads in pages of ten. A task added after the first page has loaded should
     * come after the unloaded f0 once more are loaded, not within the page already shown.
     */
    @Test
    public void aTaskAddedPastTheLoadedPageComesWithLoadMoreInItsPlace() throws Exception {
        ActivityController<StudentFileActivity> opened = Robolectric.buildActivity(StudentFileActivity.class);
        // The manager is shared through App, so its tasks are cleared both before the adds and in
        // finally.
        DownloadTaskManager manager = App.getInstance().getDownloadTaskManager();
        try {
            ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
            shadowOf(App.getInstance()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // eleven tasks, listed newest first: one more than the dialog's first page of ten
            manager.deleteAllTasks();
            // Queues tasks f0 through f10 against port 9 on the local host. The short sleep keeps
            // the adds at least 5 ms apart, so their order by time is fixed.
            for (int i = 0; i < 11; i++) {
                manager.addRequest("http://127.0.0.1:9/f" + i + ".pdf", new File(stored.getRoot(), "f" + i + ".pdf").getPath(), "f" + i + ".pdf");
                Thread.sleep(5);
            }
            // addRequest returns before its task is stored, so the test waits until all eleven are
            // there.
            InClass.until(() -> manager.getAllTasks().size() == 11);
            StudentFileActivity screen = opened.setup().get();
            new FileDownloadTaskFragmentDialog().show(screen.getSupportFragmentManager(), "tasks");
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView tasks = dialog.findViewById(R.id.rv_dialog_fragment_file_download_task);
            // The first page holds ten of the eleven tasks; the oldest, f0, is not yet loaded.
            assertEquals(10, tasks.getAdapter().getItemCount());

            // a new task arrives while f0 is still unloaded; then the user pulls up at the end to load more
            manager.addRequest("http://127.0.0.1:9/new.pdf", new File(stored.getRoot(), "new.pdf").getPath(), "new.pdf");
            // Waits until new.pdf is stored, making twelve tasks.
            InClass.until(() -> manager.getAllTasks().size() == 12);
            // Scrolling to the tenth row, the last one loaded, puts the list at its end so that a
            // pull-up can trigger loading more.
            tasks.scrollToPosition(9);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View pull = dialog.findViewById(R.id.srl_dialog_fragment_file_download_task);
            // A drag from y 500 to 100 in 10-pixel steps makes 40 move events. Each event's time
            // follows its y, so y 490 falls at t+10 and the up event at t+500.
            long t = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
            for (int y = 490; y >= 100; y -= 10)
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 300, y, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 300, 100, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Loading more brings in the two remaining tasks, giving 12.
            assertEquals(12, tasks.getAdapter().getItemCount());
            tasks.scrollToPosition(11);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The last two rows on screen are f0.pdf and then new.pdf: the late task sits after
            // the page that was loaded more.
            int last = tasks.getChildCount() - 1;
            assertEquals("f0.pdf", text(tasks.getChildAt(last - 1).findViewById(R.id.tv_item_dialog_fragment_file_download_task_title)));
            assertEquals("new.pdf", text(tasks.getChildAt(last).findViewById(R.id.tv_item_dialog_fragment_file_download_task_title)));
        } finally {
            opened.pause().stop().destroy();
            manager.deleteAllTasks();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Moves the looper clock a second and runs what falls due before the tap, as in the local file
     * test.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }
}
