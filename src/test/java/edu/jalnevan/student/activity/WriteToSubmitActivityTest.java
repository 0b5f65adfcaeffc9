package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import cn.renrador.pen.service.RobotRemotePenService;
import edu.jalnevan.pt_pen_lib.Pens;
import edu.jalnevan.pt_pen_lib.PtPenInputFragment;
import edu.jalnevan.student.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteToSubmitActivityTest {
    private RobotRemotePenService.PenBinder pen;

    @After
    public void tearDown() {
        Pens.deInit();
    }

    private void stroke() {
        for (int x = 2000; x <= 16000; x += 1000) pen.feedPoint(x, 7400, 40, true);
        pen.feedPoint(16000, 7400, 0, false);
        Pens.idle();
    }

    @Test
    public void padBrushUndoClearAndConfirmReturnsTheImage() throws Exception {
        Pens.init();
        Pens.inRange("AA:BB:CC:DD:EE:01", "T8Pro_01");
        pen = Pens.connectRobot("AA:BB:CC:DD:EE:01");
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new WriteToSubmitActivity.Builder(asker).setCode(97).saveToPath(dir.getPath()).start();
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(97, asked.requestCode);
        WriteToSubmitActivity pad = Robolectric.buildActivity(WriteToSubmitActivity.class, asked.intent).setup().get();
        Pens.idle();
        WhiteBoard board = ((PtPenInputFragment) pad.getSupportFragmentManager()
                .findFragmentById(R.id.fcv_panel_container)).getDrawView();

        // Brush: first row red, third column the widest.
        pad.findViewById(R.id.ll_brush).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        assertEquals(0xFFE51C23, board.getPaintColor());
        stroke();
        assertEquals(0xFF0357E2, ((TextView) pad.findViewById(R.id.tv_confirm)).getCurrentTextColor());
        pad.findViewById(R.id.ll_undo).performClick();
        assertFalse(board.havingContents());
        stroke();
        pad.findViewById(R.id.ll_clear).performClick();
        assertFalse(board.havingContents());
        stroke();

        pad.findViewById(R.id.tv_confirm).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(999, shadowOf(pad).getResultCode());
        File saved = new File(shadowOf(pad).getResultIntent().getStringExtra("saveTo"));
        assertEquals(dir, saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        int red = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Color.red(image.getPixel(x, y)) - Color.green(image.getPixel(x, y)) > 30) red++;
            }
        }
        assertTrue(red > 100);
    }
}
