/*
 * Covers the class notes screens. It opens the list from the class screen, adds a note with text,
 * two pictures and a recorded clip, then reads the stored note back from the cloud API and fetches
 * each file URL. The other tests save a note directly through HttpApi, then rotate, edit and
 * delete it, and check that a preview closed before its picture loads keeps the rotation. Before
 * each test an InClass session is joined and the student's info is set, and afterwards the session
 * is left and the audio source cleared. The kept, file, opened and text helpers read the saved
 * notes, write upload files, capture new dialogs and read labels.
 */
package edu.jalnevan.student.activity;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RequestInterface;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import the.flash.bean.StudentClassRecordItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.filetrans.FileUploadBean;
import the.flash.util.GsonUtils;

/** The class notes of the lesson, kept by the school cloud stand-in, their files by the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassRecordActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The class session each test runs in, created in join and ended in leave.
     */
    private InClass inClass;

    @Before
    public void join() throws Exception {
        inClass = new InClass("{}");
        // The student's id is a number, as the cloud's are: the notes' files carry it as one.
        SocketClient.getInstance().setUserInfo(GsonUtils.getGsonInstance().fromJson(
                "{id:'18',studentName:'Ann',classInfoList:[{classId:18,classType:1,className:'Class 18'}]}", StudentInfoResult.class));
    }

    @After
    public void leave() {
        // The silent microphone source is static in the shadow, so it is cleared so that it does
        // not reach other tests.
        ShadowAudioRecord.clearSource();
        inClass.leave();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsANoteWithAPictureHandwritingAndAClip() throws Exception {
        inClass.activity.findViewById(R.id.iv_activity_class_record).performClick();
        ClassRecordActivity records = Robolectric.buildActivity(ClassRecordActivity.class,
                shadowOf(inClass.activity).getNextStartedActivity()).setup().get();
        // The list starts empty, so the empty view has to show before a note is added.
        until(() -> records.findViewById(R.id.ll_activity_class_record_empty).getVisibility() == View.VISIBLE);
        records.findViewById(R.id.ctv_activity_class_record_add).performClick();
        ClassRecordAddActivity add = Robolectric.buildActivity(ClassRecordAddActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        // a new note shows its text field; once it has text, the save bar's label is blue on white
        assertTrue(add.findViewById(R.id.etv_activity_class_record_add).isShown());
        ((TextView) add.findViewById(R.id.etv_activity_class_record_add)).setText("Photosynthesis");
        // InClass.colors gathers the colours the confirm view draws; both white and the blue have
        // to be among them once the text field has content.
        assertTrue(InClass.colors(add.findViewById(R.id.ctv_activity_class_record_confirm)).containsAll(List.of(Color.WHITE, 0xFF0357E2)));

        // A picture picked in PictureSelector (which ignores taps in the tablet's first 600 ms), then a page from
        // the handwriting pad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.ll_activity_class_record_add_photo).performClick();
        LocalMedia picked = LocalMedia.create();
        picked.setRealPath(file("leaf.jpg").getPath());
        // putIntentResult packs the list into an intent the way the selector returns it, so the
        // activity reads the pick as a real selection.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(List.of(picked))));
        RecyclerView pictures = add.findViewById(R.id.rv_activity_class_record_add_photo);
        until(() -> pictures.getAdapter().getItemCount() == 1);
        add.findViewById(R.id.ll_activity_class_record_add_hand_write).performClick();
        // The handwriting result arrives with request code 999 and the path of the saved page
        // under saveTo; the page is then added as a second picture.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 999,
                new Intent().putExtra("saveTo", file("page.jpg").getPath()));
        until(() -> pictures.getAdapter().getItemCount() == 2);

        // A clip from the recorder: a microphone hearing silence, paced as it delivers; the player finds 2 s in it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                // Each read blocks 31 250 ns per byte, about 32 000 bytes a second, so a 3200-byte
                // read takes 0.1 s. The data is not written to, and the whole length is reported
                // as read.
                LockSupport.parkNanos(length * 31250L);
                return length;
            }
        });
        TextView button = opened(add.findViewById(R.id.ll_activity_class_record_add_audio))
                .findViewById(R.id.tv_pop_class_record_add_record_confirm);
        // The first tap starts recording. The second tap stops it after more than 1.5 s of
        // wall-clock time, because recording runs on real threads paced by the source. The third
        // tap, once the label reads 确定, adds the clip.
        button.performClick();
        long start = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - start > 1500);
        button.performClick();
        until(() -> "确定".contentEquals(button.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the button takes no double taps
        button.performClick();
        RecyclerView clips = add.findViewById(R.id.rv_activity_class_record_add_audio);
        until(() -> clips.getAdapter().getItemCount() == 1);

        add.findViewById(R.id.ctv_activity_class_record_confirm).performClick();
        until(add::isFinishing);
        RecyclerView list = records.findViewById(R.id.rv_activity_class_record);
        until(() -> list.getChildCount() == 1);
        assertEquals("Photosynthesis", text(list.getChildAt(0), R.id.tv_item_class_record));
        // The cloud must hold the note's text and three files, two pictures and one clip, and each
        // file URL must return a non-empty body.
        StudentClassRecordItemBean kept = kept().get(0);
        assertEquals("Photosynthesis", kept.getText());
        assertEquals(3, kept.getFileInfos().size());
        for (FileUploadBean stored : kept.getFileInfos()) {
            try (InputStream in = new URL(stored.getFileUrl()).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    @Test
    public void rotatesEditsAndDeletesANote() throws Exception {
        // The picture is uploaded first so the note saved straight through HttpApi refers to a
        // real stored file, and the list then opens with one note.
        FileInfoBean leaf = App.getInstance().fileUploadMan.uploadFile(file("leaf.jpg"), Constants.CLASS_RECORD);
        HttpApiTest.deliver(HttpApi.RecordSaveRecord(new HashMap<>(Map.of("text", "Leaves", "lessonId",
                SocketClient.getInstance().getLessonId(), "stuUserId", "18", "stuName", "Ann", "recordTime", "2024-05-01 12:30:00",
                "fileInfos", List.of(Map.of("uuid", "f1", "fileUrl", leaf.getFileUrl(), "fileName", "leaf.jpg", "fileSize", "1",
                        "fileType", 10))))));
        ClassRecordActivity records = Robolectric.buildActivity(ClassRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_activity_class_record);
        until(() -> list.getChildCount() == 1);
        // The list shows only the hour and minute of the recordTime.
        assertEquals("12:30", text(list.getChildAt(0), R.id.tv_item_class_record_time));

        // Turned right in the preview, the picture's turn is kept when the preview closes.
        RecyclerView pictures = list.getChildAt(0).findViewById(R.id.rv_item_class_record_photo);
        until(() -> pictures.getChildCount() == 1);
        Dialog preview = opened(pictures.getChildAt(0).findViewById(R.id.iv_item_fragment_dialog_target_main));
        preview.findViewById(R.id.iv_pop_static_show_preview_right).performClick();
        preview.findViewById(R.id.tv_pop_static_show_preview_close).performClick();
        // One turn to the right is saved as 90 once the preview closes.
        until(() -> kept().get(0).getFileInfos().get(0).getRotate() == 90);

        list.getChildAt(0).findViewById(R.id.iv_item_class_record_edit).performClick();
        ClassRecordAddActivity edit = Robolectric.buildActivity(ClassRecordAddActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("编辑笔记", text(edit.getWindow().getDecorView(), R.id.tv_activity_class_record_add_title));
        ((TextView) edit.findViewById(R.id.et_activity_class_record_add)).setText("Green leaves");
        edit.findViewById(R.id.ctv_activity_class_record_confirm).performClick();
        until(() -> "Green leaves".equals(text(list.getChildAt(0), R.id.tv_item_class_record)));
        assertEquals("Green leaves", kept().get(0).getText());

        // Deleting asks for confirmation; the list is then empty both on screen and in the cloud.
        opened(list.getChildAt(0).findViewById(R.id.iv_item_class_record_delete)).findViewById(R.id.tv_confirm).performClick();
        until(() -> records.findViewById(R.id.ll_activity_class_record_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, kept().size());
    }

    @Test
    public void aPreviewClosedBeforeItsPictureLoadsKeepsTheTurn() throws Exception {
        // A picture the storage does not hand out, so its download never completes.
        String stem = App.getInstance().fileUploadMan.uploadFile(file("leaf.jpg"), Constants.CLASS_RECORD).getFileUrl() + ".jpg";
        // The note is saved with a rotation of 90 already stored, so closing the preview without
        // loading the picture must leave that value as it is.
        HttpApiTest.deliver(HttpApi.RecordSaveRecord(new HashMap<>(Map.of("text", "Leaves", "lessonId",
                SocketClient.getInstance().getLessonId(), "stuUserId", "18", "stuName", "Ann", "recordTime", "2024-05-01 12:30:00",
                "fileInfos", List.of(Map.of("uuid", "f1", "fileUrl", stem, "fileName", "stem.jpg", "fileSize", "1",
                        "fileType", 10, "rotate", 90))))));
        ClassRecordActivity records = Robolectric.buildActivity(ClassRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_activity_class_record);
        until(() -> list.getChildCount() == 1);
        RecyclerView pictures = list.getChildAt(0).findViewById(R.id.rv_item_class_record_photo);
        until(() -> pictures.getChildCount() == 1);
        opened(pictures.getChildAt(0).findViewById(R.id.iv_item_fragment_dialog_target_main))
                .findViewById(R.id.tv_pop_static_show_preview_close).performClick();
        long start = System.currentTimeMillis();
        // One second of wall-clock time is allowed for any late save to arrive before the rotation
        // is read back.
        until(() -> System.currentTimeMillis() - start > 1000);
        assertEquals(90, kept().get(0).getFileInfos().get(0).getRotate());
    }

    /** The notes the cloud keeps for this student in this lesson. */
    private static List<StudentClassRecordItemBean> kept() {
        // Asks the cloud for this lesson's records of student "18" and blocks on the first
        // response.
        return RetrofitHolder.getGosnInstance().create(RequestInterface.class)
                .reportGetRecordList(SocketClient.getInstance().getLessonId(), "18").blockingFirst().getData();
    }

    /**
     * Each call creates a new file in the temporary folder, so a name can be used only once per
     * test; the few bytes written give uploads and downloads some content.
     */
    private File file(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        return file;
    }

    /** The dialog a tap on this view opens. */
    private static Dialog opened(View tapped) throws InterruptedException {
        // The dialog from before the tap is kept so the wait ends only when a different dialog
        // becomes the latest one.
        Dialog before = ShadowDialog.getLatestDialog();
        tapped.performClick();
        until(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View in, int id) {
        // Reads the text of a TextView found by id under the given view.
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
