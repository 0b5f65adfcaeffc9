/*
 * Shows a popup of six shape buttons and lets the user pick one shape for the whiteboard. A
 * touch-down on a child of the content view stores that child's position in index and repaints
 * every button with its active or normal icon. The choice reaches the board only when the popup is
 * dismissed, and only if a WhiteBoard has been set. The two static helpers are public, so other
 * code can apply the same icon and shape mapping.
 */
package edu.jalnevan.view_lib.white_board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.pen.PenParams;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.BasePopWindow;

public class GraphPopWindow extends BasePopWindow {

    //图形 ===================================================================================
    private static final int[] graphNormalIcons = new int[]{
            R.mipmap.view_lib_icon_graph_type_ellipse_normal,
            R.mipmap.view_lib_icon_graph_type_rectangle_normal,
            R.mipmap.view_lib_icon_graph_type_triangle_normal,
            R.mipmap.view_lib_icon_graph_type_line_h_normal,
            R.mipmap.view_lib_icon_graph_type_line_v_normal,
            R.mipmap.view_lib_icon_graph_type_line_f_normal};

    private static final int[] graphActiveIcons = new int[]{
            R.mipmap.view_lib_icon_graph_type_ellipse_active,
            R.mipmap.view_lib_icon_graph_type_rectangle_active,
            R.mipmap.view_lib_icon_graph_type_triangle_active,
            R.mipmap.view_lib_icon_graph_type_line_h_active,
            R.mipmap.view_lib_icon_graph_type_line_v_active,
            R.mipmap.view_lib_icon_graph_type_line_f_active};

    /**
     * Holds the selected shape's child position. It starts at 0, the ellipse, and ranges 0 to 5.
     */
    private int index = 0;

    /**
     * Holds the content view cast to a ViewGroup. Its direct children are the shape buttons, so a
     * child's position is its shape index.
     */
    private final ViewGroup root;
    /**
     * While this is null, dismissing the popup changes nothing on any board.
     */
    @Nullable private WhiteBoard wb;

    public GraphPopWindow(Context context) {
        super(context);
        root = (ViewGroup) contentView;
        init();
    }

    public GraphPopWindow(Context context, @Nullable WhiteBoard wb) {
        super(context);
        this.wb = wb;
        root = (ViewGroup) contentView;
        init();
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    @Override public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_graph;
    }

    @SuppressLint("ClickableViewAccessibility") private void init() {
        // Only ACTION_DOWN is handled. Every other action returns false and is left unconsumed.
        root.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int i = findClickIndex(root, event);
                // A negative result from findClickIndex is treated as a touch that hit no button,
                // so the event is not consumed.
                if (i < 0) {
                    return false;
                }
                // This only updates the highlight. The board is not touched until onDismiss.
                index = i;
                setPop();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Expects pen to be a ViewGroup whose first child is an ImageView, and i to be in 0..5 so both
     * icon arrays can be indexed.
     */
    public static void setGraphTypeActive(View pen, boolean active, int i) {
        pen.setActivated(active);
        final ViewGroup g = (ViewGroup) pen;

        final ImageView img = (ImageView) g.getChildAt(0);

        img.setImageResource(active ? graphActiveIcons[i] : graphNormalIcons[i]);
    }

    /**
     * Sets the paint type and then its subtype. For example, index 4 gives LINE with VERTICAL. An
     * index outside 0..5 matches no case and leaves the board unchanged.
     */
    public static void setWbGraphTypePrams(WhiteBoard wb, int index) {
        switch (index) {
            case 0:
                wb.selectPaintType(PenParams.Type.ELLIPSE);
                wb.selectPaintEllipseType(PenParams.EllipseType.NORMAL);
                break;
            case 1:
                wb.selectPaintType(PenParams.Type.RECTANGLE);
                wb.selectPaintRectangleType(PenParams.RectangleType.NORMAL);
                break;
            case 2:
                wb.selectPaintType(PenParams.Type.TRIANGLE);
                wb.selectPaintTriangleType(PenParams.TriangleType.ISOSCELES);
                break;
            case 3:
                wb.selectPaintType(PenParams.Type.LINE);
                wb.selectPaintLineType(PenParams.LineType.HORIZONTAL);
                break;
            case 4:
                wb.selectPaintType(PenParams.Type.LINE);
                wb.selectPaintLineType(PenParams.LineType.VERTICAL);
                break;
            case 5:
                wb.selectPaintType(PenParams.Type.LINE);
                wb.selectPaintLineType(PenParams.LineType.FOUR_LINE);
                break;
        }
    }

    /**
     * Every child gets its icon by position, so the layout must not have more children than the
     * six icons.
     */
    private void setPop() {
        for (int i = 0; i < root.getChildCount(); ++i) {
            setGraphTypeActive(root.getChildAt(i), i == index, i);
        }
    }

    private void setWb() {
        if (wb == null) {
            return;
        }
        setWbGraphTypePrams(wb, index);
    }

    @Override @SuppressLint("RtlHardcoded")
    protected void doShow(View view, int x, int y, int gravity) {
        // The given x and gravity are ignored. The x offset is minus the anchor's measured width
        // (for example, 80 gives -80), the gravity is fixed at top-left, and y is passed through.
        super.doShow(view, -view.getMeasuredWidth(), y, Gravity.TOP | Gravity.LEFT);
    }

    /**
     * Repaints on show, so an index changed while the popup was hidden is displayed correctly.
     */
    @Override protected void onShow() {
        super.onShow();
        setPop();
    }

    /**
     * Pushes the selection to the board only after the base dismissal runs.
     */
    @Override protected void onDismiss() {
        super.onDismiss();
        setWb();
    }
}
