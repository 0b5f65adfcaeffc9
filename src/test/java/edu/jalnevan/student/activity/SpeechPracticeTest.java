/*
 * Runs the oral practice screens against a local SchoolCloud and ObjectStorage, started per test
 * on free ports and reached through system properties. The @Before method signs in over the real
 * request interface and stores the token; the @After method clears the properties and the audio
 * source and stops both servers. The tests cover the list opening a practice, recording from a
 * paced synthetic audio source through submitting and viewing the scores, and a submit whose
 * upload fails still reporting back. The await helper pumps the main looper in real time until a
 * condition holds, since the network and recorder work runs on other threads.
 */
package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonParser;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.speech.SpeechApi;
import edu.jalnevan.student.activity.speech.bean.IseResult;
import edu.jalnevan.student.activity.speech.bean.ResultSpeechInfo;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.fragment.login.LoginFragment;
import edu.jalnevan.student.manager.FileUploadMan;
import edu.jalnevan.student.network.RequestInterface;
import edu.jalnevan.student.network.RetrofitHolder;
import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;

/**
 * Oral practice against the school cloud and object storage stand-ins: the list opens a practice,
 * SpeechDoActivity records through the recorder stand-in, has the evaluator stand-in score it and
 * submits it, and SpeechViewActivity shows the scores of that result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechPracticeTest {
    /**
     * The practice text seeded into the cloud; the tests compare the shown content and the number
     * of word highlights against it.
     */
    private static final String CONTENT = "Good morning. How are you today?";

    /**
     * Gives the object storage a fresh root and supplies the empty recording used by the upload
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ObjectStorage storage;
    private SchoolCloud cloud;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server take a free port, which port() then reports.
        storage = new ObjectStorage(folder.newFolder());
        storage.start(0);
        String obs = "http://127.0.0.1:" + storage.port();
        // Seeds one practice, id '7' in class 1, allowing two replies; the cloud is also given the
        // storage URL.
        cloud = new SchoolCloud(JsonParser.parseString("{oralPractices:[{id:'7',classId:1,title:'Greetings',content:'"
                + CONTENT + "',ownerName:'Ms Li',publishTime:'2024-05-01',replyMax:2}]}").getAsJsonObject(), obs);
        cloud.start(0);
        // Points RetrofitHolder at the cloud, so every request in these tests goes there.
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        // The %s in this pattern is filled in by FileUploadMan when it builds upload URLs under
        // the storage server.
        System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, obs + "/%s/");
        // Signs in as student1 with the password encrypted the way the login screen does it, and
        // stores the token so later requests are authorised.
        SPUtils.putString(SpConstant.token, RetrofitHolder.getGosnInstance().create(RequestInterface.class)
                .authGetToken("student1", LoginFragment.encrypt("123456", "PLACEHOLDERKEY16"), "")
                .blockingFirst().getAccess_token());
    }

    @After
    public void stop() {
        // Clearing the properties and the audio source keeps later tests from reaching stopped
        // servers or hearing this tone.
        System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
        System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
        ShadowAudioRecord.clearSource();
        cloud.stop();
        storage.stop();
    }

    @Test
    public void listOpensThePractice() throws Exception {
        SpeechListActivity list = Robolectric.buildActivity(SpeechListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_list);
        // The list loads over HTTP, so the test waits until the single practice row appears.
        await(() -> rv.getChildCount() == 1);
        assertEquals("Greetings", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // The row's button starts SpeechDoActivity with the practice id "7" as an extra.
        rv.getChildAt(0).findViewById(R.id.stv_button).performClick();
        Intent practice = shadowOf(list).getNextStartedActivity();
        assertEquals(SpeechDoActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("7", practice.getStringExtra("id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordingIsScoredSubmittedAndShown() throws Exception {
        // Half a second of quiet, then a steady tone, paced as a microphone delivers it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the silence then tone continues where the previous
            // buffer stopped.
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                // 31250 ns per byte is 62500 ns per 16-bit sample, i.e. 16000 samples a second; a
                // 3200-byte read blocks for 100 ms.
                LockSupport.parkNanos(length * 31250L);
                for (int i = 0; i < length / 2; i++, sample++) {
                    // The first 8000 samples, half a second at that rate, are zero. After them
                    // comes a sine of amplitude 8000.
                    short s = sample < 8000 ? 0 : (short) (8000 * Math.sin(sample * 0.3));
                    // Each short is written little-endian, low byte first.
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                return length;
            }
        });
        // initBundle carries the practice id and title, as the list would pass them.
        ActivityController<SpeechDoActivity> controller = Robolectric.buildActivity(SpeechDoActivity.class,
                new Intent().putExtras(SpeechDoActivity.initBundle("7", "Greetings"))).setup();
        SpeechDoActivity doing = controller.get();
        TextView content = doing.findViewById(R.id.tv_content);
        // The content arrives from the cloud, so the test waits for it to be shown.
        await(() -> CONTENT.contentEquals(content.getText()));

        // Starts recording, then lets three seconds of real time pass, since the audio source
        // paces itself by the wall clock.
        doing.findViewById(R.id.lav_record).performClick();
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start > 3000);
        TextView right = doing.findViewById(R.id.stv_btn_right);
        right.performClick();
        // Submitting asks for confirmation once the recorder has handed over its file.
        await(() -> {
            // The tap is repeated on every turn, because a tap made before the hand-over brings up
            // no dialog.
            right.performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.stv_confirm).performClick();
        // peek leaves the started intent in place for getNextStartedActivity to take below.
        await(() -> shadowOf(doing).peekNextStartedActivity() != null);

        Intent shown = shadowOf(doing).getNextStartedActivity();
        // The recorder format is checked after destroy, once the activity has gone.
        controller.destroy();
        // The other recordings of the app are MP3 again.
        assertEquals(RecordConfig.RecordFormat.MP3, RecordManager.getInstance().getRecordConfig().getFormat());
        // One submit so far, and an integrity score of exactly 100.
        ResultSpeechInfo info = (ResultSpeechInfo) shown.getSerializableExtra("speechInfo");
        assertEquals(1, info.getSubmitCount());
        assertEquals(100f, info.getIseResult().integrity_score, 0f);
        // The view activity is built from the very intent the submit started.
        SpeechViewActivity view = Robolectric.buildActivity(SpeechViewActivity.class, shown).setup().get();
        String excellent = view.getString(R.string.label_speech_view_excellent);
        // The level, accuracy and integrity labels all read the excellent string.
        assertEquals(excellent, ((TextView) view.findViewById(R.id.tv_score_level)).getText().toString());
        assertEquals(excellent, ((TextView) view.findViewById(R.id.tv_accuracy)).getText().toString());
        assertEquals(excellent, ((TextView) view.findViewById(R.id.tv_integrity)).getText().toString());
        // a good result's fireworks, over the whole screen, end clear of the scores
        LottieAnimationView fireworks = view.findViewById(R.id.lav_fireworks);
        assertTrue(fireworks.isShown());
        // Jumps the animation to its last frame before its colours are read.
        fireworks.setProgress(1f);
        assertEquals(Set.of(0), InClass.colors(fireworks));
        TextView words = view.findViewById(R.id.tv_content);
        // Waits for six foreground colour spans over the content, as many as CONTENT has words.
        await(() -> words.getText() instanceof Spanned
                && ((Spanned) words.getText()).getSpans(0, CONTENT.length(), ForegroundColorSpan.class).length == 6);
        // The answer reached the cloud: the practice now counts one reply.
        assertEquals(1, RetrofitHolder.getGosnInstance().create(RequestInterface.class)
                .getOralPracticeDetail("7").blockingFirst().getData().getReplyNum());
    }

    /**
     * The test passes once the finish callback has delivered a non-null message.
     */
    @Test
    public void aFailedUploadStillFinishesTheSubmit() throws Exception {
        File recording = folder.newFile("answer.pcm");
        // The cloud is stopped first, so the submit's requests cannot succeed.
        cloud.stop();
        // A one-element array lets the callback lambda store the message.
        String[] finished = {null};
        // The recording is an empty file; 3 is passed as the last argument of submitSpeech.
        SpeechApi.submitSpeech(new ResultSpeechInfo(), new IseResult(), recording.getPath(), 3)
                .finish((result, msg) -> finished[0] = msg);
        await(() -> finished[0] != null);
    }

    /**
     * Runs the main looper (its clock moving 10 ms a turn) until done holds. Each turn it also runs
     * a message, as a device's frames do, so idle handlers that RequestHandle adds from its worker
     * get their turn: Robolectric runs them only after a message.
     */
    private static void await(BooleanSupplier done) {
        // Each empty message posted through this handler is the message that lets pending idle
        // handlers run.
        Handler main = new Handler(Looper.getMainLooper());
        // Gives up after 20 seconds of wall time and sleeps 10 ms between checks, so worker
        // threads make real progress.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); LockSupport.parkNanos(10_000_000L)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            main.post(() -> { });
            // Moves the looper clock 10 ms, so delayed main-thread work keeps pace with the real
            // time passing.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
