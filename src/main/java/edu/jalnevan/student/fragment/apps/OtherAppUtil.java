/*
 * Builds two cached list entries, clear cache and refresh app list, whose component names pair the
 * context package with fixed class-name constants. It also runs the clear-cache flow. First it
 * dismisses a progress dialog left in the caller's dialogs list. Then it shows a confirmation
 * dialog; on confirm it shows a non-cancelable progress dialog and runs FileManager.clearAppCache
 * on a new thread. It switches to a finished panel after 200 ms and closes after 300 ms more, then
 * calls clearOk. The caller-owned dialogs list is how a later call finds a leftover progress
 * dialog.
 */
package edu.jalnevan.student.fragment.apps;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import edu.jalnevan.student.R;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.util.Callback;
import edu.jalnevan.view_lib.util.ComponentInfo;

import java.util.List;

public class OtherAppUtil {
    /**
     * Built on first request and kept in a static field, together with the drawable loaded from
     * that first call's context.
     */
    private static ComponentInfo refreshAppListComponentInfo;
    public static final String REFRESH_APP_LIST_CLASS_NAME = "edu.jalnevan.student.apps.refresh_app_list";

    private static ComponentInfo clearCacheComponentInfo;
    public static final String CLEAR_CACHE_CLASS_NAME = "edu.jalnevan.student.apps.clear_cache";

    /**
     * synchronized so concurrent first calls create only one instance. Once the entry is cached,
     * the context argument is ignored.
     */
    public static synchronized ComponentInfo getClearCacheComponentInfo(Context context) {
        if (clearCacheComponentInfo != null) {
            return clearCacheComponentInfo;
        }

        clearCacheComponentInfo = new ComponentInfo();
        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.img_clear_cache, null);
        clearCacheComponentInfo.setIcon(icon);
        clearCacheComponentInfo.setLabel("清除缓存");
        // The ComponentName combines the context's package name with the constant class name.
        ComponentName componentName = new ComponentName(context, CLEAR_CACHE_CLASS_NAME);
        clearCacheComponentInfo.setComponentName(componentName);

        return clearCacheComponentInfo;
    }

    /**
     * Cached the same way as the clear-cache entry, with its own icon, label and class-name
     * constant.
     */
    public static synchronized ComponentInfo getRefreshAppListComponentInfo(Context context) {
        if (refreshAppListComponentInfo != null) {
            return refreshAppListComponentInfo;
        }

        refreshAppListComponentInfo = new ComponentInfo();
        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.img_refresh_app_list, null);
        refreshAppListComponentInfo.setIcon(icon);
        refreshAppListComponentInfo.setLabel("刷新应用列表");
        ComponentName componentName = new ComponentName(context, REFRESH_APP_LIST_CLASS_NAME);
        refreshAppListComponentInfo.setComponentName(componentName);

        return refreshAppListComponentInfo;
    }

    /**
     * Activity entry point: the confirmation dialog is shown through the activity's support
     * fragment manager.
     */
    public static void clickClearCacheComponentInfo(
            List<Dialog> dialogs,
            FragmentActivity activity,
            Callback clearOk) {
        clickClearCacheComponentInfo(dialogs, activity.getSupportFragmentManager(), activity, clearOk);
    }

    /**
     * Fragment entry point: uses the child fragment manager. fragment.getContext() is null while
     * the fragment is not attached.
     */
    public static void clickClearCacheComponentInfo(
            List<Dialog> dialogs,
            Fragment fragment,
            Callback clearOk) {
        clickClearCacheComponentInfo(dialogs, fragment.getChildFragmentManager(), fragment.getContext(), clearOk);
    }

    private static void clickClearCacheComponentInfo(
            List<Dialog> dialogs,
            FragmentManager manager,
            Context context,
            Callback clearOk) {
        // Removes at most one leftover progress dialog, found by the tag set on its root view
        // below. The break right after dialogs.remove also stops the for-each from continuing over
        // the list it just changed.
        for (Dialog dialog : dialogs) {
            Window window = dialog.getWindow();
            if (window == null) {
                continue;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                continue;
            }
            // findViewWithTag matches by equals against the tag set on the inflated progress
            // layout.
            if (decorView.findViewWithTag("clear_cache_dialog_progress") != null) {
                dialog.dismiss();
                dialogs.remove(dialog);
                break;
            }
        }
        DialogUtil.showInCenter(manager, R.layout.common_popu_new, true, true,
                (mHolder, dialog1) -> {
                    TextView tvCommonPopuContent = mHolder.getView(R.id.tv_common_popu_content);
                    ColorTextView tvCancel = mHolder.getView(R.id.tv_cancel);
                    ColorTextView tvConfirm = mHolder.getView(R.id.tv_confirm);

                    tvCommonPopuContent.setText("清除缓存可能需要一定时间，请耐心等候~！");
                    tvCancel.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            dialog1.dismissAllowingStateLoss();
                        }
                    });

                    tvConfirm.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // The confirmation closes first. The progress dialog is then added to
                            // dialogs so that a later call can find and close it.
                            dialog1.dismissAllowingStateLoss();

                            Dialog cleanDialog = new Dialog(context, R.style.dialog);
                            dialogs.add(cleanDialog);
                            // This throwaway parent only lets the inflated layout resolve its
                            // match_parent layout params; it is never attached.
                            FrameLayout paramsContainer = new FrameLayout(context);
                            paramsContainer.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(context)
                                    .inflate(R.layout.dialog_progress, paramsContainer, false);
                            // This tag is what the loop at the top searches for.
                            layout_mainLayout.setTag("clear_cache_dialog_progress");
                            cleanDialog.setContentView(layout_mainLayout);
                            // Neither back nor an outside touch can close the dialog while
                            // clearing runs.
                            cleanDialog.setCancelable(false);
                            cleanDialog.setCanceledOnTouchOutside(false);
                            // 在Dialog显示之前拿到 TextView 控件
                            TextView tv = cleanDialog.findViewById(R.id.tv_message);
                            // The progress panel starts visible and the finish panel hidden; the
                            // two are swapped once clearing ends.
                            cleanDialog.findViewById(R.id.ll_dialog_progress).setVisibility(View.VISIBLE);
                            cleanDialog.findViewById(R.id.ll_dialog_progress_finish).setVisibility(View.GONE);
                            tv.setText("正在清除缓存");
                            cleanDialog.show();

                            FileManager fileManager = FileManager.getInstance();
                            // clearAppCache blocks this worker thread. tv.postDelayed brings the
                            // follow-up steps back to the UI thread through the view's handler.
                            new Thread(() -> {
                                fileManager.clearAppCache();
                                // 200 ms after clearing ends the finish panel shows. 300 ms later
                                // the dialog is dismissed, removed from dialogs and clearOk runs,
                                // about 500 ms after clearing returns.
                                tv.postDelayed(() -> {
                                    cleanDialog.findViewById(R.id.ll_dialog_progress).setVisibility(View.GONE);
                                    cleanDialog.findViewById(R.id.ll_dialog_progress_finish).setVisibility(View.VISIBLE);
                                    tv.postDelayed(() -> {
                                        cleanDialog.dismiss();
                                        dialogs.remove(cleanDialog);
                                        clearOk.onCallback();
                                    }, 300);
                                }, 200);
                            }).start();
                        }
                    });
                }
        );
    }
}
