package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.fragment.interaction.InClass.shown;
import static edu.jalnevan.student.fragment.interaction.InClass.tap;
import static edu.jalnevan.student.fragment.interaction.InClass.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RushFragmentDialogTest {
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void studentRushesAndTheTeachersWinnerShows() throws Exception {
        inClass = new InClass("");
        inClass.console.broadcast(4000029, "{rushAnswerDataBean:{uuid:'r1',state:-1,createTime:1,rusher:[]}}");
        waitFor(() -> shown("还没有人抢答") != null);

        tap("抢答");
        assertEquals("r1", inClass.sent(2100080, 1).get("uuid").getAsString());
        waitFor(() -> shown("已抢到") != null);
        waitFor(() -> shown("已有1位同学抢答到：Ann") != null);

        inClass.console.broadcast(4000031, "{rushAnswerDataBean:{uuid:'r1',state:-2,createTime:1,rusher:['s2','s1']}}");
        waitFor(() -> shown("已有2位同学抢答到：Bob、Ann") != null);
        assertFalse(shown("已抢到").isEnabled());
    }
}
