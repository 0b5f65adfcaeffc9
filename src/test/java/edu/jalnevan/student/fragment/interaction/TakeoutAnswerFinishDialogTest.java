package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.fragment.interaction.InClass.shown;
import static edu.jalnevan.student.fragment.interaction.InClass.tap;
import static edu.jalnevan.student.fragment.interaction.InClass.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeoutAnswerFinishDialogTest {
    private static final String PICK = "{chooseAnswerDataBean:{uuid:'c1',type:-2,state:%d,createTime:1,studentChooseId:'s1',choosed:[%s]}}";
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void pickStartedByTheStudentLandsOnTheTeachersGroup() throws Exception {
        inClass = new InClass("");
        inClass.console.broadcast(4000036, String.format(PICK, -1, ""));
        waitFor(() -> shown("小组抽答") != null);

        tap("开始抽答");
        assertEquals("c1", inClass.sent(2100090, 1).get("uuid").getAsString());
        waitFor(() -> shown("开始抽答") == null);

        inClass.console.broadcast(4000035, String.format(PICK, -3, "{teamId:'t2'}"));
        waitFor(() -> shown("以下1个小组被抽中") != null);
        assertNotNull(shown("Blue"));
    }
}
