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
public class VoteShowDialogTest {
    private static final String VOTE = "{voteDataBean:{uuid:'v1',title:'Best fruit',type:-5,state:-1,createTime:1,"
            + "itemBeans:[{uuid:'a',showName:'Apple',studentVotes:[]},{uuid:'b',showName:'Pear',studentVotes:[%s]}]}}";
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void startedVoteOpensOnTopAndTheCountdownAndResultFollowTheTeacher() throws Exception {
        inClass = new InClass("");
        inClass.console.broadcast(4000025, String.format(VOTE, ""));
        waitFor(() -> shown("Best fruit") != null);
        assertNotNull(shown("单选投票"));
        inClass.console.broadcast(4000028, "{uuid:'v1',leftTimeMillis:30000}");
        waitFor(() -> shown("剩余30秒") != null);

        tap("B  Pear");
        tap("提交");
        assertEquals("[\"b\"]", inClass.sent(2100072, 1).get("voteUuidList").toString());
        waitFor(() -> shown("Best fruit") == null);

        inClass.console.broadcast(4000027, String.format(VOTE, "'s1'"));
        waitFor(() -> shown("已有1位同学投票") != null);
        assertNotNull(shown("已参与"));
    }
}
