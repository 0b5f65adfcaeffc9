/*
 * Opens the two class data web pages through the WebPages rule and checks that each loads an
 * address built from the stored token, followed by its own route. On the detail page a file input
 * asking for two MIME types goes through WebPages.chooseFiles. The test reads the GET_CONTENT
 * request, answers it with one content URI and expects that URI in the array the callback fills.
 * The records page must stay open when a volume key is pressed.
 */
package edu.jalnevan.student.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.core.WebPages;

/** The class data pages: their addresses carry the token, and their file inputs open the picker. */
@RunWith(RobolectricTestRunner.class)
public class ClassDataActivityTest {
    @Rule
    public WebPages pages = new WebPages();

    @Test
    public void classDataPagesCarryTheTokenAndPickFiles() throws Exception {
        // The prefix uses whatever token SPUtils holds, so the check follows the stored value; the
        // detail page adds /courseList to it and the records page adds /myClassRecord.
        String address = "https://student.school.example/#/harmony?clientId=student&token="
                + SPUtils.getString(SpConstant.token) + "&returnUrl=";
        ClassDataDetailActivity detail = pages.open(ClassDataDetailActivity.class, new Intent());
        BridgeWebView web = detail.findViewById(R.id.bwv_activity_class_data_detail);
        assertEquals(address + "/courseList", web.getUrl());

        // A one-element array serves as a holder the chooser callback can write into; it is read
        // only after the result has been delivered.
        Uri[][] chosen = {null};
        WebPages.chooseFiles(web, chosen, "application/pdf", "image/*");
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertArrayEquals(new String[]{"application/pdf", "image/*"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri picked = Uri.parse("content://media/external/file/7");
        // The result is delivered with the picker's own intent, so the activity matches it to the
        // request it made.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        ClassDataActivity records = pages.open(ClassDataActivity.class, new Intent());
        assertEquals(address + "/myClassRecord",
                ((BridgeWebView) records.findViewById(R.id.bwv_activity_student_class_data)).getUrl());
        // A volume key leaves the page open.
        records.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(records.isFinishing());
    }
}
