/*
 * Exercises CommonDialog's show and dismiss against the FragmentManager of a Robolectric
 * FragmentActivity. The first test shows one dialog twice, with measuring on and a fixed width,
 * and expects a single fragment and a real window height. The second test checks that show pushes
 * one back-stack entry and that dismiss pops it and removes the fragment. Every show or dismiss is
 * followed by idling the main looper, because fragment transactions commit asynchronously.
 */
package edu.jalnevan.student.weiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void aMeasuredHeightWithAGivenWidthAndShowingAgainWhileShown() {
        FragmentManager manager = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        CommonDialog dialog = CommonDialog.init().setLayoutId(R.layout.postil_confirm_dialog);
        dialog.setMeasureSize(true);
        dialog.setWidth(300).show(manager);
        ShadowLooper.idleMainLooper();
        // Showing a dialog that is already shown must not add a second fragment; the size-1 check
        // below proves it.
        dialog.show(manager);
        ShadowLooper.idleMainLooper();

        assertEquals(1, manager.getFragments().size());
        assertTrue(dialog.getDialog().isShowing());
        // WindowManager.LayoutParams marks MATCH_PARENT and WRAP_CONTENT with negative values. A
        // positive height therefore means the layout was measured at the width of 300.
        assertTrue(dialog.getDialog().getWindow().getAttributes().height > 0);
    }

    @Test
    public void dismissingPopsTheBackStackEntryThatShowAdded() {
        FragmentManager manager = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        CommonDialog dialog = CommonDialog.init().setLayoutId(R.layout.postil_confirm_dialog);
        dialog.show(manager);
        ShadowLooper.idleMainLooper();
        assertEquals(1, manager.getBackStackEntryCount());

        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // Both the entry count and the fragment list are checked, so a dismiss that popped the
        // stack but left the fragment attached would fail.
        assertEquals(0, manager.getBackStackEntryCount());
        assertTrue(manager.getFragments().isEmpty());
    }
}
