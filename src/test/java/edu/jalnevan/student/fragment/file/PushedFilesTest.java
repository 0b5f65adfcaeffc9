/*
 * Follows one pushed file from end to end. The file sits in a temporary folder handed to InClass,
 * and a 4000012 broadcast announces it. The test expects it saved under the class download folder,
 * reported with success, and listed with the 打开 action. A later 4000013 update must change the
 * held FileDataBean in place and leave the row's action as it was. The lesson is ended in finally,
 * so a failed wait still ends it.
 */
package edu.jalnevan.student.fragment.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import classroom.console.ClassroomConsole;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import the.flash.bean.filetrans.FileDataBean;

@RunWith(RobolectricTestRunner.class)
public class PushedFilesTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    @Test
    public void pushedFileIsDownloadedFiledListedAndReported() throws Exception {
        // "lesson notes" is 12 bytes, which matches the fileSize in the broadcast.
        Files.writeString(served.newFile("notes.txt").toPath(), "lesson notes");
        // subjectName Physics becomes the subfolder of the saved path below.
        InClass lesson = new InClass("{subjectListResult:{subjectName:'Physics'}}", served.getRoot());
        ClassroomConsole console = lesson.console;
        try {
            ClassActivity screen = lesson.activity;
            screen.findViewById(R.id.ctv_push).performClick();
            console.broadcast(4000012, "{fileDataBean:[{fileId:'f1',fileName:'notes.txt',fileSize:12,masterCreateTime:'1700000000000'}]}");

            // The path is the class download directory, then the subject name, then the file name:
            // here Physics/notes.txt.
            File saved = new File(FileManager.getInstance().getClassDownloadDir(), "Physics/notes.txt");
            InClass.until(() -> saved.isFile());
            assertEquals("lesson notes", Files.readString(saved.toPath()));
            // The 2100027 report must contain success true; it is read only after the file is on
            // disk.
            assertTrue(console.received(2100027, 1, 5000).get(0).contains("\"success\":true"));
            RecyclerView list = screen.findViewById(R.id.rv_fragment_file_receive_list);
            InClass.until(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals("notes.txt", ((TextView) row.findViewById(R.id.tv_item_fragment_dialog_file_task_title)).getText().toString());
            assertEquals("打开", ((TextView) row.findViewById(R.id.ctv_adapter_file_revice_list_action)).getText().toString());

            // the teacher's update of who has the file joins the file held, which stays downloaded
            console.broadcast(4000013, "{fileDataBean:{fileId:'f1',fileName:'notes.txt',clientIdReceiveStateList:['s18']}}");
            // held is taken once, before the update. The wait passes only if that same object
            // gains the list, not if the entry is replaced by a new one.
            FileDataBean held = SocketClient.getInstance().getReceiveFiles().get(0);
            InClass.until(() -> held.getClientIdReceiveStateList() != null);
            assertEquals(List.of("s18"), held.getClientIdReceiveStateList());
            // Child 0 is read again: the row still shows 打开 after the update.
            assertEquals("打开", ((TextView) list.getChildAt(0).findViewById(R.id.ctv_adapter_file_revice_list_action)).getText().toString());
        } finally {
            lesson.leave();
        }
    }
}
