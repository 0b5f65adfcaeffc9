/*
 * Drives the class screen's show tab under Robolectric against a scripted console. Each test
 * builds an InClass from a lesson string, opens the tab through ctv_show, then pushes broadcasts
 * and waits until the views reflect them. The shown helper searches the view tree by id or by
 * exact text, and the tests and the full-screen helper use it. The field in holds the current
 * lesson so that leave can end it after every test, including a failing one. The full-screen
 * helper needs in to be set to a lesson where s18 has two collected works.
 */
package edu.jalnevan.student.fragment;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.edu.whiteboard.WhiteBoard;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.netty.client.SocketClient;

@RunWith(RobolectricTestRunner.class)
public class ShowFragmentNewTest {
    /** Ann (s18, the monitor) and Bob (s2), team 1 (Red). */
    public static final String TWO = "lessonId:'L15',allStudents:[{id:'s18',name:'Ann',pinyinInitials:'A',monitor:true},"
            + "{id:'s2',name:'Bob',pinyinInitials:'B'}],allTeams:[{teamId:'t1',teamName:'Red',"
            + "teamStudentList:[{studentId:'s18',studentName:'Ann'},{studentId:'s2',studentName:'Bob'}]}]";
    /**
     * Adds to TWO one board, b1, with a single leader commit c2 by s2, and one collected work, k1,
     * for s18. Tests derive variants from this string with String.replace, so the replaced
     * substrings must stay exactly as written.
     */
    private static final String BOARD = "{" + TWO + ",boardBeanList:[{showId:'b1',showName:'Draw',likeAble:true,viewBeforeCommit:true,"
            + "showItemList:[{boardId:'b1',studentId:'s2',commitId:'c2',isLeader:true,fileInfoBean:{fileUrl:'http://127.0.0.1:1/w.png',uuid:'f2',createTime:1}}]}],"
            + "collections:{s18:[{collectId:'k1',fileInfoBean:{fileUrl:'http://127.0.0.1:1/w.png',uuid:'f9'}}]}}";

    /** The views shown under root with the given id, or with the given text when id is 0. */
    public static List<View> shown(View root, int id, String text) {
        // Depth-first and pre-order: a view is added before its children, so results come in
        // view-tree order.
        List<View> found = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible. With a non-zero id the
        // text is ignored. With id 0, only a TextView whose whole text equals text matches, and a
        // null text matches nothing.
        if (root.isShown() && (id != 0 ? root.getId() == id : root instanceof TextView && ((TextView) root).getText().toString().equals(text)))
            found.add(root);
        // Children of a hidden root are still visited, but they can never match, because isShown
        // checks ancestors too.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id, text));
        return found;
    }

    /**
     * Stays null if the test fails before its InClass is built, which is why leave checks for
     * null.
     */
    private InClass in;

    @After
    public void leave() {
        if (in != null) in.leave();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardsTheTeacherAddsUpdatesStopsAndDeletesByTeamByStudentAndPrime() throws Exception {
        in = new InClass(BOARD);
        ClassActivity activity = in.activity;
        // Opening the tab creates the fragment tagged showFragment; requireView throws if that
        // fragment has no view yet.
        activity.findViewById(R.id.ctv_show).performClick();
        View show = activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
        RecyclerView tabs = show.findViewById(R.id.recycle1);
        TextView commit = show.findViewById(R.id.tv_commit);
        until(() -> tabs.getChildCount() == 1 && !shown(show, 0, "1组 Bob").isEmpty()); // by team: Bob leads
        TextView tab = tabs.getChildAt(0).findViewById(R.id.tv);
        assertEquals("Draw", tab.getText().toString());
        // the selected tab: its name in white on the strip's blue
        assertTrue(InClass.colors(tab).containsAll(List.of(Color.WHITE, 0xFF0357E2)));
        assertEquals("提交", commit.getText().toString().trim());
        // The commit bar is the commit text's parent; it is visible while b1 still takes commits,
        // and it is checked again after the stop broadcast.
        assertTrue(((View) commit.getParent()).isShown());

        // Broadcast 4000004 with b2 adds a second tab, which the wait on two children confirms.
        in.console.broadcast(4000004, "{showBoardBean:{showId:'b2',showName:'Poem'}}");
        until(() -> tabs.getChildCount() == 2);

        show.findViewById(R.id.tv_all_mode).performClick(); // by student
        until(() -> shown(show, R.id.tv_item_fragment_static_show_list_like, null).size() == 1);
        shown(show, R.id.tv_item_fragment_static_show_list_like, null).get(0).performClick();
        // The like goes out as s18 liking s2's commit c2 on b1. It is compared as an exact string,
        // so key order and spacing matter.
        assertEquals("{\"boardId\":\"b1\",\"commitId\":\"c2\",\"like\":true,\"studentId\":\"s18\",\"targetUserId\":\"s2\"}",
                in.console.received(2100049, 1, 5000).get(0));

        // s18's own commit c1 changes the button text to 重新提交 and adds a second like control.
        in.console.broadcast(4000006, "{showBoardItemBean:{boardId:'b1',studentId:'s18',commitId:'c1',fileInfoBean:{fileUrl:'http://127.0.0.1:1/a.png',uuid:'f1',createTime:2}}}");
        until(() -> commit.getText().toString().equals("重新提交")
                && shown(show, R.id.tv_item_fragment_static_show_list_like, null).size() == 2);

        in.console.broadcast(4000005, "{boardId:'b1'}");
        // Reads the first held board's isReceiving flag straight from the SocketClient singleton.
        until(() -> !SocketClient.getInstance().getShowBoardList().get(0).isReceiving());
        // The tab is switched away and back, with idle(50) after each tap, so that b1 is shown
        // again after the stop before the bar's visibility is read.
        tabs.getChildAt(1).performClick();
        idle(50);
        tabs.getChildAt(0).performClick();
        idle(50);
        assertEquals(View.INVISIBLE, ((View) commit.getParent()).getVisibility()); // no more submitting

        // 4000003 for b2 removes its tab, leaving one.
        in.console.broadcast(4000003, "{boardId:'b2'}");
        until(() -> tabs.getChildCount() == 1);

        show.findViewById(R.id.tv_show_prime).performClick();
        // In prime mode, s18's single collection k1 must replace the empty view with exactly one
        // iv, and the team row must be gone.
        until(() -> shown(show, R.id.tv_empty, null).isEmpty() && shown(show, R.id.iv, null).size() == 1);
        assertFalse(shown(show, 0, "1组 Bob").size() > 0);
        // callBackHandlers is private, so reflection reads it. handlers is that list object
        // itself, and its size is re-read on every poll.
        Field field = SocketClient.class.getDeclaredField("callBackHandlers");
        field.setAccessible(true);
        List<?> handlers = (List<?>) field.get(SocketClient.getInstance());
        // A baseline count: opening the work must add exactly one handler, and closing it must
        // bring the count back to this number.
        int listening = handlers.size();
        shown(show, R.id.iv, null).get(0).performClick(); // the prime work full screen
        until(() -> handlers.size() == listening + 1);
        // getLatestDialog returns the most recently shown dialog, here the full-screen view opened
        // by the tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_activity_static_show_mark_top_close).performClick();
        until(() -> handlers.size() == listening); // closed, it no longer listens
    }

    @Test
    public void theTeacherDeletesTheOnlyBoardWhileItIsShown() throws Exception {
        in = new InClass(BOARD);
        in.activity.findViewById(R.id.ctv_show).performClick();
        View show = in.activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
        RecyclerView tabs = show.findViewById(R.id.recycle1);
        until(() -> tabs.getChildCount() == 1);
        // Deleting b1, the only board, while its tab is shown must leave the strip empty.
        in.console.broadcast(4000003, "{boardId:'b1'}");
        until(() -> tabs.getChildCount() == 0);
    }

    /** Opens the two prime works full screen, the first on the board, and taps the second. */
    private Dialog tapSecondPrimeWorkFullScreen() throws InterruptedException {
        // Requires in to hold at least two collected works for s18. Tapping the first opens the
        // dialog, which must list both before the second item's row is tapped. The dialog is
        // returned still open, so callers close it themselves.
        in.activity.findViewById(R.id.ctv_show).performClick();
        View show = in.activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
        show.findViewById(R.id.tv_show_prime).performClick();
        until(() -> shown(show, R.id.iv, null).size() == 2);
        shown(show, R.id.iv, null).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView works = dialog.findViewById(R.id.rv_activity_static_show_mark);
        until(() -> works.getChildCount() == 2);
        works.getChildAt(1).findViewById(R.id.ll_item_activity_static_show_mark).performClick();
        return dialog;
    }

    @Test
    public void aMarkForThePrimeWorkTappedInTheFullScreenReloadsTheBoard() throws Exception {
        in = new InClass(BOARD.replace("uuid:'f9'}}]", "uuid:'f9'}},{collectId:'k2',fileInfoBean:{fileUrl:'http://127.0.0.1:1/x.png',uuid:'f8'}}]"));
        Dialog dialog = tapSecondPrimeWorkFullScreen();
        View board = dialog.findViewById(R.id.wb_activity_static_show_mark);
        assertEquals(View.VISIBLE, board.getVisibility());

        // the teacher marks the work on the board: its new file has no address yet
        in.console.broadcast(4000045, "{collectId:'k2',fileInfoBean:{fileUrl:'',uuid:'f8'}}");
        // An update for k2 whose fileUrl is empty must hide the board.
        until(() -> board.getVisibility() == View.INVISIBLE);
        dialog.findViewById(R.id.iv_activity_static_show_mark_top_close).performClick();
    }

    @Test
    public void aDownloadThatEndsAfterAnotherPrimeWorkIsTappedIsNotPutOnTheBoard() throws Exception {
        // the first work's file comes slowly: its server answers once released
        CountDownLatch release = new CountDownLatch(1);
        // served is incremented only after close, so served > 0 means a whole response was
        // written.
        AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so one request blocked on the latch
        // does not stall the others.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            // A length of 4 matches the four bytes of "work".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("work".getBytes());
            exchange.close();
            served.incrementAndGet();
        });
        slow.start();
        try {
            in = new InClass(BOARD.replace("http://127.0.0.1:1/w.png',uuid:'f9'}}]", "http://127.0.0.1:" + slow.getAddress().getPort()
                    + "/k1.png',uuid:'f9'}},{collectId:'k2',fileInfoBean:{fileUrl:'',uuid:'f8'}}]"));
            Dialog dialog = tapSecondPrimeWorkFullScreen();
            WhiteBoard board = dialog.findViewById(R.id.wb_activity_static_show_mark);

            // The k1 download can finish only now, after k2 is already on display.
            release.countDown();
            until(() -> served.get() > 0);
            // Twenty rounds of 50 ms sleep plus a main-looper idle give the late download's result
            // about a second to be posted and run before the check.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                idle(50);
            }
            assertNull(board.getBgPath()); // the second work, which has no file, stays on display
            dialog.findViewById(R.id.iv_activity_static_show_mark_top_close).performClick();
        } finally {
            // stop(0) closes the server with no delay. It sits in finally so the port is freed
            // even when an assertion fails.
            slow.stop(0);
        }
    }
}
