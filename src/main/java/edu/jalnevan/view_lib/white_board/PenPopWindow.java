/*
 * Pen settings popup with three rows: colors, line widths and pen types. Each row's touch-down
 * listener stores the touched child's position in its own index and then repaints all three rows
 * through setPop. When the popup is dismissed, or initWb is called, the three indexes are applied
 * to the board in the order color, width, type. The static helpers hold the shared index-to-look
 * and index-to-board mappings. LineWidthPopWindow and PenTypePopWindow reuse them, so changing
 * them changes those popups too.
 */
package edu.jalnevan.view_lib.white_board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.pen.PenParams;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.core.BasePopWindow;

public class PenPopWindow extends BasePopWindow {

    //画笔颜色 ================================================================================
    @ColorInt private static final int textNormalColor = 0xFF232A35;
    /**
     * The text colors are shared by the line-width and pen-type rows; only the active color
     * differs.
     */
    @ColorInt private static final int textActiveColor = 0xFF0357E2;

    @ColorInt private static final int lineItemNormalColor = 0xFFC4C6CD;
    @ColorInt private static final int lineItemActiveColor = 0xFF0357E2;

    /**
     * Holds six ARGB pen colors. Position i is used both for the swatch in child i of the colors
     * row and for the board's paint color.
     */
    private static final int[] colorData = new int[]{
            0xFFFCA603, 0xFFD9001D, 0xFF0002FE, 0xFF07B616, 0xFF000000, 0xFFD7D7D7,};

    //画笔类型 ================================================================================
    private static final int[] penTypeNormalIcon     = new int[]{R.mipmap.view_lib_icon_pen_type_pencil_normal, R.mipmap.view_lib_icon_pen_type_fluorescent_normal, R.mipmap.view_lib_icon_pen_type_flash_normal};
    /**
     * The pen type icon arrays are parallel to each other and to the cases of setWbTypeParams: 0
     * pencil, 1 fluorescent, 2 twinkle.
     */
    private static final int[] penTypeActiveIcon     = new int[]{R.mipmap.view_lib_icon_pen_type_pencil_active, R.mipmap.view_lib_icon_pen_type_fluorescent_active, R.mipmap.view_lib_icon_pen_type_flash_active};

    protected int         colorIndex = 4;
    protected int         lineIndex  = 1;
    protected int         typeIndex  = 0;
    @Nullable protected WhiteBoard wb;
    private final Context mContext;
    private ViewGroup     colors;
    private ViewGroup     lines;
    private ViewGroup     types;

    public PenPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PenPopWindow(Context context, @Nullable WhiteBoard wb) {
        super(context);
        this.wb = wb;
        mContext = context;
        init();
    }

    /**
     * No bounds check is done, so the index must be in 0..5.
     */
    public static int getColor(int index) {
        return colorData[index];
    }

    public void setWb(@Nullable WhiteBoard wb) {
        this.wb = wb;
    }

    /**
     * Unlike the single-field setters below, this repaints at once. Those setters only show on the
     * next onShow.
     */
    public void setParamsIndex(int c, int l, int t) {
        colorIndex = c;
        lineIndex = l;
        typeIndex = t;
        setPop();
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    @Override public int onRequireLayout() {
        return R.layout.view_lib_pop_wb_pen;
    }

    @SuppressLint("ClickableViewAccessibility") private void init() {
        colors = contentView.findViewById(R.id.pen_colors);
        colors.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each of the three listeners follows the same pattern. A negative findClickIndex
                // result means a miss, and the event is not consumed.
                final int i = findClickIndex(colors, event);
                if (i < 0) {
                    return false;
                }
                colorIndex = i;
                setPop();
                return true;
            } else {
                return false;
            }
        });

        lines = contentView.findViewById(R.id.wb_pen_lines);
        lines.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int i = findClickIndex(lines, event);
                if (i < 0) {
                    return false;
                }
                lineIndex = i;
                setPop();
                return true;
            } else {
                return false;
            }
        });

        types = contentView.findViewById(R.id.wb_pen_types);
        types.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int i = findClickIndex(types, event);
                if (i < 0) {
                    return false;
                }
                typeIndex = i;
                setPop();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Pushes all three current indexes to the board without showing the popup.
     */
    public void initWb() {
        setWbParams();
    }

    /**
     * Hiding the type row does not reset typeIndex, which is still applied to the board on
     * dismiss.
     */
    public void hidePenType() {
        contentView.findViewById(R.id.group_3).setVisibility(View.GONE);
    }

    public void showPenType() {
        contentView.findViewById(R.id.group_3).setVisibility(View.VISIBLE);
    }

    /**
     * The swatch color is set whatever active is. Only the activated state differs between the
     * selected and unselected items.
     */
    public static void setColorActive(View pen, boolean active, int i) {
        pen.setActivated(active);
        final ViewGroup g = (ViewGroup) pen;

        final View circle = g.getChildAt(0);
        circle.setBackgroundColor(colorData[i]);
    }

    /**
     * Expects a ViewGroup whose child 0 is the line bar and child 1 is a TextView label.
     */
    public static void setLineWidthActive(View pw, boolean active) {
        pw.setActivated(active);
        final ViewGroup l = (ViewGroup) pw;
        final View line = l.getChildAt(0);
        final TextView text = (TextView) l.getChildAt(1);
        if (active) {
            line.setBackgroundColor(lineItemActiveColor);
            text.setTextColor(textActiveColor);
        } else {
            line.setBackgroundColor(lineItemNormalColor);
            text.setTextColor(textNormalColor);
        }
    }

    public static void setPenTypeActive(View pt, boolean active, int i) {
        pt.setActivated(active);
        final ViewGroup l = (ViewGroup) pt;
        final ImageView image = (ImageView) l.getChildAt(0);
        final TextView text = (TextView) l.getChildAt(1);
        if (active) {
            image.setImageResource(penTypeActiveIcon[i]);
            text.setTextColor(textActiveColor);
        } else {
            image.setImageResource(penTypeNormalIcon[i]);
            text.setTextColor(textNormalColor);
        }
    }

    public static void setWbColorParams(WhiteBoard wb, int colorIndex) {
        wb.setPaintColor(colorData[colorIndex]);
    }

    /**
     * Maps indexes 0, 1 and 2 to widths 2, 3 and 4. Any other index leaves the width unchanged.
     */
    public static void setWbLineParams(WhiteBoard wb, int lineIndex) {
        switch (lineIndex) {
            case 0:
                wb.setPaintWidth(2);
                break;
            case 1:
                wb.setPaintWidth(3);
                break;
            case 2:
                wb.setPaintWidth(4);
                break;
        }
    }

    /**
     * Index 1 sets only the FLUORESCENT type and leaves the pencil subtype as last set. Indexes 0
     * and 2 both use PENCIL and differ only in subtype.
     */
    public static void setWbTypeParams(WhiteBoard wb, int typeIndex) {
        switch (typeIndex) {
            case 0:
                wb.selectPaintType(PenParams.Type.PENCIL);
                wb.selectPaintPencilType(PenParams.PencilType.NORMAL);
                break;
            case 1:
                wb.selectPaintType(PenParams.Type.FLUORESCENT);
                break;
            case 2:
                wb.selectPaintType(PenParams.Type.PENCIL);
                wb.selectPaintPencilType(PenParams.PencilType.TWINKLE);
                break;
        }
    }

    /**
     * Each loop runs to its row's child count, so the layout must not have more children than
     * colorData or the icon arrays provide.
     */
    private void setPop() {
        for (int i = 0; i < colors.getChildCount(); ++i) {
            setColorActive(colors.getChildAt(i), i == colorIndex, i);
        }
        for (int i = 0; i < lines.getChildCount(); ++i) {
            setLineWidthActive(lines.getChildAt(i), i == lineIndex);
        }
        for (int i = 0; i < types.getChildCount(); ++i) {
            setPenTypeActive(types.getChildAt(i), i == typeIndex, i);
        }
    }

    /**
     * Returns quietly when no board is set, so the chosen indexes stay only in this popup.
     */
    @AnyThread protected void setWbParams() {
        if (wb == null) {
            return;
        }
        setWbColorParams(wb, colorIndex);
        setWbLineParams(wb, lineIndex);
        setWbTypeParams(wb, typeIndex);
    }

    @Override @SuppressLint("RtlHardcoded")
    protected void doShow(View view, int x, int y, int gravity) {
        // The x offset is half the anchor's measured width, and the gravity passed in is replaced
        // by top-left.
        x = view.getMeasuredWidth() / 2;
        super.doShow(view, x, y, Gravity.TOP | Gravity.LEFT);
    }

    /**
     * Subclasses that override this must call super, or the rows will not repaint on show.
     */
    @Override @CallSuper protected void onShow() {
        super.onShow();
        setPop();
    }

    /**
     * Subclasses must call super, or the settings will no longer reach the board on dismiss.
     */
    @Override @CallSuper protected void onDismiss() {
        super.onDismiss();
        setWbParams();
    }
}
