/*
 * Tests ClassActivity's exercise and evaluation tabs. Each tab's web page is found by fragment tag
 * and view id, and its address is checked against the stored token. The exercise page's picture
 * input goes through the picture chooser dialog to TakePhotoActivity, and the photo's path comes
 * back to the page as its chosen files; handwriting is checked through WebPages. The evaluation
 * tab shares the course layout, but the course buttons in it stay hidden.
 */
package edu.jalnevan.student.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebPages;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

/** The class screen's exercise and evaluation tabs. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {
    private InClass lesson;

    @After
    public void leave() {
        lesson.leave();
    }

    /**
     * Finds the tab's fragment by tag and its web view by id; requireView throws if the tab has no
     * view yet.
     */
    private static BridgeWebView page(ClassActivity activity, String tab, int view) {
        return activity.getSupportFragmentManager().findFragmentByTag(tab).requireView().findViewById(view);
    }

    @Test
    public void exercisePageTakesAPhotoAndHandwriting() throws Exception {
        WebPages.freshFiles();
        lesson = new InClass("{}");
        ClassActivity activity = lesson.activity;
        activity.findViewById(R.id.ctv_exercise).performClick();
        BridgeWebView web = page(activity, "exerciseFragment", R.id.bwv_fragment_exercise);
        String token = SPUtils.getString(SpConstant.token);
        assertEquals("https://student.portal.example/#/harmony?clientId=student&token=" + token + "&returnUrl="
                + URLEncoder.encode("/courseResource?type=exercise&clientId=student&token=" + token
                + "&from=pad&isClass=true", "UTF-8"), web.getUrl());

        // A picture input: the student picks the camera, whose photo goes to the page.
        Uri[][] chosen = {null};
        // The chosen array receives the URIs that the page's file input gets back.
        WebPages.chooseFiles(web, chosen, "image/*");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_select_pic_type_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The photo is saved at the savePath the app put in the intent, and the result carries the
        // same path back under PATH_KEY, which must reach the page as a single file URI.
        String photo = camera.intent.getStringExtra("savePath");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(TakePhotoActivity.PATH_KEY, photo));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(photo))}, chosen[0]);

        WebPages.handwriting(activity, web, ExerciseFragment.REQUEST_CODE_HAND_WRITE);
    }

    @Test
    public void evaluationPageCarriesTokenAndLesson() throws Exception {
        lesson = new InClass("{lessonId:'L9'}");
        ClassActivity activity = lesson.activity;
        activity.findViewById(R.id.ctv_evaluation).performClick();
        // Running the main looper's queue lets the evaluation page load its address before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("https://student.school.example/#/assessment?token=" + SPUtils.getString(SpConstant.token)
                + "&lessonId=L9&source_from=self", page(activity, "evaluationFragment", R.id.webView).getUrl());
        // The course tab's buttons, in the layout the two share, are the course's only.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("evaluationFragment").requireView()
                .findViewById(R.id.crl_fragment_course_refresh).isShown());
    }
}
