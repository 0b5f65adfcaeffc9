/*
 * Shows layout-based dialogs through the CommonDialog builder at the center, bottom or top of the
 * screen, each with a 0.5 background dim. Every variant wraps the caller's ShowListener in a
 * ViewConvertListener, so when the dialog calls convertView the caller receives the view holder
 * and the dialog to bind its views. The overloads differ only in the extra builder settings
 * applied before show.
 */
package edu.jalnevan.student.util;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import edu.jalnevan.student.R;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.view_lib.util.Action;

public class DialogUtil {

    /**
     * Callback that receives the dialog's view holder and the dialog itself when the dialog
     * converts its view.
     */
    public interface ShowListener {
        void onShow(ViewHolder holder, BaseDialog dialog);
    }

    /**
     * Pair of callbacks for a cancel and a commit button, each given the clicked View.
     */
    public interface OnDialogButtonClickListener {
        void onCancel(View view);
        void onCommit(View view);
    }

    /**
     * Plain centered dialog that sets no animation style, outside-cancel or measure flag of its
     * own, so the builder's defaults apply.
     */
    public static void showInCenter(FragmentManager fragmentmanager, int resourcesId, ShowListener showListener) {
        CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        // showListener is captured and called each time the dialog converts its
                        // view, so it must be non-null.
                        showListener.onShow(holder, dialog);
                    }
                })
                .setDimAmount(0.5f)
                .setGravity(Gravity.CENTER)
                .show(fragmentmanager);
    }

    public static void showInCenter(FragmentManager fragmentmanager, int resourcesId, ShowListener showListener,
                                    Action<BaseDialog> otherOption) {
        BaseDialog commonDialog = CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setDimAmount(0.5f)
                .setGravity(Gravity.CENTER);
        // otherOption runs before show, so any settings it applies to the built dialog are in
        // place when the dialog is displayed; it must not be null.
        otherOption.onAction(commonDialog);
        commonDialog.show(fragmentmanager);
    }

    /**
     * Java picks this overload for a boolean third argument and the animStyle one for an int, so
     * true or false here sets outCancel, not an animation.
     */
    public static void showInCenter(FragmentManager fragmentmanager, int resourcesId, boolean outCancel, ShowListener showListener) {
        CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setDimAmount(0.5f)
                .setOutCancel(outCancel)
                .setGravity(Gravity.CENTER)
                .show(fragmentmanager);
    }

    /**
     * Adds measureSize on top of the outCancel variant, passed straight to setMeasureSize.
     */
    public static void showInCenter(FragmentManager fragmentmanager, int resourcesId, boolean outCancel, boolean measureSize, ShowListener showListener) {
        CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setMeasureSize(measureSize)
                .setDimAmount(0.5f)
                .setOutCancel(outCancel)
                .setGravity(Gravity.CENTER)
                .show(fragmentmanager);
    }

    /**
     * animStyle is a style resource id handed to setAnimStyle.
     */
    public static void showInCenter(FragmentManager fragmentmanager, int resourcesId, int animStyle, ShowListener showListener) {
        CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setAnimStyle(animStyle)
                .setDimAmount(0.5f)
                .setGravity(Gravity.CENTER)
                .show(fragmentmanager);
    }

    /**
     * Bottom-anchored dialog using the BottomAnimation style.
     */
    public static void showInBottom(FragmentManager fragmentmanager, int resourcesId, ShowListener showListener) {
        CommonDialog.init()
                .setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setAnimStyle(R.style.BottomAnimation)
                .setDimAmount(0.5f)
                .setGravity(Gravity.BOTTOM)
                .show(fragmentmanager);
    }

    /**
     * Top-anchored dialog using the TopAnimation style.
     */
    public static void showInTop(FragmentManager fragmentmanager, int resourcesId, ShowListener showListener) {
        CommonDialog.init().setLayoutId(resourcesId)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        showListener.onShow(holder, dialog);
                    }
                })
                .setAnimStyle(R.style.TopAnimation)
                .setDimAmount(0.5f)
                .setGravity(Gravity.TOP)
                .show(fragmentmanager);
    }

}
