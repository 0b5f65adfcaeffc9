/*
 * Checks how the controller sets the undo and clear buttons' status. Undo follows the history flag
 * given to OnUndoChange. Clear stays enabled without history while the board has a background
 * image.
 */
package edu.jalnevan.view_lib.white_board;

import static org.junit.Assert.assertEquals;

import static edu.jalnevan.view_lib.white_board.BaseStyleChanger.BtnStatus.DISABLE;
import static edu.jalnevan.view_lib.white_board.BaseStyleChanger.BtnStatus.NORMAL;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.smart.edu.whiteboard.WhiteBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWhiteBoardControllerTest {

    @Test
    public void undoAndClearFollowHistoryAndTheBoardBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteBoard wb = new WhiteBoard(activity);
        View undo = new View(activity);
        View clear = new View(activity);
        // The anonymous subclass hands plain views to the controller as its undo and clear
        // buttons; the test relies on init() calling initVal() to pick them up.
        BaseWhiteBoardController controller = new BaseWhiteBoardController(wb) {
            @Override
            protected void initVal() {
                btnWhiteBoardUndo = undo;
                btnWhiteBoardClear = clear;
            }
        };
        controller.init();
        BaseStyleChanger styles = controller.getStyleChanger();
        // With no history yet, undo starts disabled.
        assertEquals(DISABLE, styles.getStatus(undo));

        controller.OnUndoChange(true);
        assertEquals(NORMAL, styles.getStatus(undo));

        wb.setBackgroundImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        controller.OnUndoChange(false);
        assertEquals(NORMAL, styles.getStatus(clear));

        // The cast picks the String overload; with neither history nor background there is nothing
        // to clear, so clear goes back to disabled.
        wb.setBackgroundImage((String) null);
        controller.OnUndoChange(false);
        assertEquals(DISABLE, styles.getStatus(clear));
    }
}
