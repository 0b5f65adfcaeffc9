/*
 * Shows a floating dialog with two text buttons, using the layout that onRequireLayout supplies to
 * the FloatDialog base. Each button runs its hook and then dismisses the dialog. Subclasses
 * override onConfirm or onCancel to act on the choice.
 */
package edu.jalnevan.student.float_views.float_postil;

import android.content.Context;
import android.widget.TextView;

import edu.jalnevan.student.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;

public class PostilConfirmDialog extends FloatDialog {

    private TextView tvCancel;
    private TextView tvConfirm;

    public PostilConfirmDialog(Context context, IActivityStackManager activityStackManager) {
        super(context,activityStackManager);

        // findView runs before initListener because the listeners are attached to the fields it
        // fills.
        findView();

        initListener();

    }


    @Override
    protected int onRequireLayout() {
        return R.layout.postil_confirm_dialog;
    }

    private void findView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

    }

    private void initListener() {
        tvCancel.setOnClickListener(v -> {
            onCancel();
            dismiss();

        });

        tvConfirm.setOnClickListener(v -> {
            onConfirm();
            dismiss();
        });
    }

    /**
     * This hook is empty by default and runs before dismiss, so an override acts while the dialog
     * is still shown.
     */
    protected void onConfirm() {
    }

    protected void onCancel() {
    }
}
