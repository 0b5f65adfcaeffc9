/*
 * Drives a whiteboard toolbar. A map from key to button item feeds an adapter, and each button
 * click calls switchWbTool. switchWbTool selects the board tool, opens the matching pop window
 * next to the clicked view, and moves the active highlight from the previous key to the new one.
 * Four pop windows (pen type, line width, color, eraser) share the WhiteBoard from the subclass's
 * getWhiteBoard. They are created in init during construction and rebound by
 * notifyWhiteBoardChanged. lastToolKey is the state that lets each rebind restore the previous
 * tool.
 */
package edu.jalnevan.student.white_board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.student.R;
import edu.jalnevan.view_lib.white_board.ColorPopWindow;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonItem;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonsAdapter;
import edu.jalnevan.view_lib.white_board.DefaultWhiteBoardButtonsUtil;
import edu.jalnevan.view_lib.white_board.EraserPopWindow;
import edu.jalnevan.view_lib.white_board.LineWidthPopWindow;
import edu.jalnevan.view_lib.white_board.PenTypePopWindow;

import java.util.LinkedHashMap;

/**
 * 封装了一系操作白板笔功能的按钮
 *
 * @see edu.jalnevan.view_lib.white_board.DefaultWhiteBoardButtonsUtil
 */
@SuppressWarnings("unused")
public abstract class SimpleWhiteBoardButtonsUtil {
    private final Context mContext;
    /**
     * Held by reference, not copied. Insertion order fixes the order the adapter shows buttons in,
     * and getToolButtonItem looks keys up here.
     */
    private final LinkedHashMap<Integer, DefaultIconButtonItem> allButtons;
    /**
     * Built here and never given to the adapter, so switching to NONE goes through the normal
     * switchWbTool path without any visible button.
     */
    private final DefaultIconButtonItem noneButtonItem;
    private final DefaultIconButtonsAdapter toolButtonsAdapter;

    private PenTypePopWindow penTypePopWindow;   //笔类型选择框
    private LineWidthPopWindow lineWidthPopWindow; //线宽选择框
    private ColorPopWindow colorPopWindow;     //笔颜色选择框
    private EraserPopWindow eraserPopWindow;    //橡皮选择框
    private int lastToolKey;                  //上次使用的工具
    /**
     * Offset passed to every pop window's show. It starts as 8 dp and init turns it into pixels: 8
     * dp at density 2.0 becomes 16 px.
     */
    private int popDis = 8;


    /**
     * 封装了白板操作功能的按钮
     * <p>
     * 里面内置了每个按钮的行为
     *
     * @param context          Context
     * @param data             工具栏按钮定义
     * @param toolButtonsContainer 装载按钮的容器（可为空）
     */
    public SimpleWhiteBoardButtonsUtil(Context context, LinkedHashMap<Integer, DefaultIconButtonItem> data, ViewGroup toolButtonsContainer) {
        this.mContext = context;
        this.allButtons = data;
        this.noneButtonItem = new DefaultIconButtonItem();
        this.noneButtonItem.setKey(SimpleWhiteBoardKey.NONE);
        // The adapter gets an array copied from the map's values at this moment, so buttons put
        // into the map later are found by key but not shown. onGetToolLayoutRes runs here, before
        // subclass constructors finish.
        this.toolButtonsAdapter = new DefaultIconButtonsAdapter(data.values().toArray(new DefaultIconButtonItem[0]), onGetToolLayoutRes()) {
            @Override
            protected void onItemClick(View view, DefaultIconButtonItem item) {
                // The clicked view is passed on so switchWbTool can anchor a pop window to it.
                SimpleWhiteBoardButtonsUtil.this.switchWbTool(item, view);
            }
        };
        if (toolButtonsContainer != null) {
            toolButtonsAdapter.setViewGroup(toolButtonsContainer);
        }
        // init runs inside the constructor, so getWhiteBoard and onGetDefaultToolKey are first
        // called before subclass fields are set.
        init();
    }

    /**
     * 封装了白板操作功能的按钮，需要自己绑定 ViewGroup
     *
     * @see #setViewGroup(ViewGroup)
     */
    public SimpleWhiteBoardButtonsUtil(Context context, LinkedHashMap<Integer, DefaultIconButtonItem> data) {
        this(context, data, null);
    }

    /**
     * 得到布局文件
     */
    protected int onGetToolLayoutRes() {
        return R.layout.item_simple_wb_button;
    }

    /**
     * 获取对应按钮实例
     *
     * @see SimpleWhiteBoardKey
     */
    protected DefaultIconButtonItem getToolButtonItem(int key) {
        return allButtons.get(key);
    }

    /**
     * Read by reloadBrushParams. Override it to start the pen windows at other type, width and
     * color indices.
     */
    protected DefaultWhiteBoardButtonsUtil.PenParamsIndex getPenParamsIndex() {
        return DefaultWhiteBoardButtonsUtil.PenParamsIndex.DEFAULT();
    }

    public void setPopDis(int popDis) {
        // Takes dp and stores pixels, so getPopDis returns pixels: setPopDis(10) at density 1.5
        // gives 10*1.5+0.5 = 15.5, stored as 15.
        this.popDis = dip2px(popDis);
    }

    public int getPopDis() {
        return popDis;
    }

    public PenTypePopWindow getPenTypePopWindow() {
        return penTypePopWindow;
    }

    public LineWidthPopWindow getLineWidthPopWindow() {
        return lineWidthPopWindow;
    }

    public ColorPopWindow getColorPopWindow() {
        return colorPopWindow;
    }

    public EraserPopWindow getEraserPopWindow() {
        return eraserPopWindow;
    }

    private void init() {
        // popDis still holds dp here. Apart from this line, only setPopDis converts it.
        this.popDis = dip2px(this.popDis);

        /*笔类型*/
        penTypePopWindow = new PenTypePopWindow(mContext);
        penTypePopWindow.setReOpenDelay(true);
        penTypePopWindow.disable(PenTypePopWindow.Type.TWINKLE);    //禁用闪烁笔

        /*线宽*/
        lineWidthPopWindow = new LineWidthPopWindow(mContext);
        lineWidthPopWindow.setReOpenDelay(true);

        /*颜色*/
        colorPopWindow = new ColorPopWindow(mContext);
        colorPopWindow.setReOpenDelay(true);

        // Indices only, with no initWb yet. notifyWhiteBoardChanged below binds the board and then
        // calls initWb.
        reloadBrushParams(false);

        /*橡皮*/
        eraserPopWindow = new EraserPopWindow(mContext);
        eraserPopWindow.setReOpenDelay(true);

        // The default key is stored before the rebind, because notifyWhiteBoardChanged(null)
        // switches to lastToolKey.
        lastToolKey = onGetDefaultToolKey();
        notifyWhiteBoardChanged();
    }

    /**
     * 改变按钮/设置图标 -> IconButton<br>
     * {@code set} 为 false 时会取消选中状态
     *
     * @see SimpleWhiteBoardKey
     */
    public void switchBtnActive(int key, boolean set) {
        // NONE never has a highlight to change, since its item is not in the adapter.
        if (key == SimpleWhiteBoardKey.NONE) {
            return;
        }
        DefaultIconButtonItem item = getToolButtonItem(key);
        // Keys missing from the map are ignored.
        if (item == null) {
            return;
        }
        item.setActive(set);
        toolButtonsAdapter.notifyOneChange(item);
    }

    /**
     * 设置按钮可用状态
     */
    public void switchBtnEnable(int key, boolean set) {
        DefaultIconButtonItem item = getToolButtonItem(key);
        if (item == null) {
            return;
        }
        item.setEnable(set);
        toolButtonsAdapter.notifyOneChange(item);
    }

    /**
     * 修改 IconButton 按钮的容器
     * <p>
     * 配合 {@link #switchBtnActive(int, boolean)} 使用
     */
    public void setViewGroup(ViewGroup viewGroup) {
        toolButtonsAdapter.setViewGroup(viewGroup);
    }

    /**
     * 关闭全部弹出窗口
     */
    public void dismissAllPop() {
        // Called when switching to NONE; it needs init to have created all four windows.
        penTypePopWindow.dismiss();
        lineWidthPopWindow.dismiss();
        colorPopWindow.dismiss();
        eraserPopWindow.dismiss();
    }

    /**
     * 重载画笔参数并提交到白板
     */
    public void reloadBrushParams() {
        reloadBrushParams(true);
    }

    /**
     * 重载画笔参数
     *
     * @param toWhiteBoard 是否同时提交给 WhiteBoard
     * @see #reloadBrushParams()
     */
    public void reloadBrushParams(boolean toWhiteBoard) {
        DefaultWhiteBoardButtonsUtil.PenParamsIndex penParamsIndex = getPenParamsIndex();
        // All three indices are set before any initWb call. The eraser window takes no index.
        penTypePopWindow.setTypeIndex(penParamsIndex.typeIndex);
        lineWidthPopWindow.setLineIndex(penParamsIndex.lineIndex);
        colorPopWindow.setColorIndex(penParamsIndex.colorIndex);

        //提交到白板
        if (toWhiteBoard) {
            penTypePopWindow.initWb();
            lineWidthPopWindow.initWb();
            colorPopWindow.initWb();
        }
    }

    /**
     * <b>必须在变更白板来源后调用此方法重新绑定白板</b>
     * <p>
     * 重新绑定 WhiteBoard 并切换回上次使用的工具 </p>
     *
     * @see #notifyWhiteBoardChanged(Integer)
     */
    public void notifyWhiteBoardChanged() {
        notifyWhiteBoardChanged(null);
    }

    /**
     * 重新绑定 WhiteBoard 并切换工具
     *
     * @param defaultKey 需要在绑定后自动切换的默认工具, 为 null 时使用上次使用的工具
     * @see #notifyWhiteBoardChanged()
     */
    public void notifyWhiteBoardChanged(Integer defaultKey) {
        // May be null. The windows are still rebound, but the switch below then returns false and
        // lastToolKey stays as it was.
        WhiteBoard wb = getWhiteBoard();

        penTypePopWindow.setWb(wb);
        lineWidthPopWindow.setWb(wb);
        colorPopWindow.setWb(wb);
        eraserPopWindow.setWb(wb);
        // Only the three pen windows get initWb; the eraser window is just rebound.
        penTypePopWindow.initWb();
        lineWidthPopWindow.initWb();
        colorPopWindow.initWb();

        if (defaultKey != null) {
            switchWbTool(defaultKey);
        } else {
            switchWbTool(lastToolKey);
        }
    }

    /**
     * 获取默认工具
     */
    protected int onGetDefaultToolKey() {
        return SimpleWhiteBoardKey.NONE;
    }

    /**
     * 使用预定义象限切换工具
     *
     * @see SimpleWhiteBoardKey
     */
    public boolean switchWbTool(int key) {
        // NONE uses noneButtonItem, so it selects painting and closes every window even though the
        // map has no entry for it.
        if (key == SimpleWhiteBoardKey.NONE) {
            return switchWbTool(noneButtonItem, null);
        } else {
            DefaultIconButtonItem item = getToolButtonItem(key);
            if (item == null) {
                return false;
            }
            return switchWbTool(item, null);
        }
    }


    /**
     * 使用对象切换工具
     *
     * @see #setViewGroup(ViewGroup)
     */
    public boolean switchWbTool(DefaultIconButtonItem item, View v) {
        // Without a board nothing changes: no tool, no window, no highlight, no stored key.
        WhiteBoard whiteBoard = getWhiteBoard();

        if (whiteBoard == null) {
            return false;
        }

        int key = item.getKey();

        // Keys not listed here select no tool, but they still become active and are stored as
        // lastToolKey. CLEAR returns early, so it is neither highlighted nor stored and the
        // previous tool stays.
        switch (key) {
            case SimpleWhiteBoardKey.NONE: {
                whiteBoard.selectTool(WhiteBoard.Tool.PAINT);
                dismissAllPop();
                break;
            }
            case SimpleWhiteBoardKey.TYPE: {
                whiteBoard.selectTool(WhiteBoard.Tool.PAINT);
                // v is null when switching by key, so a programmatic switch changes the tool
                // without opening a window.
                if (v != null) {
                    penTypePopWindow.show(v, popDis);
                }
                break;
            }
            case SimpleWhiteBoardKey.LINE_WIDTH: {
                whiteBoard.selectTool(WhiteBoard.Tool.PAINT);
                if (v != null) {
                    lineWidthPopWindow.show(v, popDis);
                }
                break;
            }
            case SimpleWhiteBoardKey.COLOR: {
                whiteBoard.selectTool(WhiteBoard.Tool.PAINT);
                if (v != null) {
                    colorPopWindow.show(v, popDis);
                }
                break;
            }
            case SimpleWhiteBoardKey.ERASER: {
                whiteBoard.selectTool(WhiteBoard.Tool.ERASER);
                if (v != null) {
                    eraserPopWindow.show(v, popDis);
                }
                break;
            }

            case SimpleWhiteBoardKey.CLEAR: {
                whiteBoard.clear();
                return true;
            }
        }
        //关闭上次打开的并演示本次
        if (lastToolKey != key) {
            switchBtnActive(lastToolKey, false);
        }
        switchBtnActive(key, true);
        lastToolKey = key;
        return true;
    }

    public int dip2px(int dip) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 8 dp at density 2.75 gives
        // 22.5, which becomes 22.
        float p = mContext.getResources().getDisplayMetrics().density;
        return (int) (dip * p + 0.5f);
    }

    /**
     * Called on every switch and rebind. Returning null makes switchWbTool return false.
     */
    protected abstract WhiteBoard getWhiteBoard();
}
