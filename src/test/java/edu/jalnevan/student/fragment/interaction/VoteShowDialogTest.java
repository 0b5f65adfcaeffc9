/*
 * Drives the vote dialog through a simulated lesson: InClass joins a class, its console broadcasts
 * teacher messages by numeric code, and each step polls the visible texts with until before it
 * acts or asserts. The first test follows one vote from opening, through a countdown and a
 * submitted choice, to the shown result. The second checks that a file attached to the vote can
 * still be previewed after the screen is recreated. Each test keeps its InClass in a field so that
 * leave in the @After method runs even when an assertion fails.
 */
package edu.jalnevan.student.fragment.interaction;

import static edu.jalnevan.student.InClass.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class VoteShowDialogTest {
    /**
     * The %s fills the studentVotes of the second item. String.format(VOTE, "") gives a vote with
     * no answers, and "'s18'" gives one answer, by s18, on Pear.
     */
    private static final String VOTE = "{voteDataBean:{uuid:'v1',title:'Best fruit',type:-5,state:-1,createTime:1,"
            + "itemBeans:[{uuid:'a',showName:'Apple',studentVotes:[]},{uuid:'b',showName:'Pear',studentVotes:[%s]}]}}";
    private InClass inClass;

    @After
    public void leave() {
        if (inClass != null) inClass.leave();
    }

    @Test
    public void startedVoteOpensOnTopAndTheCountdownAndResultFollowTheTeacher() throws Exception {
        inClass = new InClass("{}");
        inClass.console.broadcast(4000025, String.format(VOTE, ""));
        // The title appears once the dialog is up, so the label check after it does not race the
        // dialog's creation.
        until(() -> inClass.texts().contains("Best fruit"));
        assertTrue(inClass.texts().contains("单选投票"));
        inClass.console.broadcast(4000028, "{uuid:'v1',leftTimeMillis:30000}");
        // A leftTimeMillis of 30000 must show as 30 remaining seconds.
        until(() -> inClass.texts().contains("剩余30秒"));

        inClass.tap("B  Pear");
        inClass.tap("提交");
        // The submission sent under code 2100072 must name only item b's uuid, the one behind the
        // tapped Pear option.
        assertTrue(inClass.console.received(2100072, 1, 10000).get(0).contains("\"voteUuidList\":[\"b\"]"));
        // Submitting closes the dialog, so the title leaves the screen.
        until(() -> !inClass.texts().contains("Best fruit"));

        // The result now counts one vote on Pear, which the dialog reports as one student having
        // voted.
        inClass.console.broadcast(4000027, String.format(VOTE, "'s18'"));
        until(() -> inClass.texts().contains("已有1位同学投票"));
        assertTrue(inClass.texts().contains("已参与"));
    }

    @Test
    public void aVoteWithFilesShowingWhenTheScreenIsRecreatedStillPreviewsAFile() throws Exception {
        inClass = new InClass("{}");
        // The replace inserts fileInfoBeans right after createTime, so the vote carries one PDF to
        // preview.
        inClass.console.broadcast(4000025, String.format(VOTE, "").replace("createTime:1,",
                "createTime:1,fileInfoBeans:[{fileName:'notes.pdf',formatType:'pdf',fileUrl:'http://127.0.0.1/notes.pdf'}],"));
        until(() -> inClass.texts().contains("notes.pdf"));

        // Recreating before the tap makes the tap reach the rebuilt screen, not the one the file
        // was first shown on.
        inClass.screen.recreate();
        inClass.tap("notes.pdf");
        // The screen must start WebActivity, checked through the next intent Robolectric recorded
        // for the recreated activity.
        assertEquals(WebActivity.class.getName(), shadowOf(inClass.screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
