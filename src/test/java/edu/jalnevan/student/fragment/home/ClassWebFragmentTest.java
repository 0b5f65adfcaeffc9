/*
 * Opens the web tab of a lesson started with showWeb true and checks the page in its
 * BridgeWebView. The URL carries the stored token, isInLesson answers "true", studentStartSetting
 * starts StudentSettingActivity with DATA1 true, and a handwriting exchange runs.
 * HomePagesTest.opened does the started-screen check, taking the intent from the activity's queue.
 */
package edu.jalnevan.student.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.activity.StudentSettingActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebPages;

/**
 * The class screen's web tab opens the student's home page, which knows the student is in class
 * and gets a drawing from the writing pad.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassWebFragmentTest {
    private InClass lesson;

    @After
    public void leave() {
        lesson.leave();
    }

    @Test
    public void webTabOpensTheHomePageInClass() throws Exception {
        lesson = new InClass("{showWeb:true}");
        ClassActivity activity = lesson.activity;
        activity.findViewById(R.id.ll_web).performClick();
        BridgeWebView web = activity.getSupportFragmentManager().findFragmentByTag("classWebFragment")
                .requireView().findViewById(R.id.webView);
        // Runs posted main-thread work so the page has been loaded before getUrl is read.
        ShadowLooper.idleMainLooper();
        // returnUrl is URL-encoded: %2F is a slash.
        assertEquals("https://student.school-app.example/#/harmony?token=" + SPUtils.getString(SpConstant.token)
                + "&returnUrl=%2Findex", web.getUrl());
        assertEquals("true", WebPages.call(web, "isInLesson", ""));
        // Inside a lesson DATA1 is true; from WorkActivity the same handler gives false.
        assertTrue(HomePagesTest.opened(activity, web, "studentStartSetting", "", StudentSettingActivity.class)
                .getBooleanExtra("DATA1", false));
        WebPages.handwriting(activity, web, 97);
    }
}
