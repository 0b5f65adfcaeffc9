/*
 * A vertical picker list that draws two horizontal lines marking a selection band and snaps the
 * item nearest the band's centre into it. The nested Adapter measures its first item and reports
 * that height back, so the view can size and centre the band. The view then passes the band
 * geometry to the adapter, which pads the first and last items so either end of the list can reach
 * the band. On each scroll the adapter finds the child closest to the band and fires the active
 * and deactive callbacks; when scrolling stops, the view smooth-scrolls that child onto the band,
 * and scrollAuto keeps that snap from repeating. The position-based scrolling casts the layout
 * manager to LinearLayoutManager.
 */
package edu.jalnevan.view_lib.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.view_lib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LineRecyclerView extends RecyclerView {

    private Context mContext;

    Paint mPaint = new Paint();

    private LineRecyclerView.Adapter<ViewHolder> mAdapter;

    /**
     * -1 marks the band top and gap as unset; refreshSizeParams then derives them from the view
     * height and the first item's height.
     */
    private float lineTop = -1;
    private float lineDis = -1;
    private float lineWidth = 1;

    /**
     * Measured height of the adapter's first item, set through the size callback before
     * refreshSizeParams is posted.
     */
    private float childHeight = 0;

    public LineRecyclerView(@NonNull Context context) {
        this(context,null);
    }

    public LineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,R.attr.recyclerViewStyle);
    }

    public LineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineRecyclerView,
                defStyleAttr, 0);

        int lineColor = Color.BLACK;
        // Attributes are read only when inflated with an AttributeSet; otherwise the line is
        // black, lineWidth keeps its field default of 1, and top and gap stay unset.
        if (attrs != null) {
            lineColor = ta.getColor(R.styleable.LineRecyclerView_line_color, Color.BLACK);

            lineWidth = ta.getDimension(R.styleable.LineRecyclerView_line_width,1);
            lineTop = ta.getDimension(R.styleable.LineRecyclerView_line_top,-1);
            lineDis = ta.getDimension(R.styleable.LineRecyclerView_line_dis,-1);

        }

        ta.recycle();

        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(lineColor);

    }

    /**
     * True while a scroll started by this class is running, so the idle state that scroll ends in
     * clears the flag instead of snapping again.
     */
    private boolean scrollAuto = false;

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // A user fling ends idle with scrollAuto false, so the child that checkActive found
        // nearest the band is smooth-scrolled onto it. That scroll ends idle with scrollAuto true,
        // which only clears the flag. A distance under one pixel truncates to 0 and clears the
        // flag at once.
        if (state == SCROLL_STATE_IDLE && mAdapter != null) {

            if (!scrollAuto) {
                scrollAuto = true;

                float dis = mAdapter.getViewDis(mAdapter.minDisView);

                if ((int) dis != 0) {
                    smoothScrollBy(0, (int) dis);
                } else scrollAuto = false;

            } else scrollAuto = false;

        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // After the data reset, jumps to the adapter's default index without animation.
            lineScrollToIndex(mAdapter.onGetDefaultIndex());
        }
    }

//======================================move===================================================================
    public void lineScrollToView(View view) {
        int pos = getChildAdapterPosition(view);
        // getChildAdapterPosition gives NO_POSITION (-1) for a view with no adapter position, and
        // such a view is skipped.
        if (pos > NO_POSITION) {
            scrollToPosition(pos);
            // The offset comes from the view's current Y: an item centre at 350 with the band
            // centre at 300 gives 50, and scrolling by 50 moves the content up by 50.
            float dis = mAdapter.getViewDis(view);
            if (dis != 0) {
                scrollBy(0, (int) dis);
            }
        }
    }

    private void scrollByPos(int pos) {

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        if (linearLayoutManager == null) throw new AssertionError();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        // Child indexes count from the first visible item, so position 7 with first 5 is child 2.
        // A position not yet laid out after scrollToPosition gives null and is aligned after the
        // next layout instead.
        View view = getChildAt(pos - first);
        if (view == null) {
            alignAfterLayout(pos, false);
            return;
        }

        float dis = mAdapter.getViewDis(view);

        if (dis != 0) {
            scrollBy(0, (int) dis);
        }

    }

    private void scrollByPosSmooth(int pos) {

        // Set before any scroll, so the idle state this programmatic scroll ends in does not start
        // a second snap.
        scrollAuto = true;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        if (linearLayoutManager == null) throw new AssertionError();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        View view = getChildAt(pos - first);
        if (view == null) {
            alignAfterLayout(pos, true);
            return;
        }

        float dis = mAdapter.getViewDis(view);

        if (dis != 0) {
            smoothScrollBy(0, (int) dis);
        } else scrollAuto = false;

    }

    /**
     * Runs after the layout requested by scrollToPosition, when the target child is attached.
     */
    private void alignAfterLayout(int pos, boolean smooth) {
        post(() -> {
            LayoutManager layoutManager = getLayoutManager();
            // Looked up by adapter position, because child indexes may have shifted in the new
            // layout.
            View view = layoutManager == null ? null : layoutManager.findViewByPosition(pos);
            if (view == null) {
                // No view even after layout: clear the flag set by scrollByPosSmooth so user
                // snapping keeps working.
                if (smooth) scrollAuto = false;
            } else if (smooth) {
                lineSmoothToView(view);
            } else {
                lineScrollToView(view);
            }
        });
    }

    private void scrollToPos(int pos, boolean smooth) {

        // Negative positions, including NO_POSITION, are ignored.
        if (pos < 0) return;

        // scrollToPosition only brings the item on screen; the following step moves it so its
        // centre sits on the band centre.
        scrollToPosition(pos);

        if (!smooth) {
            scrollByPos(pos);
        } else {
            scrollByPosSmooth(pos);
        }

    }

    public void lineScrollToIndex(int pos) {
        scrollToPos(pos, false);
    }

    public void lineSmoothToIndex(int pos) {
        scrollToPos(pos, true);
    }

    public void lineSmoothToView(View view) {
        int pos = getChildAdapterPosition(view);
        scrollToPosition(pos);

        scrollAuto = true;

        float dis = mAdapter.getViewDis(view);

        if (dis != 0) {
            smoothScrollBy(0, (int) dis);
        } else scrollAuto = false;

    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Recomputes the child closest to the band on every scroll step, which keeps minDisView
        // current for the snap in onScrollStateChanged.
        checkViewActive();
    }

    private void checkViewActive() {
        if (mAdapter != null) {
            ArrayList<View> checks = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                View itemView = getChildAt(i);
                checks.add(itemView);

            }

            mAdapter.checkActive(checks);

        }
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // Only a LineRecyclerView.Adapter gets the band logic; any other adapter leaves mAdapter
        // as it was.
        if (adapter instanceof LineRecyclerView.Adapter) {

            mAdapter = (LineRecyclerView.Adapter<ViewHolder>) adapter;

            // Runs when the adapter creates the first item's holder; refreshSizeParams is posted
            // rather than run inside that adapter call.
            mAdapter.setOnSizeCallback(height -> {
                childHeight = height;
                post(this::refreshSizeParams);
            });

        }

    }

    /**
     * Example with view height 600, first item 100 and no attributes: lineDis becomes 100 and
     * lineTop (600 - 100) / 2 = 250, so the band spans 250 to 350. If the view is no taller than
     * the gap, the band starts one line width down and narrows by two line widths so both lines
     * stay inside the view.
     */
    private void refreshSizeParams() {

        float h = getMeasuredHeight();

        if (lineDis == -1) {
            lineDis = childHeight;
        }

        if (lineTop == -1) {
            if (h > lineDis) {
                lineTop = (h - lineDis) * 0.5f;
            } else {
                lineTop = lineWidth;
                lineDis = lineDis - 2 * lineWidth;
            }

        }

        if (mAdapter != null) {
            // Hands the geometry to the adapter, which then sets the end margins, and aligns the
            // default view, or the default index when no view is given.
            mAdapter.bindParams(lineTop, lineDis, lineWidth, h);

            View defaultView = mAdapter.onGetDefaultView();

            if (defaultView != null) {
                lineScrollToView(defaultView);
            } else {
                lineScrollToIndex(mAdapter.onGetDefaultIndex());
            }
        }

        // Redraws so the lines appear at the new band position.
        postInvalidate();

    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth();

        float l = getPaddingLeft();
        float t = getPaddingTop();
        float r = getPaddingRight();

        // Both lines are offset by the top padding and run between the left and right padding.
        float top = lineTop + t;

        c.drawLine(l, top, w - r, top, mPaint);

        top = lineTop + lineDis + t;

        c.drawLine(l, top, w - r, top, mPaint);
    }

    /**
     * Base adapter for LineRecyclerView: subclasses supply the line-prefixed create and type
     * methods plus the default-selection and active callbacks. This class reserves view types 1
     * and 2 for the first and last items and maps each item view id to its holder.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {

        private OnSizeCallBack callBack;

        /**
         * Child whose centre was nearest the band centre at the last scroll; it is the snap
         * target.
         */
        private View minDisView;

        private float lineTop = -1;
        private float lineDis = -1;
        private float lineWidth = 1;
        private float recHeight = 0;
        /**
         * Views created without an id, or with an id another holder already has, get ids counting
         * up from countId, which starts at 1.
         */
        private final HashMap<Integer,VH> itemViewHolderRemember = new HashMap<>();

        /**
         * Holder that last received onViewActive; compared by identity so the callbacks fire only
         * when the nearest child changes.
         */
        private VH lastActiveHolder;

        private View firstChild, lastChild;

        /**
         * Each margin is applied once, and only after bindParams has run and the matching end item
         * view exists.
         */
        private boolean paramsBind = false, marginFirstOk = false, marginLastOk = false;

        private int countId = 1;

        private interface OnSizeCallBack {
            void callback(float size);
        }

        private void bindParams(float lineTop, float lineDis,
                                float lineWidth, float recHeight) {

            this.lineTop = lineTop;
            this.lineDis = lineDis;
            this.lineWidth = lineWidth;
            this.recHeight = recHeight;
            paramsBind = true;
            setLastMargin();
            setFirstMargin();

        }

        private void checkActive(ArrayList<View> checks) {

            // With no attached children, the previous active holder and snap target are kept.
            if (checks.size() == 0) return;

            View minView = checks.get(0);

            float minDis = Math.abs(getViewDis(minView));

            for (int i = 1; i < checks.size(); i++) {
                View cView = checks.get(i);

                float cDis = Math.abs(getViewDis(cView));

                if (cDis < minDis) {
                    minView = cView;
                    minDis = cDis;
                }

            }

            minDisView = minView;
            // Holders are found by view id, which onCreateViewHolder made unique; a view missing
            // from the map changes nothing.
            final VH holder = itemViewHolderRemember.get(minView.getId());

            if (holder != null && holder != lastActiveHolder) {
                // The new holder is activated before the old one is deactivated.
                onViewActive(holder);

                if (lastActiveHolder != null) {
                    onViewDeActive(lastActiveHolder);
                }

                lastActiveHolder = holder;
            }

        }

        private float getViewDis(View view) {

            // Signed distance from the item centre to the band centre, positive when the item lies
            // below the band.
            float itemLineY = view.getY() + view.getMeasuredHeight() * 0.5f;

            float doubleLineY = lineTop + lineDis * 0.5f;

            return itemLineY - doubleLineY;

        }

        public int lineGetItemViewType(int position) {
            return 0;//头为1，尾为2
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is checked before the last position, so a one-item list reports type 1.
            if (position == 0) return 1;

            if (position == getItemCount() - 1) return 2;

            int type = lineGetItemViewType(position);

            // Subclass types 1 and 2 would collide with the reserved end types, so they are
            // rejected with an exception.
            if (type == 1 || type == 2)
                throw new RuntimeException("viewType 不能与第一个(1)和最后一个(2)重复");

            return type;
        }

        @NonNull
        public abstract VH lineOnCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            VH vh = lineOnCreateViewHolder(parent,viewType);

            int viewId = vh.itemView.getId();

            // Ids are reassigned when missing or already taken, so each holder has its own key in
            // itemViewHolderRemember.
            if (viewId == View.NO_ID || itemViewHolderRemember.containsKey(viewId)) {
                vh.itemView.setId(countId);
                viewId = countId;

                countId++;
            }

            itemViewHolderRemember.put(viewId, vh);

            switch (viewType) {
                case 1: {

                    firstChild = vh.itemView;
                    // Measured with unspecified specs before it is attached, so the reported
                    // height is the item's own content height.
                    firstChild.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    if (callBack != null) {
                        callBack.callback(firstChild.getMeasuredHeight());
                    }

                    if (mCallBack != null) {
                        mCallBack.callback(0);
                    }

                    // The end margins are set either here or in bindParams, whichever of holder
                    // creation and parameter binding comes last.
                    if (!marginFirstOk) {
                        setFirstMargin();
                    }
                }
                break;
                case 2: {

                    lastChild = vh.itemView;

                    if (!marginLastOk) {
                        setLastMargin();
                    }

                }
                break;
            }

            return vh;
        }

        private void setFirstMargin() {
            if (marginFirstOk || !paramsBind || firstChild == null) return;

            marginFirstOk = true;

            RecyclerView.LayoutParams firstParams =
                    (RecyclerView.LayoutParams) firstChild.getLayoutParams();

            // A top margin equal to lineTop lets the first item sit inside the band when the list
            // is at its start.
            firstParams.topMargin = (int) lineTop;

            firstChild.setLayoutParams(firstParams);
        }

        private void setLastMargin() {
            if (marginLastOk || !paramsBind || lastChild == null) return;

            marginLastOk = true;

            RecyclerView.LayoutParams lastParams =
                    (RecyclerView.LayoutParams) lastChild.getLayoutParams();

            // The bottom margin fills the space below the band, e.g. 600 - 250 - 100 = 250, so the
            // last item can scroll up into it.
            lastParams.bottomMargin = (int) (recHeight - lineTop - lineDis);
            lastChild.setLayoutParams(lastParams);
        }

        private void setOnSizeCallback(OnSizeCallBack onSizeCallback) {
            callBack = onSizeCallback;
        }

        private OnSizeCallBack mCallBack;
        private void setMyOnSize(OnSizeCallBack onSize) {
            mCallBack = onSize;
        }

        @Override
        public abstract int getItemCount();

        /**
         * Position selected once the size is first known and after notifyDataChanged.
         */
        public abstract int onGetDefaultIndex();

        /**
         * When this returns non-null, refreshSizeParams aligns this view instead of the default
         * index.
         */
        public abstract View onGetDefaultView();

        /**
         * Called from checkActive for the holder that has just become nearest the band, and for
         * the holder it replaces.
         */
        public abstract void onViewActive(@NonNull VH holder);
        public abstract void onViewDeActive(@NonNull VH holder);

    }

}
