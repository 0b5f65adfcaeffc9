/*
 * Shows a floating cluster of buttons that fan out from, and collapse into, an anchor point. Each
 * child's margins from the layout are stored as its open position, and a closed position near the
 * anchor is computed for it. checkButtonsPosition applies one of the two sets, mirrored when the
 * float sits on the left or top. onOpenModeChange animates between the sets with a ChangeBounds
 * transition: it shows the view when opening starts and hides it when closing ends. Clicks are
 * posted as events, and the float that is open at the time receives photo results.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import edu.jalnevan.student.R;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.core.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FloatButtons extends BaseSubFloat implements TakePhotoActivity.TakePhotoCallback {

    /**
     * Set while this float is open and cleared when it closes. getCurrentInstance hands it to the
     * photo flow and returns null when no float is open.
     */
    private static FloatButtons instance;


    public FloatButtons(Context context, IActivityStackManager lifecycleManager) {
        super(context, lifecycleManager);
        // initVal works on the content view the superclass has already inflated and moves every
        // child to its closed position before any listener exists.
        disableAnimates();
        initVal();
        findView();
        initListener();
    }

    @Override
    protected View OnInflate() {
        return inflate(R.layout.float_buttons);
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        instance = this;
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        instance = null;
    }

    /**
     * Distance in dp from the content's bottom-right corner to the anchor; initVal converts it to
     * pixels once.
     */
    private float anchorDisX = 28;
    private float anchorDisY = 28;

    private int contentWidth;
    private int contentHeight;

    private void initVal() {
        anchorDisX = dip2px(anchorDisX);
        anchorDisY = dip2px(anchorDisY);

        // Zero specs are UNSPECIFIED, so the measured size is the layout's natural size, and it
        // also fixes the window's width and height.
        contentView.measure(0, 0);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        params.width = contentWidth;
        params.height = contentHeight;

        ViewGroup viewGroup = (ViewGroup) contentView;
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View child = viewGroup.getChildAt(i);
            buttons.add(child);

            // The cast assumes the content view is a FrameLayout, so the margins act as offsets
            // from its top-left corner.
            FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            buttonsOpen.put(child, new Point(fParams.leftMargin, fParams.topMargin));

            // The closed position centres the child on the anchor. Example: content 200 px wide,
            // distance 56 px (28 dp at density 2), child 40 px gives x = 200 - 56 - 20 = 124, so
            // the child's centre is 56 px from the right edge.
            Point close = new Point(
                    (int) (contentWidth - anchorDisX - child.getMeasuredWidth() * 0.5f),
                    (int) (contentHeight - anchorDisY - child.getMeasuredHeight() * 0.5f));
            buttonsClose.put(child, close);

            // Children start collapsed, which matches isOpen being false at first.
            fParams.leftMargin = close.x;
            fParams.topMargin = close.y;
            child.setLayoutParams(fParams);
        }
    }

    /**
     * Keyed by child view; every view in buttons gets an entry in both maps, and
     * checkButtonsPosition asserts that.
     */
    private final HashMap<View, Point> buttonsClose = new HashMap<>();
    private final HashMap<View, Point> buttonsOpen = new HashMap<>();
    private final List<View> buttons = new ArrayList<>();

    private ImageView tvFloatButtonsPostil;
    private ImageView tvFloatButtonsScreenshot;
    private ImageView tvFloatButtonsCamera;
    private ImageView tvFloatButtonsSubmit;

    private void findView() {
        tvFloatButtonsPostil = (ImageView) findViewById(R.id.tv_float_buttons_postil);
        tvFloatButtonsScreenshot = (ImageView) findViewById(R.id.tv_float_buttons_screenshot);
        tvFloatButtonsCamera = (ImageView) findViewById(R.id.tv_float_buttons_camera);
        tvFloatButtonsSubmit = (ImageView) findViewById(R.id.tv_float_buttons_submit);
    }

    private void initListener() {
        tvFloatButtonsScreenshot.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFloatButtonsScreenshotClick();
            }
        });
        tvFloatButtonsPostil.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFloatButtonsPostilClick();
            }
        });
        tvFloatButtonsCamera.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFloatButtonsCameraClick();
            }
        });
        tvFloatButtonsSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFloatButtonsSubmitClick();
            }
        });
    }

    private void tvFloatButtonsScreenshotClick() {
        FloatEventUtil.postClick(FloatEventUtil.FloatWho.SCREENSHOT);
    }

    private void tvFloatButtonsPostilClick() {
        FloatEventUtil.postClick(FloatEventUtil.FloatWho.POSTIL);
    }

    private void tvFloatButtonsCameraClick() {
        // The hex timestamp gives each capture its own name for each millisecond. The JUST_CLOSE
        // event is posted after the photo screen is launched.
        File file = new File(FileManager.getInstance().getCompressDir(),
                "take_photo_save_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
        TakePhotoActivity.start(mContext, file.getAbsolutePath(), getClass());

        FloatEventUtil.postClick(FloatEventUtil.FloatWho.JUST_CLOSE);
    }

    private void tvFloatButtonsSubmitClick() {
        FloatEventUtil.postClick(FloatEventUtil.FloatWho.SUBMIT);
    }

    /**
     * The stored points describe the bottom-right layout. On the left side x is mirrored across
     * the content width, and on top y is mirrored across the height. Example: width 200, child 40,
     * open x 10 becomes 200 - 10 - 40 = 150 when isLeft is true.
     */
    private void checkButtonsPosition() {
        if (isOpen) {
            for (View v : buttons) {
                FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                Point open = buttonsOpen.get(v);
                if (open == null) throw new AssertionError();
                fParams.leftMargin = isLeft ? contentWidth - open.x - v.getMeasuredWidth() : open.x;
                fParams.topMargin = isTop ? contentHeight - open.y - v.getMeasuredHeight() : open.y;
                v.setLayoutParams(fParams);
            }
        } else {
            for (View v : buttons) {
                FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                Point close = buttonsClose.get(v);
                if (close == null) throw new AssertionError();
                fParams.leftMargin = isLeft ? contentWidth - close.x - v.getMeasuredWidth() : close.x;
                fParams.topMargin = isTop ? contentHeight - close.y - v.getMeasuredHeight() : close.y;
                v.setLayoutParams(fParams);
            }
        }
    }

    /**
     * Defaults are anchored bottom-right and closed.
     */
    private boolean isLeft = false;
    private boolean isTop = false;
    private boolean isOpen = false;

    @Override
    public void onOrientationChange(boolean isLeft, boolean isTop) {
        this.isLeft = isLeft;
        this.isTop = isTop;
        checkButtonsPosition();
    }

    /**
     * Created lazily on the first mode change and reused after that, so its listener is attached
     * only once.
     */
    Transition transition;

    @Override
    public void onOpenModeChange(boolean isOpen) {
        if (transition == null) {
            transition = new ChangeBounds();
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // The listener reads the current isOpen, not the argument it was built with,
                    // so a reversal during the animation decides by the latest mode.
                    if (FloatButtons.this.isOpen) {
                        show();
                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (!FloatButtons.this.isOpen) {
                        hide();
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    if (!FloatButtons.this.isOpen) {
                        hide();
                    }
                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
        // isOpen must be set and beginDelayedTransition must be called before the margins change;
        // the transition records the current bounds and then animates to the new ones.
        this.isOpen = isOpen;
        TransitionManager.beginDelayedTransition((ViewGroup) contentView, transition);
        checkButtonsPosition();
    }

    /**
     * Applies the current mode at once, without animation.
     */
    public void checkOpenMode() {
        if (isOpen) {
            show();
        } else {
            hide();
        }
        checkButtonsPosition();
    }

    /**
     * Places the window so that the anchor lies anchorDis from the corner nearest to it. Example
     * on the right side: anchorX 500, width 200, distance 56 gives x = 500 - 144 = 356, so the
     * right edge is 556, which is 56 px past the anchor. Returns the window's bounds in the same
     * coordinates.
     */
    @Override
    public RectF onRefreshPosition(int anchorX, int anchorY) {
        if (isLeft) {
            params.x = (int) (anchorX - anchorDisX);
        } else {
            params.x = (int) (anchorX - (contentWidth - anchorDisX));
        }

        if (isTop) {
            params.y = (int) (anchorY - anchorDisY);
        } else {
            params.y = (int) (anchorY - (contentHeight - anchorDisY));
        }

        wm.updateViewLayout(contentView, params);

        return new RectF(
                params.x, params.y,
                params.x + contentWidth, params.y + contentHeight);
    }

    public static TakePhotoActivity.TakePhotoCallback getCurrentInstance() {
        return instance;
    }

    @Override
    public void onTakePhotoCallback(String path, Size size) {
        File file = new File(path);
        File save = FileManager.getInstance().addOtherTypeFile(file, file.getName(), FileTable.SRC_TYPE_CAMERA, SocketClient.getInstance().getSubjectListResult().getSubjectName());

        toastMsg(R.string.tip_saved_to_some_where, save.getAbsolutePath());
    }
}
