/*
 * Tests DropDownEditText and DropDownTextView, each opening a DefaultDropDownMenu popup with two
 * items. attach wires the menu, the items and a listener that writes its events into one string,
 * then lays the view out at 300 by 48. pickSecondRow checks the popup is showing, clicks the
 * second row and checks that the popup closed. The edit text opens on a touch at its right edge
 * and the text view on a plain click. Both tests check the view's text and the item picked.
 */
package edu.jalnevan.view_lib.custom_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.custom_view.drop_down_edit_text.DefaultDropDownMenu;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleOnEventListener;

@RunWith(RobolectricTestRunner.class)
public class DropDownPickerTest {
    /**
     * Made visible so the views sit in a window the popup can anchor to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final List<IMenuItem> items = Arrays.asList(new SimpleMenuItem("alice"), new SimpleMenuItem("bob"));
    /**
     * Records the listener calls in order, so the test can compare the exact sequence.
     */
    private final StringBuilder events = new StringBuilder();

    private DefaultDropDownMenu attach(View view, boolean editText) {
        DefaultDropDownMenu menu = new DefaultDropDownMenu(activity);
        SimpleOnEventListener listener = new SimpleOnEventListener() {
            @Override
            public void onShow() {
                events.append("show,");
            }

            @Override
            public void onSelected(IMenuItem item, int index) {
                events.append("pick ").append(index).append(',');
            }

            @Override
            public void onDismiss() {
                events.append("dismiss");
            }
        };
        // The two view types get the same setup, chosen by the flag and a cast.
        if (editText) {
            ((DropDownEditText) view).setDropDownMenu(menu);
            ((DropDownEditText) view).setData(items);
            ((DropDownEditText) view).setOnEventListener(listener);
        } else {
            ((DropDownTextView) view).setDropDownMenu(menu);
            ((DropDownTextView) view).setData(items);
            ((DropDownTextView) view).setOnEventListener(listener);
        }
        // At 300 by 48 px, the touch at x 290, y 24 lands in the last 10 px at mid height, which
        // is the icon the test name refers to.
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 48));
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private void pickSecondRow(DefaultDropDownMenu menu) {
        assertTrue(menu.getWindow().isShowing());
        // Idled again so the RecyclerView lays out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = menu.getContentView().findViewById(R.id.srv_list);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.getWindow().isShowing());
    }

    @Test
    public void editTextOpensOnItsIconAndTakesThePickedItem() {
        DropDownEditText et = new DropDownEditText(activity);
        DefaultDropDownMenu menu = attach(et, true);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the right edge, with no click
        // call.
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 290, 24, 0));
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 290, 24, 0));
        pickSecondRow(menu);
        assertEquals("bob", et.getText().toString());
        // The current value is the very item object from the list, not a copy.
        assertSame(items.get(1), et.getCurrentValue());
        // Show comes first, then the pick with index 1, then dismiss, with nothing in between.
        assertEquals("show,pick 1,dismiss", events.toString());
    }

    @Test
    public void textViewOpensOnClickAndTakesThePickedItem() {
        DropDownTextView tv = new DropDownTextView(activity);
        DefaultDropDownMenu menu = attach(tv, false);
        tv.performClick();
        pickSecondRow(menu);
        assertEquals("bob", tv.getText().toString());
        // For the text view, the picked item is also marked active.
        assertTrue(items.get(1).isActive());
    }
}
