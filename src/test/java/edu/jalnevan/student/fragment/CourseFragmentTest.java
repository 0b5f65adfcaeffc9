/*
 * Tests the course tab's BridgeWebView. Its start address is built from the stored token and from
 * the console's course and lesson. Console broadcasts change the course or scroll the page, and
 * the orientation switch asks the page for its position and reloads with it. WebPages marks the
 * page loaded, reads the last JavaScript call and answers it.
 */
package edu.jalnevan.student.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebPages;

/** The course tab: its page follows the console's course, and the page's handwriting comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
    private InClass lesson;

    @After
    public void leave() {
        lesson.leave();
    }

    @Test
    public void theConsolesCourseBuildsTheAddressAndItsBroadcastsMoveThePage() throws Exception {
        lesson = new InClass("{courseId:12,lessonId:'L9'}");
        ClassActivity activity = lesson.activity;
        BridgeWebView web = activity.findViewById(R.id.webView);
        InClass.until(() -> web.getUrl() != null);
        // The return path is URL-encoded as a whole, so its own = and & signs appear as %3D and
        // %26 inside the address.
        String course = "https://student.app.example/#/harmony?clientId=student&token=" + SPUtils.getString(SpConstant.token)
                + "&returnUrl=" + URLEncoder.encode("/coursePreview?courseId=12&courseSource=1&type=demonstration"
                + "&classId=18&classType=1&lessonId=L9&from=pad", "UTF-8");
        assertEquals(course, web.getUrl());
        activity.findViewById(R.id.crl_fragment_course_refresh).performClick();
        // The refresh button reloads the page once rather than loading a new address.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        lesson.console.broadcast(4000002, "{courseId:13}");
        // Only the encoded courseId changes, from 12 to 13; the rest of the address stays as
        // built.
        InClass.until(() -> web.getUrl().equals(course.replace("courseId%3D12", "courseId%3D13")));
        // The page is marked loaded before the scroll broadcast, whose scrollPage call must carry
        // the location card-4 as its second argument.
        WebPages.loaded(web);
        lesson.console.broadcast(4000017, "{locationStr:'card-4'}");
        InClass.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("scrollPage"));
        assertEquals("card-4", WebPages.lastCall(web).getString(1));

        // Turning the screen reloads the page where it was: the app asks the page for its place.
        activity.findViewById(R.id.crl_fragment_course_switch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The call's first element names the handler and its third is the callback id that the
        // answer is sent back to.
        JSONArray ask = WebPages.lastCall(web);
        assertEquals("getPagePositionInfo", ask.getString(0));
        WebPages.respond(web, ask.getString(2), "{posScroll:'down',posCardId:'c2',posOffset:'40'}");
        // The answered scroll direction, card id and offset are added after lessonId in the
        // reloaded return path, before from=pad.
        assertTrue(web.getUrl().contains(URLEncoder.encode("lessonId=L9&posScroll=down&posCardId=c2&posOffset=40&from=pad", "UTF-8")));
    }

    @Test
    public void theSameCourseComesBackAfterTheConsoleHadNone() throws Exception {
        lesson = new InClass("{courseId:12}");
        BridgeWebView web = lesson.activity.findViewById(R.id.webView);
        InClass.until(() -> web.getUrl() != null && web.isShown());
        // courseId -1 hides the page, and sending the earlier course 12 again must show it once
        // more.
        lesson.console.broadcast(4000002, "{courseId:-1}");
        InClass.until(() -> !web.isShown());
        lesson.console.broadcast(4000002, "{courseId:12}");
        InClass.until(web::isShown);
    }

    @Test
    public void handwritingGoesBackToThePage() throws Exception {
        lesson = new InClass("{courseId:12}");
        ClassActivity activity = lesson.activity;
        // The handwriting round trip is run by WebPages with this fragment's request code.
        WebPages.handwriting(activity, activity.findViewById(R.id.webView), CourseFragment.REQUEST_CODE_HAND_WRITE);
    }
}
