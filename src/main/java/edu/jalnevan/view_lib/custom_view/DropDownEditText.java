/*
 * Single-line editable field that shows a drop-down icon in a square at its right edge and opens
 * an IDropDownMenu when that square is tapped. The constructor reads the icon attributes, records
 * the base padding and creates a DefaultDropDownMenu. It also creates one SimpleOnEventListener
 * that writes the chosen item's string into the field, forwards menu events to an optional user
 * listener and clears the open state on dismiss. showIcon, set by setData or setDropDownMenu,
 * decides both the extra right padding applied on each measure and whether onDraw paints the icon.
 * isOpen, toggled on a tap, makes onDraw rotate the icon.
 */
package edu.jalnevan.view_lib.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.custom_view.drop_down_edit_text.DefaultDropDownMenu;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IDropDownMenu;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IOnEventListener;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleOnEventListener;

import java.util.List;

public class DropDownEditText extends AppCompatEditText {
    /**
     * Identity matrix that onDraw installs, so the icon is drawn at its view-space bounds whatever
     * transform the canvas already carries, such as text scrolling.
     */
    private final Matrix resetMatrix = new Matrix();
    private IDropDownMenu dropDownMenu = null;
    private boolean autoRotate = true;
    /**
     * True from an icon tap until the menu's dismiss callback; together with autoRotate it flips
     * the icon.
     */
    private boolean isOpen = false;
    private int icon = R.drawable.view_lib_vector_drop_down;
    private int icon_width = 0, icon_height = 0;
    private Drawable iconDrawable = null;
    /**
     * Padding recorded once in init, without the icon area; onMeasure and setData rebuild the real
     * padding from it.
     */
    private Rect paddings = null;
    /**
     * Starts false, so there is no icon and no extra padding until setData or setDropDownMenu
     * supplies a non-empty list.
     */
    private boolean showIcon = false;
    private SimpleOnEventListener simpleOnEventListener = null;
    private IOnEventListener onEventListener = null;
    @Nullable
    private IMenuItem currentValue = null;
    /**
     * Set once a gesture moves more than 4 px from its ACTION_DOWN point at firstX, firstY.
     */
    private boolean moved = false;
    private float firstX = 0, firstY = 0;

    //region [share function]

    public DropDownEditText(@NonNull Context context) {
        this(context, null);
    }

    public DropDownEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DropDownEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            @SuppressLint("Recycle") TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DropDownEditText, defStyleAttr, 0);
            icon = attr.getResourceId(R.styleable.DropDownEditText_icon, R.drawable.view_lib_vector_drop_down);

            autoRotate = attr.getBoolean(R.styleable.DropDownEditText_auto_rotate, true);
            icon_width = attr.getDimensionPixelSize(R.styleable.DropDownEditText_icon_width, 0);
            icon_height = attr.getDimensionPixelSize(R.styleable.DropDownEditText_icon_height, 0);
            attr.recycle();
        }
        init();
    }

    @Nullable
    public IMenuItem getCurrentValue() {
        return currentValue;
    }

    public void setDropDownMenu(IDropDownMenu menu) {
        // Detaches the shared listener from the old menu, so selections there no longer change
        // this field. showIcon follows the new menu's data, but the padding changes only on the
        // next measure.
        dropDownMenu.removeOnEventListener(simpleOnEventListener);
        dropDownMenu = menu;
        dropDownMenu.addOnEventListener(simpleOnEventListener);
        showIcon = dropDownMenu.getData().size() > 0;
    }

    /**
     * for custom need listen behaviors
     *
     * @param eventListener listener
     */
    public void setOnEventListener(IOnEventListener eventListener) {
        onEventListener = eventListener;
    }

    public void loadDefault() {
        List<IMenuItem> items = dropDownMenu.getData();
        if (items.size() > 0) {
            currentValue = items.get(0);
            setText(currentValue.getString());
        }
    }

    /**
     * An index past the end falls back to the first item: with 3 items, index 5 selects item 0. An
     * empty list leaves the value and the text unchanged.
     */
    public void loadDefault(int index) {
        List<IMenuItem> items = dropDownMenu.getData();
        if (items.size() > index) {
            currentValue = items.get(index);
            setText(currentValue.getString());
        } else if (items.size() > 0) {
            currentValue = items.get(0);
            setText(currentValue.getString());
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Reserves a square on the right as wide as the measured height; before the first measure
        // that height is 0, so nothing is reserved.
        int ir = showIcon ? getMeasuredHeight() : 0;
        super.setPadding(left, top, right + ir, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rebuilds padding from the recorded base after each measure, so the reserved width
        // follows the new height instead of piling onto the padding already applied.
        setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);

        // The clamped size is written back into the same fields, so a smaller measured size lowers
        // the icon size for every later pass.
        icon_width = Math.min(icon_width, getMeasuredWidth());
        icon_height = Math.min(icon_height, getMeasuredHeight());
    }

    public void setData(List<IMenuItem> data) {
        // Set before setPadding so the icon area is added or removed for the current height.
        showIcon = data.size() > 0;
        setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        postInvalidate();

        // The first active item becomes the current value; if none is active, currentValue and the
        // text stay as they were.
        for (IMenuItem one : data) {
            if (one.isActive()) {
                currentValue = one;
                setText(currentValue.getString());
                break;
            }
        }

        dropDownMenu.setData(data);
    }

    //endregion

    //region [share function]

    /**
     * process icon click event
     */
    private void onClickIcon() {
        // onDraw shows the toggled state as a rotated icon, and the listener's onDismiss puts it
        // back to false.
        isOpen = !isOpen;
        dropDownMenu.show(this, 0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an icon, touches behave exactly as in a plain field.
        if (!showIcon) return super.onTouchEvent(event);

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX = x;
                firstY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved more than 4 px on either axis, the gesture stays a
                // drag, so its release never opens the menu.
                if (!moved)
                    moved = Math.abs(x - firstX) > 4 || Math.abs(y - firstY) > 4;
                break;
            case MotionEvent.ACTION_UP:
                final int width = getWidth();
                final int height = getHeight();
                if (moved) break;
                // The icon square covers the rightmost height pixels: width 300 and height 48 open
                // the menu for x above 252. Returning true keeps this up event from the field.
                if (x > width - height) {
                    onClickIcon();
                    postInvalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * loads the icon, records the padding of the view and sets up the default menu
     */
    private void init() {
        // Relies on icon, icon_width and icon_height having already been read from the attributes.
        iconDrawable = AppCompatResources.getDrawable(getContext(), icon);
        // At this point the padding comes only from XML or the style, so it excludes the icon
        // area.
        paddings = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Width falls back to the explicit height, then to the intrinsic width, then to the
        // minimum width when the intrinsic one is 0. Height then mirrors width, so icon_height 20
        // alone gives a 20 by 20 icon.
        if (icon_width == 0) {
            if (icon_height != 0) {
                icon_width = icon_height;
            } else if (iconDrawable.getIntrinsicWidth() == 0) {
                icon_width = iconDrawable.getMinimumWidth();
            } else {
                icon_width = iconDrawable.getIntrinsicWidth();
            }
        }

        if (icon_height == 0) {
            if (icon_width != 0) {
                icon_height = icon_width;
            } else if (iconDrawable.getIntrinsicHeight() == 0) {
                icon_height = iconDrawable.getMinimumHeight();
            } else {
                icon_height = iconDrawable.getIntrinsicHeight();
            }
        }

        dropDownMenu = new DefaultDropDownMenu(getContext());
        // A single listener object, kept in a field so setDropDownMenu can move it from one menu
        // to another.
        simpleOnEventListener = new SimpleOnEventListener() {
            @Override
            public void onSelected(IMenuItem item, int position) {
                currentValue = item;
                setText(currentValue.getString());

                if (onEventListener != null)
                    onEventListener.onSelected(item, position);
            }

            @Override
            public void onShow() {
                if (onEventListener != null)
                    onEventListener.onShow();
            }

            @Override
            public void onDismiss() {
                if (onEventListener != null)
                    onEventListener.onDismiss();

                // Clears the open state however the menu closes, and redraws the icon upright.
                isOpen = false;
                postInvalidate();
            }
        };
        dropDownMenu.addOnEventListener(simpleOnEventListener);

        // Plain single-line text input without keyboard suggestions.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setMaxLines(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves the previous icon bounds in place.
        if (w <= 0 || h <= 0) return;
        final int halfIW = icon_width / 2;
        final int halfIH = icon_height / 2;
        // halfH is half the height. The icon is centred in the right square. Example: w=300, h=48
        // and a 24 px icon give bounds (264, 12, 288, 36).
        final int halfH = h / 2;
        iconDrawable.setBounds(w - halfH - halfIW, halfH - halfIH, w - halfH + halfIW, h - halfH + halfIH);
    }

    /**
     * if the widget is rotateable then rotate it, otherwise not
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showIcon) return;
        canvas.save();
        // Replaces the canvas matrix with the identity, so the icon stays at its bounds even when
        // the text scrolls.
        canvas.setMatrix(resetMatrix);

        if (isOpen && autoRotate) {
            Rect bounds = iconDrawable.getBounds();
            // Turns the canvas 180 degrees about the icon's centre, flipping the icon in place.
            canvas.rotate(180, bounds.centerX(), bounds.centerY());
            iconDrawable.draw(canvas);
        } else {
            iconDrawable.draw(canvas);
        }
        canvas.restore();
    }

    //endregion
}
