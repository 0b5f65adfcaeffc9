/*
 * Opens a student's work from the show tab in the show display screen, then uses its rotate, like,
 * collect and add-to-prime buttons. A PNG written to a temporary folder is the work's file, and
 * the board that holds it arrives in the state the student gets on joining. Each action is checked
 * by what reaches the console, by rows in the local FileTable database, or by the latest toast.
 * Native graphics mode lets the bitmap be really drawn and encoded as a PNG.
 */
package edu.jalnevan.student.fragment.show;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.FileTableDao;
import edu.jalnevan.student.fragment.ShowFragmentNewTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticShowDisplayActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private InClass in;

    @After
    public void leave() {
        if (in != null) in.leave();
    }

    /**
     * Counts FileTable rows of the given type whose source URL ends in /w.png. Only this test's
     * file is counted, and 0 means it is not collected.
     */
    private static long collected(int type) {
        return GreenDaoUtils.getSingleTon().getmDaoSession().getFileTableDao().queryBuilder()
                .where(FileTableDao.Properties.Type.eq(type), FileTableDao.Properties.SourceUrl.like("%/w.png")).count();
    }

    /** Taps v once its own double-tap guard has passed. */
    private static void tap(View v) {
        // A second of idling separates this click from the earlier click on the same view, so the
        // second click is not taken as a double tap.
        idle(1000);
        v.performClick();
    }

    @Test
    public void aWorkRotatedLikedCollectedAndAddedToThePrime() throws Exception {
        // A 64 by 48 bitmap of one colour is written as w.png, and its file URI becomes the work's
        // fileUrl.
        Bitmap work = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        work.eraseColor(0xFF2E7D32);
        File w = folder.newFile("w.png");
        try (FileOutputStream out = new FileOutputStream(w)) {
            work.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        in = new InClass("{" + ShowFragmentNewTest.TWO + ",boardBeanList:[{showId:'b1',showName:'Draw',likeAble:true,viewBeforeCommit:true,"
                + "showItemList:[{boardId:'b1',studentId:'s2',commitId:'c2',isLeader:true,fileInfoBean:{fileUrl:'" + Uri.fromFile(w) + "',uuid:'f2',createTime:1}}]}]}");
        // The joining state adds ShowFragmentNewTest.TWO and board b1, whose one work is by s2, a
        // leader, with likes allowed and viewBeforeCommit set.
        ClassActivity activity = in.activity;
        activity.findViewById(R.id.ctv_show).performClick();
        // The show tab's fragment is found by its tag, and all the item lookups below go through
        // its view.
        View show = activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
        // The group image must exist and be shown before it is clicked, because the board loads
        // after the tab opens.
        until(() -> show.findViewById(R.id.iv_item_fragment_static_show_group_delegate) != null
                && show.findViewById(R.id.iv_item_fragment_static_show_group_delegate).isShown());
        show.findViewById(R.id.iv_item_fragment_static_show_group_delegate).performClick(); // Bob's work for his team
        // Robolectric only records the started intent, so the test builds
        // StaticShowDisplayActivity from it and runs it to resumed.
        StaticShowDisplayActivity display = Robolectric.buildActivity(StaticShowDisplayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WhiteBoard wb = display.findViewById(R.id.wb_activity_static_show_mark);
        until(wb::havingContents); // the work is the board's background

        display.findViewById(R.id.tv_item_activity_static_show_mark_orientation).performClick();
        // One press of the orientation button leaves the background rotated by 270 degrees.
        assertEquals(270, wb.getBackgroundRotate(), 0); // a quarter turn back

        display.findViewById(R.id.tv_item_activity_static_show_mark_like).performClick();
        // The like is compared as an exact JSON string, so the field order matters. It names the
        // board, the commit, the work's author s2 as target, and s18 as the liker.
        assertEquals("{\"boardId\":\"b1\",\"commitId\":\"c2\",\"like\":true,\"studentId\":\"s18\",\"targetUserId\":\"s2\"}",
                in.console.received(2100049, 1, 5000).get(0));

        View collect = display.findViewById(R.id.tv_item_activity_static_show_mark_add_collection);
        collect.performClick();
        // The first press adds a type 7 row for the work.
        until(() -> collected(7) == 1);
        tap(collect);
        // A press after the guard removes that row again and shows the cancel-collection toast.
        assertEquals(0, collected(7));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        View prime = display.findViewById(R.id.tv_item_activity_static_show_mark_add_prime);
        prime.performClick();
        until(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the success toast shows, exactly one message with code 2100055 must already
        // be there, since the wait is 0.
        assertEquals(1, in.console.received(2100055, 1, 0).size());
        // With storage stopped, the next add-to-prime cannot upload its file and must end in the
        // upload-failed toast.
        in.storage.stop();
        tap(prime);
        until(() -> "上传文件失败".equals(ShadowToast.getTextOfLatestToast()));
        // A short idle lets work still queued after the toast finish before leave runs in @After.
        idle(50);
    }
}
