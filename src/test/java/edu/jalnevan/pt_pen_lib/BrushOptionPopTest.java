/*
 * Robolectric test of BrushOptionPop. It clicks two cells of the content view and checks that each
 * click reports the colour and width indexes, and the matching colour and width values, through
 * both overridable callbacks. It also checks that the selection state follows the click.
 */
package edu.jalnevan.pt_pen_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushOptionPopTest {

    @Test
    public void rowPicksTheColourAndColumnTheWidth() {
        int[] picked = new int[4];
        BrushOptionPop pop = new BrushOptionPop(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onItemSelectedIndex(int colorIndex, int widthIndex) {
                picked[0] = colorIndex;
                picked[1] = widthIndex;
            }

            @Override
            protected void onItemSelected(int color, int width) {
                picked[2] = color;
                picked[3] = width;
            }
        };
        // Before any click, the current colour is 0xFF212121 and the current width is 3.
        assertEquals(0xFF212121, pop.getCurrentColor());
        assertEquals(3, pop.getCurrentWidth());

        ViewGroup root = (ViewGroup) pop.getContentView();
        root.getChildAt(1).performClick();
        // Child 1 gives colour index 0 and width index 1, which means colour 0xFFE51C23 at width
        // 5.
        assertArrayEquals(new int[]{0, 1, 0xFFE51C23, 5}, picked);
        assertTrue(root.getChildAt(1).isSelected());
        assertFalse(root.getChildAt(6).isSelected());

        root.getChildAt(5).performClick();
        // Child 5 gives colour index 1 and width index 2, which means colour 0xFFF4A522 at width
        // 7.
        assertArrayEquals(new int[]{1, 2, 0xFFF4A522, 7}, picked);
        // The width index picked by the click is kept as the current one.
        assertEquals(2, pop.getCurrentWidthIndex());
    }
}
