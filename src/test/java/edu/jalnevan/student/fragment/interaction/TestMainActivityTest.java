/*
 * Checks the exam screen started from the interaction list: choosing, moving between questions,
 * committing, seeing marks, keeping answers across an update, and a photo answer across
 * recreation. Each test taps 互动 and 查看, then builds TestMainActivity from the intent the class
 * screen started, since Robolectric only records that start. test holds that controller so leave
 * can tear it down before the lesson ends.
 */
package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {
    /**
     * Placeholders in order: the state, the contents of typeChooseCountAnswer, and text appended
     * after examItemBeans, such as an examAnswerMap. The items are i1, a four-choice item of type
     * 1, and i2, of type 4.
     */
    private static final String BOARD = "{boardId:'e1',boardName:'Quiz',state:%d,creatTime:1,"
            + "examItemBeans:[{examItemId:'i1',examBoardId:'e1',type:1,typeChooseCount:4,typeChooseCountAnswer:[%s]},"
            + "{examItemId:'i2',examBoardId:'e1',type:4}]%s}";
    private InClass inClass;
    private ActivityController<TestMainActivity> test;

    @After
    public void leave() {
        // The exam screen goes through pause, stop and destroy first, and only then is the lesson
        // left.
        if (test != null) test.pause().stop().destroy();
        if (inClass != null) inClass.leave();
    }

    private View page(int index) {
        // ViewPager2's first child is its internal RecyclerView. findViewHolderForAdapterPosition
        // returns null for a page that is not laid out, which would make this line throw.
        RecyclerView pages = (RecyclerView) ((ViewPager2) test.get().findViewById(R.id.viewpager_answer)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(index).itemView;
    }

    @Test
    public void startedBoardIsAnsweredCommittedAndMarked() throws Exception {
        inClass = new InClass("{examBoardList:[" + String.format(BOARD, 1, "", "") + "]}");
        inClass.tap("互动");
        inClass.tap("查看");
        // setup takes the activity through create, start and resume and makes it visible.
        test = Robolectric.buildActivity(TestMainActivity.class,
                Shadows.shadowOf(inClass.activity).getNextStartedActivity()).setup();
        until(() -> inClass.texts().contains("Quiz"));

        inClass.tap("B");
        RecyclerView index = test.get().findViewById(R.id.recycle_choose);
        // Answering the first question marks its entry in the index as complete.
        assertEquals(View.VISIBLE, index.getChildAt(0).findViewById(R.id.iv_complete).getVisibility());
        inClass.tap("2");
        // Tapping 2 in the index moves the pager to item 1.
        assertEquals(1, ((ViewPager2) test.get().findViewById(R.id.viewpager_answer)).getCurrentItem());
        inClass.tap("提交");
        JsonObject answers = JsonParser.parseString(inClass.console.received(2100023, 1, 10000).get(0))
                .getAsJsonObject().getAsJsonObject("examRespondenceBean");
        // Choice B is sent as 2.
        assertEquals("[2]", answers.getAsJsonObject("itemBeanHashMap").getAsJsonObject("i1").get("typeChooseCountAnswer").toString());
        until(() -> inClass.texts().contains("提交成功"));
        inClass.tap("关闭");

        // State 2 with correct answer 2, and the committed answers echoed back under s18.
        inClass.console.broadcast(4000009, "{examBoardBean:" + String.format(BOARD, 2, "2", ",examAnswerMap:{s18:" + answers + "}") + "}");
        until(() -> inClass.texts().contains("正确答案："));
        // Correct answer 2 is shown as B, with a leading space.
        assertEquals(" B", ((TextView) page(0).findViewById(R.id.tv_answer)).getText().toString());
        assertFalse(inClass.texts().contains("提交"));

        inClass.console.broadcast(4000046, "{boardId:'e1',studentId:'s18',examItemId:'i2',fileInfoBean:{fileUrl:'http://127.0.0.1:1/mark.png'}}");
        // The mark for i2 shows on page 1 and hides that page's commit tip.
        until(() -> page(1).findViewById(R.id.iv_sub).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(1).findViewById(R.id.iv_commit_tip).getVisibility());
    }

    @Test
    public void judgeTappedAfterAnUpdateWithOwnAnswersIsCommitted() throws Exception {
        String board = "{boardId:'e1',boardName:'%s',state:1,creatTime:1,"
                + "examItemBeans:[{examItemId:'j1',examBoardId:'e1',type:3}]%s}";
        inClass = new InClass("{examBoardList:[" + String.format(board, "Quiz", "") + "]}");
        inClass.tap("互动");
        inClass.tap("查看");
        test = Robolectric.buildActivity(TestMainActivity.class,
                Shadows.shadowOf(inClass.activity).getNextStartedActivity()).setup();
        until(() -> inClass.texts().contains("对"));

        // 4000011 renames the board and carries an earlier answer of 2 for j1 from s18.
        inClass.console.broadcast(4000011, "{boardId:'e1',boardBean:" + String.format(board, "Quiz 2",
                ",examAnswerMap:{s18:{itemBeanHashMap:{j1:{examItemId:'j1',typeJudgeAnswer:2}}}}") + "}");
        until(() -> inClass.texts().contains("Quiz 2"));
        inClass.tap("对");
        inClass.tap("提交");
        JsonObject answers = JsonParser.parseString(inClass.console.received(2100023, 1, 10000).get(0))
                .getAsJsonObject().getAsJsonObject("examRespondenceBean");
        // The tap on 对 gives 1, replacing the 2 that came with the update.
        assertEquals(1, answers.getAsJsonObject("itemBeanHashMap").getAsJsonObject("j1").get("typeJudgeAnswer").getAsInt());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsStillAnswered() throws Exception {
        inClass = new InClass("{examBoardList:[{boardId:'e1',boardName:'Quiz',state:1,creatTime:1,"
                + "examItemBeans:[{examItemId:'p1',examBoardId:'e1',type:4}]}]}");
        inClass.tap("互动");
        inClass.tap("查看");
        test = Robolectric.buildActivity(TestMainActivity.class,
                Shadows.shadowOf(inClass.activity).getNextStartedActivity()).setup();
        inClass.tap("拍照");
        // The request is read from the started-for-result intent; its savePath extra is where the
        // photo must be written.
        Intent camera = Shadows.shadowOf(test.get()).getNextStartedActivityForResult().intent;
        // The camera's photo, written where the screen asked for it.
        try (FileOutputStream out = new FileOutputStream(camera.getStringExtra("savePath"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
        }

        // Recreated while the camera is open; as on a device, the result comes before the board
        // has loaded again.
        test.recreate();
        // The result goes to the rebuilt activity with the original request intent and a null data
        // intent.
        Shadows.shadowOf(test.get()).receiveResult(camera, Activity.RESULT_OK, null);
        until(() -> inClass.texts().contains("拍照"));
        // iv_sub on page 0 showing means the photo was taken as the answer.
        until(() -> page(0).findViewById(R.id.iv_sub).getVisibility() == View.VISIBLE);
    }
}
