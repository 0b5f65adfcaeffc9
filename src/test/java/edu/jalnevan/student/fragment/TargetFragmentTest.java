package edu.jalnevan.student.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.ClassActivity;
import edu.jalnevan.student.core.WebPages;

/** The learning goal tab follows the console's goal and opens its files in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class TargetFragmentTest {
    @Rule
    public WebPages pages = new WebPages();

    @Test
    public void theConsolesGoalAndItsPushShowWithTheirFiles() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String map = pages.serve("map.png", png.toByteArray());
        ClassActivity activity = pages.joinClass("{learningGoalsBean:{content:'Read chapter 3',files:[]}}");
        activity.findViewById(R.id.ctv_target).performClick();
        View tab = activity.getSupportFragmentManager().findFragmentByTag("targetFragment").requireView();
        TextView goal = tab.findViewById(R.id.tv_fragment_dialog_target_content);
        RecyclerView files = tab.findViewById(R.id.rv_fragment_dialog_target_content);
        WebPages.until(() -> "Read chapter 3".contentEquals(goal.getText()) && goal.isShown());

        pages.console.broadcast(4000020, "{learningGoalsBean:{content:'Draw the map',files:[{fileUrl:'" + map + "'}]}}");
        WebPages.until(() -> "Draw the map".contentEquals(goal.getText()) && files.getChildCount() == 1);
        files.getChildAt(0).findViewById(R.id.iv_item_fragment_dialog_target_main).performClick();
        SubsamplingScaleImageView viewer = ShadowDialog.getLatestDialog().findViewById(R.id.siv_imageView);
        WebPages.until(() -> viewer.getVisibility() == View.VISIBLE);
    }
}
