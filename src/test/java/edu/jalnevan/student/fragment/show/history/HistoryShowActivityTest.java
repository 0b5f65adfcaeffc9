/*
 * Tests the history show screen against SchoolCloud, a local HTTP server built from a JSON
 * description. The server is started on a free port with start(0), and RetrofitHolder is pointed
 * at it through a system property. Every test clears that property and stops the server in
 * finally, so later tests see neither. The first test opens a past board the way a web page does,
 * then checks the team view, the student view and the full-screen preview. The second taps the
 * student tab while the activity has only been created.
 */
package edu.jalnevan.student.fragment.show.history;

import static edu.jalnevan.student.InClass.until;
import static edu.jalnevan.student.fragment.ShowFragmentNewTest.shown;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import school.cloud.SchoolCloud;

@RunWith(RobolectricTestRunner.class)
public class HistoryShowActivityTest {
    @Test
    public void aPastBoardByTeamAndByStudentFromTheCloud() throws Exception {
        // Lesson L9 has Ann and Bob, both in team 7, Red. Board b1 holds one work, by Bob, with
        // goodNum 3 and isMaster 1.
        String cloud = "{historyShow:{L9:{students:[{studentId:1,studentName:'Ann',teamId:7},{studentId:2,studentName:'Bob',teamId:7}],"
                + "teams:[{teamId:7,teamName:'Red',studentList:[{studentId:1,studentName:'Ann'},{studentId:2,studentName:'Bob'}]}],"
                + "media:{b1:[{studentId:2,studentName:'Bob',ossUrl:'http://127.0.0.1:1/w.png',goodNum:3,isMaster:1}]}}}}";
        SchoolCloud school = new SchoolCloud(JsonParser.parseString(cloud).getAsJsonObject(), "http://127.0.0.1:1"); // no uploads here
        school.start(0);
        // The app's requests now go to the port the server actually got.
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + school.port() + "/");
        try {
            // Signs in before the screen is built, so the board requests it makes are sent as a
            // signed-in student.
            HttpApiTest.signIn();
            // as the web page's historyShowBoardDetail opens it
            HistoryShowActivity history = Robolectric.buildActivity(HistoryShowActivity.class, new Intent(App.getInstance(),
                    HistoryShowActivity.class).putExtras(HistoryShowActivity.initParam("L9", "b1", "Card 3"))).setup().get();
            View root = history.getWindow().getDecorView();
            // The third argument of initParam becomes the text of the close button.
            assertEquals("Card 3", ((TextView) history.findViewById(R.id.tv_activity_history_static_show_close)).getText().toString());
            // The team label shows 1组 rather than the teamId 7, and the label holds two spaces
            // before the name.
            until(() -> shown(root, 0, "1组  Bob").size() == 1); // by team: Bob's work leads team 1
            // The like count shown is the work's goodNum, 3.
            assertEquals("3", ((TextView) shown(root, R.id.tv_item_fragment_static_show_group_like, null).get(0)).getText().toString());

            history.findViewById(R.id.tv_activity_history_static_show_list).performClick();
            // In the student view Bob, who has a work, gets a work tile, and Ann, who has none,
            // gets a portrait tile; both must appear before checking.
            until(() -> shown(root, R.id.tv_item_fragment_static_show_list, null).size() == 1 // by student
                    && shown(root, R.id.tv_item_fragment_static_show_list_portrait, null).size() == 1);
            assertEquals("1组  Bob", ((TextView) shown(root, R.id.tv_item_fragment_static_show_list, null).get(0)).getText().toString());
            assertEquals("1组  Ann", ((TextView) shown(root, R.id.tv_item_fragment_static_show_list_portrait, null).get(0)).getText().toString());
            // The click is taken by the tile's container, so the loop climbs from the name text up
            // to the view with that id.
            View tile = shown(root, R.id.tv_item_fragment_static_show_list, null).get(0);
            while (tile.getId() != R.id.rl_item_fragment_static_show_list) tile = (View) tile.getParent();
            tile.performClick();
            until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ziv_pop_static_show_preview) != null); // Bob's work full screen
        } finally {
            System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
            school.stop();
        }
    }

    @Test
    public void theStudentTabTappedBeforeTheBoardHasLoaded() throws Exception {
        // This cloud has no media for the lesson, so the only student, Ann, can show only as a
        // portrait.
        String cloud = "{historyShow:{L9:{students:[{studentId:1,studentName:'Ann',teamId:7}],"
                + "teams:[{teamId:7,teamName:'Red',studentList:[{studentId:1,studentName:'Ann'}]}]}}}";
        SchoolCloud school = new SchoolCloud(JsonParser.parseString(cloud).getAsJsonObject(), "http://127.0.0.1:1");
        school.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + school.port() + "/");
        try {
            HttpApiTest.signIn();
            // Only create runs here, so the screen exists but has not started loading its lists.
            ActivityController<HistoryShowActivity> screen = Robolectric.buildActivity(HistoryShowActivity.class, new Intent(App.getInstance(),
                    HistoryShowActivity.class).putExtras(HistoryShowActivity.initParam("L9", "b1", "Card 3"))).create();
            screen.get().findViewById(R.id.tv_activity_history_static_show_list).performClick(); // the lists are still loading
            // The rest of the lifecycle runs after the tap, and the early tap must still leave the
            // student view showing Ann's portrait.
            View root = screen.start().resume().visible().get().getWindow().getDecorView();
            until(() -> shown(root, R.id.tv_item_fragment_static_show_list_portrait, null).size() == 1);
        } finally {
            System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
            school.stop();
        }
    }
}
