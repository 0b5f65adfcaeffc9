/*
 * Drives the local file screen under Robolectric with files registered through FileManager, and
 * reads what the screen shows back as one string per day group. The first test seeds four files
 * and moves one of them to an older date. It then takes the screen through a multi-select
 * uncollect, the collection toggle, the subject, type and date filters, opening an image and
 * deleting it. The second test checks that two adds under one display name end as two files, each
 * with its own contents. The helpers idle the main looper before each read or tap, so posted work
 * and layout have run; click also moves the clock on a second.
 */
package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.db.FileDateTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.DaoSession;
import edu.jalnevan.student.filetrans.FileManager;

/**
 * The 1280x800 dp qualifier gives the lists room, which matters because groups and file read only
 * the rows a RecyclerView has laid out as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LocalFileListActivityTest {
    /**
     * Set by the first test once the activity is set up; groups, file and text all read views from
     * it, so they must not run before that.
     */
    private LocalFileListActivity screen;

    /**
     * The asserts build on each other, so the order of steps matters: each filter narrows the
     * result of the one before it.
     */
    @Test
    public void filesByDayFilteredUncollectedOpenedAndDeleted() throws Exception {
        // signed in: loginInit has set up the downloads, whose records name the paths taken
        App.getInstance().getDownloadTaskManager();
        // All three tables are emptied so that loadAll().get(0) below can only return the rows
        // that the add of old.pdf has just made.
        DaoSession db = GreenDaoUtils.getSingleTon().getmDaoSession();
        db.getFileTableDao().deleteAll();
        db.getFileDateTableDao().deleteAll();
        db.getFileSubjectTableDao().deleteAll();
        // Same yyyy-MM-dd form as the group headers, so "<today> kept.pdf" can be compared with
        // what groups returns.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        add("old.pdf", 4, "Physics");
        // that one came yesterday
        FileDateTable day = db.getFileDateTableDao().loadAll().get(0);
        // The date row and the file row are both moved to 2020-01-01, before any other add, so
        // old.pdf forms a second, older group of its own.
        day.setLocalDate("2020-01-01");
        db.getFileDateTableDao().update(day);
        FileTable old = db.getFileTableDao().loadAll().get(0);
        old.setLocalDate("2020-01-01");
        db.getFileTableDao().update(old);
        // Added after the update, so the three later files keep today's date.
        add("shot.png", 1, "Math");
        add("kept.pdf", 7, "Math");
        File kept2 = add("kept2.png", 7, "Physics");

        // setup() takes the activity through create, start and resume, so the list is filled
        // before the first read.
        screen = Robolectric.buildActivity(LocalFileListActivity.class).setup().get();
        // At first only the two files added with type 7 are listed; shot.png (type 1) and old.pdf
        // (type 4) are absent.
        assertEquals(List.of(today + " kept.pdf kept2.png"), groups());
        // a long press starts the selection; both collected files are taken out of the collection
        file("kept.pdf").performLongClick();
        // The long press on kept.pdf has already entered selection, so tapping the select icon of
        // kept2.png adds a second file to it.
        click(file("kept2.png").findViewById(R.id.iv_item_activity_local_file_res_select));
        // The confirm label carries the selection count, here 2.
        assertEquals("取消收藏(2)", text(R.id.ctv_activity_local_file_list_confirm));
        click(screen.findViewById(R.id.ctv_activity_local_file_list_confirm));
        confirm();
        // Nothing is left in this view, so the list is empty; groups also returns an empty list
        // when the RecyclerView is hidden.
        assertEquals(List.of(), groups());

        // This toggle lists every file, grouped by day with the newest day first: today's three,
        // then old.pdf under 2020-01-01.
        click(screen.findViewById(R.id.cll_activity_local_file_list_res));
        assertEquals(List.of(today + " shot.png kept.pdf kept2.png", "2020-01-01 old.pdf"), groups());
        // Picking Physics keeps kept2.png and old.pdf and drops the two Math files.
        click(screen.findViewById(R.id.cll_activity_local_file_list_subject));
        pick("Physics");
        assertEquals(List.of(today + " kept2.png", "2020-01-01 old.pdf"), groups());
        click(screen.findViewById(R.id.cll_activity_local_file_list_type));
        // The subject filter stays in force, so this type option leaves no file shown.
        pick("截图");
        assertEquals(List.of(), groups());
        click(screen.findViewById(R.id.cll_activity_local_file_list_type));
        // The type is switched to the other option before the date is picked.
        pick("下载");
        click(screen.findViewById(R.id.cll_activity_local_file_list_date));
        // Child 1 of the calendar view is read as the grid of day cells, each a TextView holding
        // its day number.
        ViewGroup days = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.vallavel.calendardialog.R.id.calendar_view)).getChildAt(1);
        // Every cell whose text equals today's day of the month is clicked; on the 5th, for
        // example, that is each cell reading "5".
        String dayOfMonth = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < days.getChildCount(); i++) {
            if (dayOfMonth.contentEquals(((TextView) days.getChildAt(i)).getText())) days.getChildAt(i).performClick();
        }
        // Only today is now picked, so old.pdf, dated 2020-01-01, drops out.
        assertEquals(List.of(today + " kept2.png"), groups());

        // Tapping an image row opens a dialog that holds an siv_imageView.
        click(file("kept2.png"));
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing() && viewer.findViewById(R.id.siv_imageView) != null);
        viewer.dismiss();
        // The delete icon asks for confirmation. Afterwards the row is gone, and so is the file on
        // disk that addOtherTypeFileSync returned.
        click(file("kept2.png").findViewById(R.id.iv_delete));
        confirm();
        assertEquals(List.of(), groups());
        assertFalse(kept2.exists());
    }

    /**
     * Both files are stored under the display name "board.png". Each returned File must still hold
     * its own source's text, so neither overwrites the other.
     */
    @Test
    public void twoFilesSavedUnderOneNameAreBothKept() throws Exception {
        App.getInstance().getDownloadTaskManager();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        Files.writeString(new File(cache, "a.png").toPath(), "first");
        Files.writeString(new File(cache, "b.png").toPath(), "second");
        File first = FileManager.getInstance().addOtherTypeFile(new File(cache, "a.png"), "board.png", 5, "Math");
        File second = FileManager.getInstance().addOtherTypeFile(new File(cache, "b.png"), "board.png", 5, "Math");
        // addOtherTypeFile is the non-Sync form, so whatever it posts to the main looper is run
        // before the contents are read.
        ShadowLooper.idleMainLooper();
        assertEquals("first", Files.readString(first.toPath()));
        assertEquals("second", Files.readString(second.toPath()));
    }

    /**
     * Writes a cache file whose text is its own name, then registers it synchronously under that
     * name, type and subject. It returns the File that FileManager hands back, which the delete
     * step later checks for existence.
     */
    private static File add(String name, int type, String subject) throws Exception {
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.writeString(made.toPath(), name);
        return FileManager.getInstance().addOtherTypeFileSync(made, name, type, subject, null);
    }

    /** Each day shown: its date and the names of its files. */
    private List<String> groups() {
        // Idled first, so adapter updates posted by the last action have reached the views.
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.rv_activity_local_file_list);
        // A hidden list counts as showing nothing.
        if (!list.isShown()) return shown;
        // Only attached children are walked, so a group or row scrolled off screen would be
        // missed. Each line is the header text plus its file titles, e.g. "2020-01-01 old.pdf".
        for (int i = 0; i < list.getChildCount(); i++) {
            View group = list.getChildAt(i);
            StringBuilder line = new StringBuilder(((TextView) group.findViewById(R.id.tv_item_activity_local_file_list)).getText());
            RecyclerView files = group.findViewById(R.id.rv_item_activity_local_file_list);
            for (int j = 0; j < files.getChildCount(); j++) {
                line.append(' ').append(((TextView) files.getChildAt(j).findViewById(R.id.tv_item_activity_local_file_res_title)).getText());
            }
            shown.add(line.toString());
        }
        return shown;
    }

    /**
     * Searches each day group's inner list for the first row whose title equals name, and fails
     * the test if no row matches.
     */
    private View file(String name) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.rv_activity_local_file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView files = list.getChildAt(i).findViewById(R.id.rv_item_activity_local_file_list);
            for (int j = 0; j < files.getChildCount(); j++) {
                View row = files.getChildAt(j);
                if (name.contentEquals(((TextView) row.findViewById(R.id.tv_item_activity_local_file_res_title)).getText())) return row;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap a second after the last one (the screen drops quicker repeats). */
    private static void click(View view) {
        // Moves the looper clock forward one second and runs whatever falls due, before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /**
     * Taps tv_confirm in the most recent dialog, after idling so that the dialog exists.
     */
    private static void confirm() {
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    /**
     * Finds the latest popup window's option list and taps each row whose text equals option.
     */
    private static void pick(String option) {
        ShadowLooper.idleMainLooper();
        RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_pop_local_file_select);
        // The popup's list is measured and laid out by hand, 400 px wide and at most 2000 px high,
        // so that its rows exist as children to search.
        options.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 400, options.getMeasuredHeight());
        for (int i = 0; i < options.getChildCount(); i++) {
            if (option.contentEquals(((TextView) options.getChildAt(i)).getText())) click(options.getChildAt(i));
        }
    }
}
