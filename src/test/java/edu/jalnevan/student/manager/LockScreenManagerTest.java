/*
 * Shows the teacher's lock covering the screen: it appears at once when the class is already
 * locked on joining, and it is lifted and set again by code 4100009 broadcasts. The lock text on
 * screen is the only sign checked.
 */
package edu.jalnevan.student.manager;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.jalnevan.student.InClass;

@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {
    private static final String LOCK_TEXT = "教师已锁屏，请认真听讲";
    private InClass inClass;

    @After
    public void tearDown() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void theTeachersLockCoversTheScreenUntilUnlocked() throws Exception {
        // The class is locked when the student joins: the state asked on joining locks at once.
        inClass = new InClass("{isLocked:true}");
        until(() -> inClass.texts().contains(LOCK_TEXT));
        // With the lock shown, exactly one message with code 2110011 must have been sent, since
        // the wait is 0.
        assertEquals(1, inClass.console.received(2110011, 1, 0).size());

        // Each broadcast flips the lock, and the test waits for the text to leave and then return.
        inClass.console.broadcast(4100009, "{isLocked:false}");
        until(() -> !inClass.texts().contains(LOCK_TEXT));
        inClass.console.broadcast(4100009, "{isLocked:true}");
        until(() -> inClass.texts().contains(LOCK_TEXT));
    }
}
