/*
 * Provides a DialogFragment base: subclasses supply a layout through intLayoutId() and fill it in
 * convertView(), while chained setters store window margin, size, dim, gravity, animation and
 * cancel settings in fields. onSaveInstanceState writes those fields to the Bundle and onCreate
 * reads them back, so they survive recreation. onCreateView inflates and binds the content, then
 * onStart and onConfigurationChanged both call initParams, which copies the fields into the dialog
 * window's attributes. show(manager) records a back stack entry, and onDismiss pops that entry
 * before calling an optional dismiss listener.
 */
package edu.jalnevan.student.weiget;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.view_lib.util.MeasureSpecUtil;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Bundle keys. Each key pairs one field between onSaveInstanceState and onCreate, so renaming
     * it on one side only drops that setting on recreation.
     */
    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String GRAVITY = "gravity";
    private static final String CANCEL = "out_cancel";
    private static final String THEME = "theme";
    private static final String ANIM = "anim_style";
    private static final String LAYOUT = "layout_id";

    protected int layoutId;//布局layoutId

    private int margin;
    /**
     * Width mode: 0 fills the screen minus both margins, -1 wraps content, -64 uses the measured
     * content size, and any other value goes through DensityUtil.dp2px.
     */
    private int width;
    /**
     * Height mode: 0 wraps content and -64 uses the measured content size; any other value, -1
     * included, goes through DensityUtil.dp2px.
     */
    private int height;
    private float dimAmount = 0.5f;
    private int gravity = Gravity.CENTER;
    private boolean outCancel = true;
    private boolean containerCancel = false;
    /**
     * 0 means no animation has been chosen yet. initParams may fill it in from the gravity, and
     * once filled the choice stays even if the gravity changes later.
     */
    private int animStyle;

    protected int theme = R.style.BaseDialog;
    private View contentView;

    public int initTheme() {
        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Diaog 风格 无标题
        setStyle(DialogFragment.STYLE_NO_TITLE, initTheme());
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(MARGIN);
            width = savedInstanceState.getInt(WIDTH);
            height = savedInstanceState.getInt(HEIGHT);
            dimAmount = savedInstanceState.getFloat(DIM);
            gravity = savedInstanceState.getInt(GRAVITY);
            outCancel = savedInstanceState.getBoolean(CANCEL);
            theme = savedInstanceState.getInt(THEME);
            animStyle = savedInstanceState.getInt(ANIM);
            layoutId = savedInstanceState.getInt(LAYOUT);
        }
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so showing after the host has saved its state
     * does not throw; no back stack entry is recorded, so onDismiss has nothing to pop.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A dialog fragment usually gets a null container here. A throwaway FrameLayout gives
        // inflate a parent to build the root's layout params from, while attachToRoot false keeps
        // the root unattached.
        if (container == null) {
            container = new FrameLayout(inflater.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The layout id is fetched from the subclass each time the view is created, replacing any
        // value restored in onCreate.
        layoutId = intLayoutId();
        contentView = inflater.inflate(layoutId, container, false);
        // The root is wired to dismiss only if it was not already clickable, so a root with its
        // own click handling keeps it.
        if (containerCancel && !contentView.isClickable()) {
            contentView.setClickable(true);
            contentView.setOnClickListener(v -> dismiss());
        }
        convertView(ViewHolder.create(contentView), this);
        return contentView;
    }

    public abstract void convertView(ViewHolder holder, BaseDialog dialog);

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by now, so sizing is applied here and again on every later
        // start.
        initParams();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MARGIN, margin);
        outState.putInt(WIDTH, width);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putInt(GRAVITY, gravity);
        outState.putBoolean(CANCEL, outCancel);
        outState.putInt(THEME, theme);
        outState.putInt(ANIM, animStyle);
        outState.putInt(LAYOUT, layoutId);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initParams();
    }

    private void initParams() {
        // Window attributes are read, edited and written back with setAttributes; edits to lp
        // alone do not reach the window.
        Window window = getDialog().getWindow();
        if (window != null) {
            //一些属性设置
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            if (gravity != 0) lp.gravity = gravity;
            // Only exact values match a case, so CENTER (the default) or TOP|CENTER_HORIZONTAL
            // leaves animStyle at 0 and no window animation is set. For example, BOTTOM with no
            // earlier setAnimStyle picks BottomAnimation.
            switch (gravity) {
                case Gravity.LEFT:
                case Gravity.LEFT | Gravity.TOP:
                case Gravity.LEFT | Gravity.BOTTOM:
                    if (animStyle == 0) animStyle = R.style.LeftAnimation;
                    break;
                case Gravity.TOP:
                    if (animStyle == 0) animStyle = R.style.TopAnimation;
                    break;
                case Gravity.RIGHT:
                case Gravity.RIGHT | Gravity.TOP:
                case Gravity.RIGHT | Gravity.BOTTOM:
                    if (animStyle == 0) animStyle = R.style.RightAnimation;
                    break;
                case Gravity.BOTTOM:
                    if (animStyle == 0) animStyle = R.style.BottomAnimation;
                    break;
            }
            if (animStyle != 0) window.setWindowAnimations(animStyle);
            // Measured before lp.width and lp.height are changed, so the helper gets the window's
            // current values; the result is used only in the -64 branches.
            Size size = MeasureSpecUtil.AutoMeasurer.obtainMeasuredSize(contentView, lp.width, lp.height);
            if (width == 0) {
                // Example: with margin 16, screen width W and dp2px(16) = P, the width is W - 2P.
                lp.width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), margin) * 2;
            } else if (width == -1) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width == -64) {
                lp.width = size.getWidth();
            } else {
                lp.width = DensityUtil.dp2px(getContext(), width);
            }
            if (height == 0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (height == -64) {
                lp.height = size.getHeight();
            } else {
                lp.height = DensityUtil.dp2px(getContext(), height);
            }
            window.setAttributes(lp);
        }
        // Runs even when the window is null, so cancellation always follows outCancel.
        setCancelable(outCancel);
    }

    // ================ get || set ================

    public BaseDialog setContainerCancelable(boolean cancelable) {
        this.containerCancel = cancelable;
        return this;
    }

    public abstract int intLayoutId();

    //设置左右边距，宽度为屏幕宽度减去两侧边距
    public BaseDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    //设置dialog宽
    public BaseDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    //设置dialog的高
    public BaseDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    //设置窗口黑暗度
    public BaseDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    //设置dialog显示位置
    public BaseDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    //点击外部取消
    public BaseDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    /**
     * true stores the -64 value in both dimensions so initParams uses the measured content size;
     * false resets both to 0. Either way it overwrites earlier setWidth and setHeight calls.
     */
    public BaseDialog setMeasureSize(boolean measureSize) {
        if (measureSize) {
            this.width = -64;
            this.height = -64;
        } else {
            this.width = 0;
            this.height = 0;
        }
        return this;
    }

    /**
     * 显示dialog，已添加时先移除
     *
     * @param manager
     */
    public BaseDialog show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        // Removed in a transaction of its own; a fragment still on the back stack keeps its tag.
        if (isAdded()) manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
        // A dialog shown before keeps its tag after removal and reuses it; on a first show the
        // current time in milliseconds serves as the tag.
        ft.add(this, getTag() != null ? getTag() : String.valueOf(System.currentTimeMillis()));
        ft.addToBackStack(null);
        // Because addToBackStack was called, commit returns the non-negative id of the entry,
        // which onDismiss pops later.
        backStackId = ft.commitAllowingStateLoss();
        return this;
    }

    /**
     * The back stack entry added by show(manager); dismissing pops it, as DialogFragment does for
     * its own show.
     */
    private int backStackId = -1;

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The pop is skipped once the manager has saved state, because popBackStack would throw
        // then. Resetting the id to -1 keeps a second dismiss from popping again.
        if (backStackId >= 0 && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            backStackId = -1;
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
