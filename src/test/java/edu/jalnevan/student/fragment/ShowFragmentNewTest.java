package edu.jalnevan.student.fragment;

import static edu.jalnevan.student.BoardsInClass.idle;
import static edu.jalnevan.student.BoardsInClass.shown;
import static edu.jalnevan.student.BoardsInClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.List;

import edu.jalnevan.student.BoardsInClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.netty.client.SocketClient;

@RunWith(RobolectricTestRunner.class)
public class ShowFragmentNewTest {
    static final String BOARD = "{boardBeanList:[{showId:'b1',showName:'Draw',likeAble:true,viewBeforeCommit:true,"
            + "showItemList:[{boardId:'b1',studentId:'s2',commitId:'c2',isLeader:true,fileInfoBean:{fileUrl:'$FILES/w.png',uuid:'f2',createTime:1}}]}],"
            + "collections:{s1:[{collectId:'k1',fileInfoBean:{fileUrl:'$FILES/w.png',uuid:'f9'}}]}}";

    @Test
    public void boardsTheTeacherAddsUpdatesStopsAndDeletesByTeamByStudentAndPrime() throws Exception {
        try (BoardsInClass in = new BoardsInClass(BOARD, null, null)) {
            ClassActivity activity = in.openClass();
            activity.findViewById(R.id.ctv_show).performClick();
            View show = activity.getSupportFragmentManager().findFragmentByTag("showFragment").requireView();
            RecyclerView tabs = show.findViewById(R.id.recycle1);
            TextView commit = show.findViewById(R.id.tv_commit);
            until(() -> tabs.getChildCount() == 1 && !shown(show, 0, "1组 Bob").isEmpty()); // by team: Bob leads
            assertEquals("Draw", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv)).getText().toString());
            assertEquals("提交", commit.getText().toString().trim());
            assertTrue(((View) commit.getParent()).isShown());

            in.console.broadcast(4000004, "{showBoardBean:{showId:'b2',showName:'Poem'}}");
            until(() -> tabs.getChildCount() == 2);

            show.findViewById(R.id.tv_all_mode).performClick(); // by student
            until(() -> shown(show, R.id.tv_item_fragment_static_show_list_like, null).size() == 1);
            shown(show, R.id.tv_item_fragment_static_show_list_like, null).get(0).performClick();
            assertEquals("{\"boardId\":\"b1\",\"commitId\":\"c2\",\"like\":true,\"studentId\":\"s1\",\"targetUserId\":\"s2\"}",
                    in.console.received(2100049, 1, 5000).get(0));

            in.console.broadcast(4000006, "{showBoardItemBean:{boardId:'b1',studentId:'s1',commitId:'c1',fileInfoBean:{fileUrl:'$FILES/a.png',uuid:'f1',createTime:2}}}"
                    .replace("$FILES", "http://127.0.0.1:1"));
            until(() -> commit.getText().toString().equals("重新提交")
                    && shown(show, R.id.tv_item_fragment_static_show_list_like, null).size() == 2);

            in.console.broadcast(4000005, "{boardId:'b1'}");
            until(() -> !SocketClient.getInstance().getShowBoardList().get(0).isReceiving());
            tabs.getChildAt(1).performClick();
            idle();
            tabs.getChildAt(0).performClick();
            idle();
            assertEquals(View.INVISIBLE, ((View) commit.getParent()).getVisibility()); // no more submitting

            in.console.broadcast(4000003, "{boardId:'b2'}");
            until(() -> tabs.getChildCount() == 1);

            show.findViewById(R.id.tv_show_prime).performClick();
            until(() -> shown(show, R.id.tv_empty, null).isEmpty() && shown(show, R.id.iv, null).size() == 1);
            assertFalse(shown(show, 0, "1组 Bob").size() > 0);
            Field field = SocketClient.class.getDeclaredField("callBackHandlers");
            field.setAccessible(true);
            List<?> handlers = (List<?>) field.get(SocketClient.getInstance());
            int listening = handlers.size();
            shown(show, R.id.iv, null).get(0).performClick(); // the prime work full screen
            until(() -> handlers.size() == listening + 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_activity_static_show_mark_top_close).performClick();
            until(() -> handlers.size() == listening); // closed, it no longer listens
        }
    }
}
