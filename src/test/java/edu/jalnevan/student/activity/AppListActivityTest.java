/*
 * Drives the launcher grid under Robolectric: it builds the activity, waits for the grid to list
 * its entries, registers a new launchable app with the shadow package manager, refreshes the list
 * and taps that app, then clears the picture cache through the confirmation dialog. A second
 * activity, built after class info is set on SocketClient, must not offer the cache entry. The
 * item helper finds rows by their label text, and tearDown clears the class info so later tests
 * start out of class.
 */
package edu.jalnevan.student.activity;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app grid as the home page opens it (AppListActivity with AppFragment). */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final App app = App.getInstance();

    @After
    public void tearDown() {
        // SocketClient is reached through getInstance and keeps its state between tests, so the
        // class info set near the end of the test has to be cleared here.
        SocketClient.getInstance().setClassInfo(null);
    }

    @Test
    public void gridOpensAppsRefreshesAndClearsTheCacheOutOfClass() throws Exception {
        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView grid = apps.findViewById(R.id.recyclerView);
        // item returns null until the grid has bound its rows, so every lookup waits for the
        // refresh entry to show first.
        until(() -> item(grid, "刷新应用列表") != null);
        // The grid ignores taps on its own entries within 5 s of the tablet's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // An app put on the tablet turns up once the list is refreshed.
        ComponentName reader = new ComponentName("org.school.reader", "org.school.reader.Main");
        // The shadow package manager needs the package and its activity as separate records, both
        // pointing at the same ApplicationInfo; the MAIN plus LAUNCHER filter added afterwards is
        // what makes the activity show up in a launcher query.
        PackageInfo info = new PackageInfo();
        info.packageName = reader.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ActivityInfo main = new ActivityInfo();
        main.packageName = info.packageName;
        main.name = reader.getClassName();
        main.nonLocalizedLabel = "Reader";
        main.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, launcher);
        // Only a refresh makes the grid query the package manager again, so the new app appears
        // after this tap and not before.
        item(grid, "刷新应用列表").performClick();
        until(() -> item(grid, "Reader") != null);
        item(grid, "Reader").performClick();
        // Under Robolectric the start is only recorded, so the test reads the component the tap
        // asked for.
        assertEquals(reader, shadowOf(apps).getNextStartedActivity().getComponent());

        // A file is placed in the Glide cache directory so that a successful clear can be seen as
        // the file disappearing.
        File pictures = FileManager.getInstance().getGlideCacheDir();
        pictures.mkdirs();
        File cached = new File(pictures, "picture");
        cached.createNewFile();
        item(grid, "清除缓存").performClick();
        // Clearing asks first: the dialog's confirm button has to be pressed, and the test waits
        // for the dialog to close before it checks the file.
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cached.exists());

        // In class the cache is not cleared from here.
        SocketClient.getInstance().setClassInfo(new StudentInfoResult.ClassInfo());
        // A new activity is built, so its grid is assembled while class info is present.
        RecyclerView inClass = Robolectric.buildActivity(AppListActivity.class).setup().get().findViewById(R.id.recyclerView);
        until(() -> item(inClass, "刷新应用列表") != null);
        assertEquals(null, item(inClass, "清除缓存"));
    }

    /**
     * Looks only at the rows the RecyclerView has laid out and compares each row's label with
     * contentEquals. It returns null when no row shows the label, which the in-class check relies
     * on.
     */
    private static View item(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_label);
            if (label.contentEquals(name.getText())) return grid.getChildAt(i);
        }
        return null;
    }
}
