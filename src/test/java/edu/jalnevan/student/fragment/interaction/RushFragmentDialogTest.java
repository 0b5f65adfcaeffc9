/*
 * Checks the rush dialog that a 4000029 broadcast opens. Its button sends a 2100080 message
 * carrying the rush uuid; the dialog then shows the student as having rushed, and the teacher's
 * update lists every rusher by name. The second test checks that the button still works after the
 * activity is recreated. rushButton finds the button by id among inClass.shown, because a tap by
 * text would be ambiguous.
 */
package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;

@RunWith(RobolectricTestRunner.class)
public class RushFragmentDialogTest {
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    /** The rush dialog's button (the interaction list's rush row says 抢答 too). */
    private View rushButton() {
        // Returns null while the dialog's button is not among the shown views.
        for (View view : inClass.shown()) if (view.getId() == R.id.tv_dialog_fragment_rush_action) return view;
        return null;
    }

    @Test
    public void studentRushesAndTheTeachersWinnerShows() throws Exception {
        inClass = new InClass("{allStudents:[{id:'s2',name:'Bob'},{id:'s18',name:'Ann'}]}");
        inClass.console.broadcast(4000029, "{rushAnswerDataBean:{uuid:'r1',state:-1,createTime:1,rusher:[]}}");
        until(() -> inClass.texts().contains("还没有人抢答"));

        // The wait requires the button to be enabled, not merely present.
        until(() -> rushButton() != null && rushButton().isEnabled());
        rushButton().performClick();
        assertTrue(inClass.console.received(2100080, 1, 10000).get(0).contains("\"uuid\":\"r1\""));
        until(() -> inClass.texts().contains("已抢到"));
        // Before any teacher update, the list already names s18, the student the lesson runs as.
        assertTrue(inClass.texts().contains("已有1位同学抢答到：Ann"));

        inClass.console.broadcast(4000031, "{rushAnswerDataBean:{uuid:'r1',state:-2,createTime:1,rusher:['s2','s18']}}");
        // Names follow rusher order, s2 then s18, joined by 、.
        until(() -> inClass.texts().contains("已有2位同学抢答到：Bob、Ann"));
        assertTrue(inClass.texts().contains("已抢到"));
    }

    @Test
    public void aRushShowingWhenTheScreenIsRecreatedCanStillBeRushed() throws Exception {
        inClass = new InClass("{}");
        inClass.console.broadcast(4000029, "{rushAnswerDataBean:{uuid:'r1',state:-1,createTime:1,rusher:[]}}");
        until(() -> rushButton() != null && rushButton().isEnabled());

        // recreate destroys and rebuilds the activity; the dialog must come back with a working
        // button.
        inClass.screen.recreate();
        until(() -> rushButton() != null && rushButton().isEnabled());
        rushButton().performClick();
        assertTrue(inClass.console.received(2100080, 1, 10000).get(0).contains("\"uuid\":\"r1\""));
    }
}
