/*
 * Tests the floating toolbox in a running class, with a shadow that supplies captured screen
 * frames from a shared queue. tool opens the toolbox through the floating switch and clicks one of
 * its buttons. The tests then watch the views InClass reports as shown and the packets its console
 * receives. The screenshot test checks the saved lesson shot, two tests follow an upload to the
 * packet sent with its file address, and the last checks the activities the submit chooser starts.
 * Recorder state that a test sets is reset in tearDown so it cannot reach the next test.
 */
package edu.jalnevan.student.float_views;

import static edu.jalnevan.student.InClass.idle;
import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import edu.jalnevan.screen_caster.manage.ScreenCaptureManageTest;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.TakePhotoResultActivity;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

/** The floating toolbox's tools, in class, with the screen captured as the teacher's mirror starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w1280dp-h800dp", shadows = ScreenCaptureManageTest.ScreenFrames.class)
public class FloatToolboxTest {
    private InClass inClass;

    @After
    public void tearDown() {
        // The audio source and the record-state listener are process-wide, so both are cleared
        // before the class is left.
        ShadowAudioRecord.clearSource();
        RecordManager.getInstance().setRecordStateListener(null);
        if (inClass != null) inClass.leave();
    }

    @Test
    public void aScreenshotAreaIsSavedAsTheLessonsScreenshot() throws Exception {
        inClass = new InClass("{}");
        // Capture is started and a frame is queued before the tool is opened, so the screenshot
        // view has a picture to show.
        inClass.startCapture();
        ScreenCaptureManageTest.ScreenFrames.frames.add(ScreenCaptureManageTest.frame(1280, 800, Color.BLUE));
        tool(R.id.tv_float_buttons_screenshot);
        until(() -> shown(R.id.float_screenshot_white_board) != null);
        View board = shown(R.id.float_screenshot_white_board);
        long now = SystemClock.uptimeMillis();
        // A drag from (200, 200) to (600, 500) marks a 400 by 300 pixel area, after which the
        // confirm button appears.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 600, 500, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 600, 500, 0));
        until(() -> shown(R.id.btn_float_screenshot_confirm) != null);
        shown(R.id.btn_float_screenshot_confirm).performClick();
        // The confirmed area must end up as exactly one entry in the current lesson's shots.
        until(() -> FileManager.getInstance().getCurrentLessonShotCuts().size() == 1);
    }

    @Test
    public void theMonitorAddsTheAnnotatedScreenToTheCollection() throws Exception {
        inClass = new InClass("{}");
        inClass.startCapture();
        // A small 64 by 48 red frame is enough to give the annotation screen a picture to add.
        ScreenCaptureManageTest.ScreenFrames.frames.add(ScreenCaptureManageTest.frame(64, 48, Color.RED));
        tool(R.id.tv_float_buttons_postil);
        inClass.tap("加入精华");
        JsonObject added = sent(2100055);
        // The key is read with the spelling the payload uses, and the uploaded file must be
        // readable at the address the packet names.
        assertEquals("s18", added.get("sutdentId").getAsString());
        assertTrue(stored(added));
    }

    @Test
    public void aRecordingIsSubmittedToAShowBoard() throws Exception {
        // A quiet microphone, paced as one delivers 16-bit mono at 16 kHz.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                // 16-bit mono at 16 kHz is 32000 bytes per second, so each byte takes 1e9 / 32000
                // = 31250 ns; a 3200-byte read parks for 0.1 s, which keeps the recorder at
                // real-time pace while the buffer is returned as it is.
                LockSupport.parkNanos(length * 31250L);
                return length;
            }
        });
        // The single board b1, named Draw, is what the test picks once personal submission is
        // chosen.
        inClass = new InClass("{boardBeanList:[{showId:'b1',showName:'Draw'}]}");
        tool(R.id.tv_float_buttons_submit);
        inClass.tap("录音");
        inClass.tap("开始录音");
        long start = System.currentTimeMillis();
        // Records for more than 1.5 s of wall time so there is audio to submit.
        until(() -> System.currentTimeMillis() - start > 1500);
        boolean[] handedOver = {false};
        // The listener is set only after recording has run and just before stopping, and it raises
        // a flag on FINISH; the one-slot array lets the anonymous class change it.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                handedOver[0] |= state == RecordHelper.RecordState.FINISH;
            }

            @Override
            public void onError(String error) {
            }
        });
        inClass.tap("结束录音");
        // FINISH is told right after the recorder hands over its file.
        until(() -> handedOver[0]);
        inClass.tap("个人提交");
        inClass.tap("Draw");
        JsonObject commit = sent(2100019);
        assertEquals("b1", commit.get("boardId").getAsString());
        assertTrue(stored(commit));
    }

    @Test
    public void theSubmitChooserOpensTheCameraAndTheHandwritingPad() throws Exception {
        inClass = new InClass("{}");
        tool(R.id.tv_float_buttons_submit);
        inClass.tap("拍照");
        Intent camera = shadowOf(inClass.app).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // The camera intent carries the result activity class as its callback extra.
        assertEquals(TakePhotoResultActivity.class, camera.getSerializableExtra("callback"));

        tool(R.id.tv_float_buttons_submit);
        inClass.tap("白板");
        // The handwriting pad may not be started at once, so the test waits for it to be queued
        // before taking it.
        until(() -> shadowOf(inClass.app).peekNextStartedActivity() != null);
        Intent pad = shadowOf(inClass.app).getNextStartedActivity();
        assertEquals(WriteToSubmitActivity.class.getName(), pad.getComponent().getClassName());
        assertEquals("手写上传", pad.getStringExtra("titleText"));
    }

    /** Opens the toolbox with its switch and taps one of its buttons. */
    private void tool(int id) throws InterruptedException {
        // The toolbox can only be opened through the switch, so this waits until the switch is on
        // screen.
        until(() -> FloatSwitch.getCurrentInstance() != null && FloatSwitch.getCurrentInstance().getContentView().isShown());
        FloatSwitch.getCurrentInstance().getContentView().performClick();
        until(() -> shown(id) != null);
        shown(id).performClick();
        // The 300 ms idle gives the clicked tool time to react before the caller goes on.
        idle(300);
    }

    /**
     * Returns the first shown view with the id, or null when none is shown, which callers poll
     * for.
     */
    private View shown(int id) {
        for (View view : inClass.shown()) if (view.getId() == id) return view;
        return null;
    }

    /** The payload of the first packet the student sent with this command. */
    private JsonObject sent(int command) throws InterruptedException {
        // Polls until at least one packet with the command has arrived, then parses the first
        // one's payload as a JSON object.
        until(() -> !received(command).isEmpty());
        return JsonParser.parseString(received(command).get(0)).getAsJsonObject();
    }

    private List<String> received(int command) {
        // An interruption while asking the console becomes an assertion failure, so the test stops
        // there instead of going on.
        try {
            return inClass.console.received(command, 1, 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the file the payload names was uploaded to the storage stand-in. */
    private static boolean stored(JsonObject payload) throws Exception {
        // Opens the fileUrl inside the payload's fileInfoBean and reads all of it; an empty file
        // counts as not stored, and an address that cannot be opened throws.
        try (InputStream in = new URL(payload.getAsJsonObject("fileInfoBean").get("fileUrl").getAsString()).openStream()) {
            return in.readAllBytes().length > 0;
        }
    }
}
