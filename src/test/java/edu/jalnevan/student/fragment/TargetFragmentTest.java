/*
 * Checks the learning-goal tab. The goal from the lesson is shown, a 4000020 broadcast replaces
 * both its text and its file list, and tapping a listed file opens a dialog whose
 * SubsamplingScaleImageView becomes visible. The file in the broadcast is a real PNG uploaded
 * through the app's fileUploadMan, so its URL is one the app itself produced.
 */
package edu.jalnevan.student.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;

/** The learning goal tab follows the console's goal and opens its files in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class TargetFragmentTest {
    private InClass lesson;

    @After
    public void leave() {
        lesson.leave();
    }

    @Test
    public void theConsolesGoalAndItsPushShowWithTheirFiles() throws Exception {
        lesson = new InClass("{learningGoalsBean:{content:'Read chapter 3',files:[]}}");
        ClassActivity activity = lesson.activity;
        // The teacher's picture for the goal, in storage.
        File picture = File.createTempFile("map", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 60 by 40 ARGB bitmap, compressed as PNG at quality 100, gives a valid image
            // file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Uploading under goal/ returns the URL that the broadcast below puts in files.
        String map = App.getInstance().fileUploadMan.uploadFile(picture, "goal/").getFileUrl();
        activity.findViewById(R.id.ctv_target).performClick();
        View tab = activity.getSupportFragmentManager().findFragmentByTag("targetFragment").requireView();
        TextView goal = tab.findViewById(R.id.tv_fragment_dialog_target_content);
        RecyclerView files = tab.findViewById(R.id.rv_fragment_dialog_target_content);
        // contentEquals compares characters whatever CharSequence type getText returns.
        InClass.until(() -> "Read chapter 3".contentEquals(goal.getText()) && goal.isShown());

        lesson.console.broadcast(4000020, "{learningGoalsBean:{content:'Draw the map',files:[{fileUrl:'" + map + "'}]}}");
        // The wait needs both the new text and exactly one file row.
        InClass.until(() -> "Draw the map".contentEquals(goal.getText()) && files.getChildCount() == 1);
        files.getChildAt(0).findViewById(R.id.iv_item_fragment_dialog_target_main).performClick();
        SubsamplingScaleImageView viewer = ShadowDialog.getLatestDialog().findViewById(R.id.siv_imageView);
        InClass.until(() -> viewer.getVisibility() == View.VISIBLE);
    }
}
