/*
 * Checks the team-pick dialog that a 4000036 broadcast opens. The student starts the pick, which
 * sends 2100090, and the teacher's 4000035 result names the chosen team. A pick the teacher ends
 * first closes without sending any 2100092 message.
 */
package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.jalnevan.student.InClass;

@RunWith(RobolectricTestRunner.class)
public class TakeoutAnswerFinishDialogTest {
    /**
     * %d is the state and %s fills choosed; the student who starts the pick is s18.
     */
    private static final String PICK = "{chooseAnswerDataBean:{uuid:'c1',type:-2,state:%d,createTime:1,studentChooseId:'s18',choosed:[%s]}}";
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void pickStartedByTheStudentLandsOnTheTeachersGroup() throws Exception {
        inClass = new InClass("{allTeams:[{teamId:'t1',teamName:'Red',teamStudentList:[{studentId:'s18'}]},"
                + "{teamId:'t2',teamName:'Blue',teamStudentList:[]}]}");
        inClass.console.broadcast(4000036, String.format(PICK, -1, ""));
        until(() -> inClass.texts().contains("小组抽答"));

        inClass.tap("开始抽答");
        assertTrue(inClass.console.received(2100090, 1, 10000).get(0).contains("\"uuid\":\"c1\""));
        until(() -> !inClass.texts().contains("开始抽答"));

        // State -3 with t2 chosen: the dialog shows Blue, t2's name, although s18 belongs to t1.
        inClass.console.broadcast(4000035, String.format(PICK, -3, "{teamId:'t2'}"));
        until(() -> inClass.texts().contains("以下1个小组被抽中"));
        assertTrue(inClass.texts().contains("Blue"));
    }

    @Test
    public void pickThatEndsBeforeTheStudentActsClosesWithoutGivingUp() throws Exception {
        inClass = new InClass("{}");
        inClass.console.broadcast(4000036, String.format(PICK, -1, ""));
        until(() -> inClass.texts().contains("开始抽答"));

        inClass.console.broadcast(4000035, String.format(PICK, -5, ""));
        until(() -> !inClass.texts().contains("开始抽答"));
        // The list for code 2100092 must come back empty within the 2000 wait.
        assertTrue(inClass.console.received(2100092, 1, 2000).isEmpty());
    }
}
