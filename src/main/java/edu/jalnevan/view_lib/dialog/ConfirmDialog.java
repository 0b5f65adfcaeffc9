/*
 * Wraps an Android Dialog around the confirm layout to ask a yes-or-no question and report the
 * answer through Callback. The constructor inflates the layout, looks up its views once and fills
 * in the title, content and button labels. The chained setters then change the text, visibility
 * and alignment of those views before or between shows. Each show() rewires the buttons, and the
 * answer travels from a button click through the shared ok field to the dismiss listener, which
 * calls the callback with it.
 */
package edu.jalnevan.view_lib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import edu.jalnevan.view_lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 简易的用户选择提示框
 *
 * @see R.layout#view_lib_dialog_confirm
 */
public class ConfirmDialog {
    /**
     * Owns the window; it is created with the library's dialog style and takes layout_mainLayout
     * as its whole content.
     */
    private final Dialog dialog;
    @SuppressLint("InflateParams")
    private final ViewGroup layout_mainLayout;
    private View vClose;
    private TextView tvContent;
    private TextView stvCancel;
    private TextView tvTitle;
    private ImageView ivWarning;
    private TextView stvConfirm;
    private Context mContext;
    /**
     * Last button choice, read by the dismiss listener. Buttons set it before dismiss(); closing
     * any other way reports the stored value, which every show() resets to false.
     */
    boolean ok = false;

    /**
     * Delegates with no title and no content, so the title is hidden and the default confirm text
     * is shown.
     */
    public ConfirmDialog(Context context) {
        this(context, null, null);
        mContext = context;
    }

    public ConfirmDialog(Context context, @Nullable String content) {
        this(context, null, content);
        mContext = context;
    }

    /**
     * @param context 上下文
     * @param title   对话框标题
     * @param content 对话框内容
     */
    @SuppressLint("InflateParams")
    public ConfirmDialog(Context context, @Nullable String title, @Nullable String content) {
        mContext = context;
        // A null content falls back to the default content string, so the constructor never leaves
        // the content view unset.
        String contentText = content == null ? context.getString(R.string.dialog_confirm_default_content) : content;
        String confirmStr = context.getString(R.string.dialog_confirm_btn);
        String cancelStr = context.getString(R.string.dialog_cancel_btn);
        dialog = new Dialog(context, R.style.dialog);
        // Inflated without a parent because the Dialog supplies the window; findView() must run
        // after this, since it searches this layout.
        layout_mainLayout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.view_lib_dialog_confirm, null);
        dialog.setContentView(layout_mainLayout);
        findView();
        // A null title hides the title row; either setTitle overload can show it again later.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        tvContent.setText(contentText);
        stvCancel.setText(cancelStr);
        stvConfirm.setText(confirmStr);
    }

    /**
     * Searches only the inflated confirm layout, so ids from any other layout give null.
     */
    private View findViewById(@IdRes int id) {
        return layout_mainLayout.findViewById(id);
    }

    private void findView() {
        ivWarning = ((ImageView) findViewById(R.id.iv_warning));
        tvTitle = ((TextView) findViewById(R.id.tv_title));
        vClose = findViewById(R.id.v_close);
        tvContent = ((TextView) findViewById(R.id.tv_content));
        stvCancel = ((TextView) findViewById(R.id.stv_cancel));
        stvConfirm = ((TextView) findViewById(R.id.stv_confirm));
    }

    /**
     * Runs on every show(), replacing the click listeners. The dismiss listener is replaced only
     * when a callback is given, so show() without one keeps a callback set by an earlier
     * show(callback).
     */
    private void setListener(@Nullable Callback callback) {
        ok = false;
        if (callback != null) {
            dialog.setOnDismissListener(dialog -> callback.onCallback(ok));
        }
        // One listener is shared by the cancel button and the close view, so both store a negative
        // answer before closing.
        View.OnClickListener cancel = v -> {
            ok = false;
            dialog.dismiss();
        };
        stvCancel.setOnClickListener(cancel);
        vClose.setOnClickListener(cancel);
        // Confirm is the only path that stores true before dismissing.
        stvConfirm.setOnClickListener(v -> {
            ok = true;
            dialog.dismiss();
        });
    }

    /**
     * 设置按钮样式
     *
     * @param confirm 必填，对勾按钮
     * @param cancel  选填，cancel传入null表示不显示取消按钮
     * @return this
     * @see #setCancelBtnText(int)
     * @see #setConfirmBtnText(int)
     * @see #noCancelButton()
     */
    public ConfirmDialog setBtnText(String confirm, @Nullable String cancel) {
        stvConfirm.setText(confirm);
        // Visibility follows the argument: null hides the cancel button, and any string shows it.
        stvCancel.setVisibility(cancel != null ? View.VISIBLE : View.GONE);
        stvCancel.setText(cancel);
        return this;
    }

    public ConfirmDialog setCancelBtnText(@StringRes int cancel) {
        // Shows the cancel button again, undoing noCancelButton() or a null label passed to
        // setBtnText.
        stvCancel.setVisibility(View.VISIBLE);
        stvCancel.setText(cancel);
        return this;
    }

    public ConfirmDialog setConfirmBtnText(@StringRes int confirm) {
        stvConfirm.setText(confirm);
        return this;
    }

    public ConfirmDialog noCancelButton() {
        stvCancel.setVisibility(View.GONE);
        return this;
    }

    public ConfirmDialog setWarning() {
        ivWarning.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitle(@StringRes int title) {
        // The resource overload always shows the title, unlike the String overload, where null
        // hides it.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        return this;
    }

    public ConfirmDialog setTitle(@Nullable String title) {
        tvTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        return this;
    }

    public ConfirmDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public ConfirmDialog setContent(@StringRes int content, Object... formatArgs) {
        // Formats through the stored context; for example, a resource "Delete %1$s?" with "a.txt"
        // gives "Delete a.txt?".
        tvContent.setText(mContext.getString(content, formatArgs));
        return this;
    }

    /**
     * Takes a View text alignment constant such as View.TEXT_ALIGNMENT_CENTER.
     */
    public ConfirmDialog titleAlign(int textAlignment) {
        tvTitle.setTextAlignment(textAlignment);
        return this;
    }

    public ConfirmDialog contentAlign(int textAlignment) {
        tvContent.setTextAlignment(textAlignment);
        return this;
    }

    /**
     * Rewires the listeners before showing, so ok starts as false and the given callback receives
     * the answer on dismissal.
     */
    public void show(Callback callback) {
        setListener(callback);
        dialog.show();
    }

    public void show() {
        setListener(null);
        dialog.show();
    }

    public void setOutSideCancelAble(Boolean cancelAble) {
        // Forwards to Dialog.setCancelable; with false, the back key and outside taps no longer
        // close the dialog, which leaves the buttons and the close view as the ways out.
        dialog.setCancelable(cancelAble);
    }

    /**
     * Closes from code; the dismiss listener still fires and reports the stored answer, which is
     * false after a fresh show() unless confirm was clicked.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TextAlignment {
    }

    /**
     * Receives true only after the confirm button closed the dialog.
     */
    public interface Callback {
        void onCallback(boolean confirmed);
    }
}
