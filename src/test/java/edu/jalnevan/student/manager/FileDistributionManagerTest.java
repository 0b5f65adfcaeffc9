/*
 * Checks a file sent to the class: the teacher puts it in storage and broadcasts its details, the
 * student answers twice under the same code, and the file lands in the class download folder. The
 * lesson and subject in the joining state decide both the storage path and the local folder. The
 * lesson is left in finally, so a failed assertion does not leave it open.
 */
package edu.jalnevan.student.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.filetrans.FileManager;

@RunWith(RobolectricTestRunner.class)
public class FileDistributionManagerTest {

    @Test
    public void aDistributedFileComesFromStorageAndItsStateGoesBack() throws Exception {
        InClass lesson = new InClass("{lessonId:'L4',subjectListResult:{subjectName:'Biology'}}");
        try {
            // the teacher put it in storage under the lesson
            File put = new File(lesson.stored, "school/L4/transmit/plan.pdf");
            put.getParentFile().mkdirs();
            Files.writeString(put.toPath(), "the plan");
            // public_fileSize 8 is the byte length of the plan text written above.
            lesson.console.broadcast(4100004, "{action:257,bean:{public_id:7,public_fileName:'plan.pdf',public_fileSize:8}}");

            InClass.until(() -> received(lesson, 2));
            List<String> states = lesson.console.received(4100004, 2, 0);
            // The replies come in order: first one with action 258, then one with action 513 and
            // public_status 1.
            assertTrue(states.get(0), states.get(0).contains("\"action\":258"));
            assertTrue(states.get(1), states.get(1).contains("\"action\":513") && states.get(1).contains("\"public_status\":1"));
            // The file is saved in a folder named by the subjectName, Biology, under the class
            // download folder.
            File filed = new File(FileManager.getInstance().getClassDownloadDir(), "Biology/plan.pdf");
            InClass.until(filed::isFile);
            assertEquals("the plan", Files.readString(filed.toPath()));
        } finally {
            lesson.leave();
        }
    }

    /**
     * Turns InterruptedException into an AssertionError, so the check can be called from the
     * condition given to until. With a wait of 0 it only looks at what has already arrived.
     */
    private static boolean received(InClass lesson, int count) {
        try {
            return lesson.console.received(4100004, count, 0).size() >= count;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
