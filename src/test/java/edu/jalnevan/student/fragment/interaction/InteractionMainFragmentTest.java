/*
 * Checks the interaction list: which items appear, in what order, which carry an unread mark, and
 * how broadcasts and tapping 查看 change it. Read marks live in a GreenDao table that mark fills
 * directly, so the test clears the table first and dates each mark relative to now. rows renders
 * each row as its type text plus " new" when its unread icon is visible, so whole lists can be
 * compared at once.
 */
package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.InteractionIdTable;
import edu.jalnevan.student.db.greendao.InteractionIdTableDao;

@RunWith(RobolectricTestRunner.class)
public class InteractionMainFragmentTest {
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    private static void mark(String uuid, long age) {
        InteractionIdTable read = new InteractionIdTable();
        read.setUuid(uuid);
        // The mark is dated age milliseconds before the moment of insertion.
        read.setCreatTime(System.currentTimeMillis() - age);
        GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(read);
    }

    /** Each row's type text and whether it is marked unread, top to bottom. */
    private List<String> rows() {
        RecyclerView list = inClass.activity.findViewById(R.id.rv_fragment_interaction_main);
        List<String> rows = new ArrayList<>();
        // Only views attached to the RecyclerView are read, so rows outside its laid-out area are
        // not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_item_fragment_interaction_main_type)).getText()
                    + (row.findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE ? " new" : ""));
        }
        return rows;
    }

    @Test
    public void listsNewestFirstWithReadMarksAndFollowsBroadcasts() throws Exception {
        InteractionIdTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao();
        // Clears marks from earlier tests so only the two below count.
        dao.deleteAll();
        mark("v1", 60_000);
        mark("r1", 25 * 3600_000L);
        inClass = new InClass("{examBoardList:[{boardId:'e1',boardName:'Quiz',state:1,creatTime:1000},"
                + "{boardId:'e0',boardName:'Draft',state:0,creatTime:4000}],"
                + "rushAnswerDataBeans:[{uuid:'r1',state:-1,createTime:2000,rusher:[]}],"
                + "voteDataBeans:[{uuid:'v1',title:'Pick',type:-5,state:-1,createTime:3000,itemBeans:[{uuid:'a',studentVotes:['s2']}]}]}");
        inClass.tap("互动");

        until(() -> rows().size() == 3);
        // Newest createTime comes first: v1 at 3000, r1 at 2000, e1 at 1000. e0 has state 0 and is
        // left out although it is newest. v1's one-minute-old mark hides its dot, r1's 25-hour-old
        // mark does not, and e1 has no mark.
        assertEquals(List.of("投票", "抢答 new", "Quiz new"), rows());
        // The stale r1 mark is deleted from the table, not just ignored.
        assertEquals(0, dao.queryBuilder().where(InteractionIdTableDao.Properties.Uuid.eq("r1")).count());

        inClass.console.broadcast(4000032, "{rushAnswerDataBean:{uuid:'r1',state:-1,createTime:2000,rusher:['s2']}}");
        until(() -> inClass.texts().contains("已有1位同学抢答到"));
        inClass.console.broadcast(4000010, "{examBoardBean:{boardId:'e2',boardName:'Test 2',state:1,creatTime:5000}}");
        until(() -> rows().size() == 4);
        // e2, with createTime 5000, goes to the top and is unread.
        assertEquals(List.of("Test 2 new", "投票", "抢答 new", "Quiz new"), rows());

        inClass.tap("查看");
        assertEquals("Quiz", Shadows.shadowOf(inClass.activity).getNextStartedActivity().getStringExtra("boardName"));
        // Once Quiz has been opened its unread mark clears, and the rush text stays as it was.
        until(() -> rows().get(3).equals("Quiz"));
        assertTrue(inClass.texts().contains("已有1位同学抢答到"));
    }
}
