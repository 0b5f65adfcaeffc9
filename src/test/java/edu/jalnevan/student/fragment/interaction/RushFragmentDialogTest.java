package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.jalnevan.student.InClass;

@RunWith(RobolectricTestRunner.class)
public class RushFragmentDialogTest {
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void studentRushesAndTheTeachersWinnerShows() throws Exception {
        inClass = new InClass("{allStudents:[{id:'s2',name:'Bob'}]}");
        inClass.console.broadcast(4000029, "{rushAnswerDataBean:{uuid:'r1',state:-1,createTime:1,rusher:[]}}");
        until(() -> inClass.texts().contains("还没有人抢答"));

        inClass.tap("抢答");
        assertTrue(inClass.console.received(2100080, 1, 10000).get(0).contains("\"uuid\":\"r1\""));
        until(() -> inClass.texts().contains("已抢到"));
        assertTrue(inClass.texts().contains("已有1位同学抢答到：Ann"));

        inClass.console.broadcast(4000031, "{rushAnswerDataBean:{uuid:'r1',state:-2,createTime:1,rusher:['s2','s18']}}");
        until(() -> inClass.texts().contains("已有2位同学抢答到：Bob、Ann"));
        assertTrue(inClass.texts().contains("已抢到"));
    }
}
