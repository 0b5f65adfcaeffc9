/*
 * Shows the lock-screen layout as a centred floating dialog, with setOutClose(false) set on the
 * base dialog.
 */
package edu.jalnevan.student.float_views.dialogs;

import android.content.Context;
import android.view.Gravity;

import edu.jalnevan.student.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;

public class FloatLockScreenDialog extends FloatDialog {

    public FloatLockScreenDialog(Context context, IActivityStackManager activityManager) {
        super(context, activityManager);

        setGravity(Gravity.CENTER);
        setOutClose(false);
    }

    @Override
    protected int onRequireLayout() {
        return R.layout.float_lock_screen_dialog;
    }
}
