/*
 * Checks the screen-broadcast fragment: a console broadcast with isOpen true makes it play the
 * given address and hide its mask, and one with isOpen false brings back its waiting text.
 */
package edu.jalnevan.student.fragment;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;

@RunWith(RobolectricTestRunner.class)
public class BroadCastScreenFragmentTest {
    private InClass inClass;

    @After
    public void tearDown() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void theTeachersBroadcastPlaysFromTheConsolesAddressAndTheMaskShowsWhenItStops() throws Exception {
        inClass = new InClass("{}");
        inClass.console.broadcast(4100002, "{infoBean:{isOpen:true,url:'rtmp://localhost:1935/live/teacher',protocol:0}}");
        // A one-slot array lets the polling lambda hand out the visible fragment it found.
        BroadCastScreenFragment[] screen = {null};
        until(() -> {
            for (Object f : inClass.activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof BroadCastScreenFragment && ((BroadCastScreenFragment) f).isVisible()) screen[0] = (BroadCastScreenFragment) f;
            }
            return screen[0] != null && screen[0].getView().findViewById(R.id.fl_mask).getVisibility() == View.GONE;
        });
        assertEquals("rtmp://127.0.0.1:1935/live/teacher", ReflectionHelpers.getField(screen[0], "lastUrl"));

        inClass.console.broadcast(4100002, "{infoBean:{isOpen:false,protocol:0}}");
        until(() -> inClass.texts().contains("等待教师投屏"));
    }
}
