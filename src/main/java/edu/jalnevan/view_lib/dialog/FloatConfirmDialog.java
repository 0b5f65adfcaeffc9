/*
 * Places the confirm layout inside a FloatDialog, so a yes-or-no question floats above other
 * screens or over the top activity. The base constructor inflates the layout through
 * onRequireLayout(). After that, findView() caches the views and initListener() binds them.
 * Subclasses react by overriding onConfirm() and onCancel(), each of which runs just before the
 * dialog starts to dismiss. The setters change the cached views directly and return this for
 * chaining.
 */
package edu.jalnevan.view_lib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.IActivityStackManager;

/**
 * 悬浮式选择确认提示框
 *
 * @see R.layout#view_lib_dialog_confirm
 */
public class FloatConfirmDialog extends FloatDialog {
    private TextView tvTitle;
    private View vClose;
    private TextView tvContent;
    private TextView stvCancel;
    private TextView stvConfirm;
    private ImageView ivWarning;

    public FloatConfirmDialog(Context context, IActivityStackManager activityManager) {
        super(context, activityManager);
        findView();
        initListener();
    }

    /**
     * Content is set after findView() because the views are only cached there.
     */
    public FloatConfirmDialog(Context context, String content, IActivityStackManager activityManager) {
        super(context, activityManager);
        findView();
        tvContent.setText(content);
        initListener();
    }

    /**
     * 设置弹窗可否被取消
     *
     * @param cancelAble true：右上角存在关闭按钮，点击屏幕外部可关闭弹窗 | false：不可取消弹窗
     * @return this
     */
    public FloatConfirmDialog setCancelAble(boolean cancelAble) {
        // The close view, the cancel button and outside dismissal are switched together, so with
        // false the user can leave the dialog only through confirm.
        if (!cancelAble) {
            vClose.setVisibility(View.GONE);
            stvCancel.setVisibility(View.GONE);
            setOutClose(false);
        } else {
            vClose.setVisibility(View.VISIBLE);
            stvCancel.setVisibility(View.VISIBLE);
            setOutClose(true);
        }
        return this;
    }

    public FloatConfirmDialog setTitle(@Nullable String title) {
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        return this;
    }

    public FloatConfirmDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public FloatConfirmDialog setWarning() {
        ivWarning.setVisibility(View.VISIBLE);
        return this;
    }

    public FloatConfirmDialog setCancelText(@Nullable String text) {
        // A null text hides the cancel button; any string shows it.
        stvCancel.setVisibility(text == null ? View.GONE : View.VISIBLE);
        stvCancel.setText(text);
        return this;
    }

    public FloatConfirmDialog setConfirmText(String text) {
        stvConfirm.setText(text);
        return this;
    }

    @Override
    protected int onRequireLayout() {
        // Called from the base constructor before this class's fields are set, so it returns only
        // the resource id.
        return R.layout.view_lib_dialog_confirm;
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        vClose = findViewById(R.id.v_close);
        tvContent = (TextView) findViewById(R.id.tv_content);
        stvCancel = (TextView) findViewById(R.id.stv_cancel);
        stvConfirm = (TextView) findViewById(R.id.stv_confirm);
        ivWarning = (ImageView) findViewById(R.id.iv_warning);
    }

    private void initListener() {
        // The close view dismisses without calling onCancel(), unlike the cancel button.
        vClose.setOnClickListener(v -> dismiss());
        stvCancel.setOnClickListener((v) -> {
            onCancel();
            dismiss();
        });

        stvConfirm.setOnClickListener(v -> {
            onConfirm();
            dismiss();
        });
    }

    /**
     * Hook for subclasses; it runs on the click, before the fade-out starts.
     */
    protected void onConfirm() {
    }

    protected void onCancel() {
    }

}
