/*
 * Calls the JavaScript bridge handlers of WorkActivity's web page through WebPages.call. The page
 * gets the stored token, the navigation handlers start the expected screens with their extras,
 * checkUpdate shows a toast, and handwriting runs. The WebPages rule opens the activity for each
 * test. opened is the shared check that a handler started a given screen, and ClassWebFragmentTest
 * uses it too.
 */
package edu.jalnevan.student.fragment.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassDataDetailActivity;
import edu.jalnevan.student.activity.LocalFileListActivity;
import edu.jalnevan.student.activity.StudentSettingActivity;
import edu.jalnevan.student.activity.WebActivity;
import edu.jalnevan.student.activity.WorkActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebPages;
import edu.jalnevan.student.fragment.show.history.HistoryShowActivity;

/** The student's home page (WorkActivity) opens the app's screens for the page and takes handwriting. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    @Rule
    public WebPages pages = new WebPages();

    @Test
    public void homePageOpensTheAppsScreensAndTakesHandwriting() throws Exception {
        WorkActivity work = pages.open(WorkActivity.class, new Intent());
        // Waits for the webView to exist before any bridge call reads it.
        InClass.until(() -> work.findViewById(R.id.webView) != null);
        BridgeWebView web = work.findViewById(R.id.webView);
        String token = SPUtils.getString(SpConstant.token);
        assertEquals("https://student.school-app.example/#/harmony?token=" + token + "&returnUrl=%2Findex", web.getUrl());
        assertEquals(token, WebPages.call(web, "getToken", ""));

        // Outside a lesson DATA1 must be false; the default of true makes a missing extra fail as
        // well.
        assertFalse(opened(work, web, "studentStartSetting", "", StudentSettingActivity.class).getBooleanExtra("DATA1", true));
        opened(work, web, "studentStartFileList", "", LocalFileListActivity.class);
        opened(work, web, "jumpToLessonDetail", "", ClassDataDetailActivity.class);
        // startNewWeb's url must come through unchanged as the url extra.
        assertEquals("https://res.example/a.pdf", opened(work, web, "startNewWeb",
                "{url:'https://res.example/a.pdf',title:'A'}", WebActivity.class).getStringExtra("url"));
        // Of the data's fields, only showId is checked on the started intent.
        assertEquals("show-3", opened(work, web, "historyShowBoardDetail",
                "{lessonId:'L1',showId:'show-3',cardName:'Card'}", HistoryShowActivity.class).getStringExtra("showId"));
        WebPages.call(web, "checkUpdate", "");
        // checkUpdate's result is seen only as a toast, which the wait finds by its text.
        InClass.until(() -> ShadowToast.showedToast("已经是最新版本"));
        WebPages.handwriting(work, web, 97);
    }

    @Test
    public void fileInputTakingOneExtensionOffersItsType() throws Exception {
        WorkActivity work = pages.open(WorkActivity.class, new Intent());
        InClass.until(() -> work.findViewById(R.id.webView) != null);
        // A single .pdf accept type must give a chooser intent listing exactly one MIME type.
        WebPages.chooseFiles(work.findViewById(R.id.webView), new Uri[][]{null}, ".pdf");
        assertArrayEquals(new String[]{"application/pdf"}, shadowOf(work).getNextStartedActivityForResult()
                .intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    /**
     * Calls the handler, then takes the next activity started by host. Robolectric removes it from
     * the queue, so consecutive calls each see their own. If nothing was started, started is null
     * and getComponent throws, failing the test. The screen is matched by class name, and the
     * intent is returned for further checks.
     */
    static Intent opened(Activity host, BridgeWebView web, String handler, String data, Class<?> screen) throws Exception {
        WebPages.call(web, handler, data);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
