/*
 * Drives a whiteboard toolbar. It keeps a style changer that tracks each button's status, wires
 * clicks on the clear, select, pen, eraser, graph, undo and redo buttons to the WhiteBoard, and
 * listens to the board's undo/redo history to enable or disable buttons. init() runs a fixed
 * sequence of hooks, so a subclass has to assign the button fields before initView runs, and any
 * button left null is skipped everywhere. Every click handler first checks the button's status and
 * does nothing while it is DISABLE, so the history callbacks are what unlock clear, undo and redo.
 * Pen, eraser and graph clicks create their pop-up windows on first use and reuse them afterwards.
 */
package edu.jalnevan.view_lib.white_board;

import static edu.jalnevan.view_lib.white_board.BaseStyleChanger.BtnStatus.ACTIVE;
import static edu.jalnevan.view_lib.white_board.BaseStyleChanger.BtnStatus.DISABLE;
import static edu.jalnevan.view_lib.white_board.BaseStyleChanger.BtnStatus.NORMAL;

import android.view.View;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.core.History;

import edu.jalnevan.view_lib.dialog.ConfirmDialog;

public abstract class BaseWhiteBoardController
        implements History.OnHistoryStatusChangeListener {

    protected final WhiteBoard wb;
    protected BaseStyleChanger styleChanger;
    /**
     * Each button is optional; a null field means that button gets no styling and no click wiring,
     * and nothing fails.
     */
    protected View btnWhiteBoardClear, btnWhiteBoardSelect, btnWhiteBoardPen, btnWhiteBoardEraser,
            btnWhiteBoardGraph, btnWhiteBoardUndo, btnWhiteBoardRedo;
    private ConfirmDialog dialog;
    protected PenPopWindow penPopWindow;
    private EraserPopWindow eraserPopWindow;
    private GraphPopWindow graphPopWindow;

    public BaseWhiteBoardController(WhiteBoard wb) {
        this.wb = wb;
    }

    /**
     * Order matters here. initVal comes first so a subclass can fill the button fields, and the
     * style changer must exist before initView and initWb switch any status.
     */
    public void init() {
        initVal();
        createStyleChanger();
        initView();
        initListener();
        initWb();
    }

    /**
     * Delegates to the style changer, so it needs init() to have run first; before that
     * styleChanger is still null.
     */
    public void loadStatus() {
        styleChanger.restoreStatus();
    }

    /**
     * Empty hook that runs first in init(); a subclass can assign the button views and other
     * fields here, before the later steps read them.
     */
    protected void initVal(){

    }

    /**
     * Overridable so a subclass can supply its own BaseStyleChanger; it runs before any status is
     * switched.
     */
    protected void createStyleChanger() {
        styleChanger = new BaseStyleChanger();
    }

    public BaseStyleChanger getStyleChanger() {
        return styleChanger;
    }

    /**
     * Sets the starting look. Clear, undo and redo begin DISABLE and the tool buttons begin
     * NORMAL; the history callbacks later move clear, undo and redo to NORMAL.
     */
    protected void initView(){
        if (btnWhiteBoardClear != null) {
            styleChanger.switchStatus(btnWhiteBoardClear, DISABLE);
        }
        if (btnWhiteBoardSelect != null) {
            styleChanger.switchStatus(btnWhiteBoardSelect, NORMAL);
        }
        if (btnWhiteBoardPen != null) {
            styleChanger.switchStatus(btnWhiteBoardPen, NORMAL);
        }
        if (btnWhiteBoardEraser != null) {
            styleChanger.switchStatus(btnWhiteBoardEraser, NORMAL);
        }
        if (btnWhiteBoardGraph != null) {
            styleChanger.switchStatus(btnWhiteBoardGraph, NORMAL);
        }
        if (btnWhiteBoardUndo != null) {
            styleChanger.switchStatus(btnWhiteBoardUndo, DISABLE);
        }
        if (btnWhiteBoardRedo != null) {
            styleChanger.switchStatus(btnWhiteBoardRedo, DISABLE);
        }
    }

    /**
     * Select, pen, eraser and graph run the onToolClick hook before their own handler, while
     * clear, undo and redo do not. Registering this controller with the board is what drives
     * OnUndoChange and OnRedoChange.
     */
    public void initListener(){
        if (btnWhiteBoardClear != null) {
            btnWhiteBoardClear.setOnClickListener(v->{
                btnWhiteBoardClearClick();
            });
        }
        if (btnWhiteBoardSelect != null) {
            btnWhiteBoardSelect.setOnClickListener(v->{
                onToolClick();
                btnWhiteBoardSelectClick();
            });
        }
        if (btnWhiteBoardPen != null) {
            btnWhiteBoardPen.setOnClickListener(v->{
                onToolClick();
                btnWhiteBoardPenClick();
            });
        }
        if (btnWhiteBoardEraser != null) {
            btnWhiteBoardEraser.setOnClickListener(v->{
                onToolClick();
                btnWhiteBoardEraserClick();
            });
        }
        if (btnWhiteBoardGraph != null) {
            btnWhiteBoardGraph.setOnClickListener(v->{
                onToolClick();
                btnWhiteBoardGraphClick();
            });
        }
        if (btnWhiteBoardUndo != null) {
            btnWhiteBoardUndo.setOnClickListener(v->{
                btnWhiteBoardUndoClick();
            });
        }
        if (btnWhiteBoardRedo != null) {
            btnWhiteBoardRedo.setOnClickListener(v->{
                btnWhiteBoardRedoClick();
            });
        }
        wb.setOnHistoryStatusChangeListener(this);
    }

    /**
     * Empty hook run just before the handler of the select, pen, eraser or graph button, and for
     * no other button.
     */
    protected void onToolClick() {

    }

    /**
     * Puts the board in paint mode, marks the pen ACTIVE and undo/redo DISABLE, then makes sure
     * the pen window exists and has it apply its settings to the board through initWb.
     */
    protected void initWb() {
        wb.selectTool(WhiteBoard.Tool.PAINT);
        if (btnWhiteBoardPen != null) {
            styleChanger.switchBtnStatus(btnWhiteBoardPen, ACTIVE);
        }
        if (btnWhiteBoardRedo != null) {
            styleChanger.switchBtnStatus(btnWhiteBoardRedo, DISABLE);
        }
        if (btnWhiteBoardUndo != null) {
            styleChanger.switchBtnStatus(btnWhiteBoardUndo, DISABLE);
        }

        if (penPopWindow == null) {
            // The anonymous subclass passes lineIndex to onSavedPenLine whenever the window is
            // dismissed, and onLoadPenLine supplies the starting index on creation.
            penPopWindow = new PenPopWindow(wb.getContext(), wb){
                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    onSavedPenLine(lineIndex);
                }
            };
            penPopWindow.setLineIndex(onLoadPenLine());
        }
        penPopWindow.initWb();
    }

    /**
     * Creates a plain PenPopWindow when none exists yet. Unlike the windows built in initWb and on
     * pen click, this one does not call onSavedPenLine on dismiss, and later code reuses whichever
     * instance was created first.
     */
    public PenPopWindow getPenPopWindow() {
        if (penPopWindow == null) {
            penPopWindow = new PenPopWindow(wb.getContext(), wb);
        }
        return penPopWindow;
    }

    private void btnWhiteBoardClearClick() {
        // Each handler returns early while its button is DISABLE, so the status kept by the style
        // changer, not the view's own enabled flag, decides whether the action runs.
        if (styleChanger.getStatus(btnWhiteBoardClear) == DISABLE) return;
        wb.clear();
    }

    private void btnWhiteBoardSelectClick() {
        if (styleChanger.getStatus(btnWhiteBoardSelect) == DISABLE) return;
        wb.selectTool(WhiteBoard.Tool.TRANSFORM);
        styleChanger.switchBtnStatus(btnWhiteBoardSelect, ACTIVE);
    }

    private void btnWhiteBoardPenClick() {
        if (styleChanger.getStatus(btnWhiteBoardPen) == DISABLE) return;
        wb.selectTool(WhiteBoard.Tool.PAINT);
        styleChanger.switchBtnStatus(btnWhiteBoardPen, ACTIVE);
        // Same lazily built pen window as in initWb, here built from the button's context; if
        // initWb already made it, only show() runs.
        if (penPopWindow == null) {
            penPopWindow = new PenPopWindow(btnWhiteBoardPen.getContext(), wb){
                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    onSavedPenLine(lineIndex);
                }
            };
            penPopWindow.setLineIndex(onLoadPenLine());
        }
        penPopWindow.show(btnWhiteBoardPen);
    }

    /**
     * Default line index 1, used when the pen window is first created; override it to restore a
     * stored choice.
     */
    protected int onLoadPenLine() {
        return 1;
    }

    /**
     * Receives the pen window's line index on each dismiss; empty by default.
     */
    protected void onSavedPenLine(int lineIndex){

    }

    private void btnWhiteBoardEraserClick() {
        if (styleChanger.getStatus(btnWhiteBoardEraser) == DISABLE) return;
        wb.selectTool(WhiteBoard.Tool.ERASER);
        styleChanger.switchBtnStatus(btnWhiteBoardEraser, ACTIVE);
        if (eraserPopWindow == null) {
            eraserPopWindow = new EraserPopWindow(btnWhiteBoardEraser.getContext(),wb);
        }
        eraserPopWindow.show(btnWhiteBoardEraser);
    }

    private void btnWhiteBoardGraphClick() {
        if (styleChanger.getStatus(btnWhiteBoardGraph) == DISABLE) return;
        // Graph mode also selects the PAINT tool, but the graph button, not the pen button, is
        // marked ACTIVE.
        wb.selectTool(WhiteBoard.Tool.PAINT);
        styleChanger.switchBtnStatus(btnWhiteBoardGraph, ACTIVE);
        if (graphPopWindow == null) {
            graphPopWindow = new GraphPopWindow(btnWhiteBoardGraph.getContext(),wb);
        }
        graphPopWindow.show(btnWhiteBoardGraph);
    }

    private void btnWhiteBoardUndoClick() {
        if (styleChanger.getStatus(btnWhiteBoardUndo) == DISABLE) return;
        wb.undo();
    }

    private void btnWhiteBoardRedoClick() {
        if (styleChanger.getStatus(btnWhiteBoardRedo) == DISABLE) return;
        wb.redo();
    }

    /**
     * When able is true there is something to redo and redo becomes NORMAL; otherwise it becomes
     * DISABLE.
     */
    @Override
    public void OnRedoChange(boolean able) {
        if (btnWhiteBoardRedo == null) return;
        if (able) {
            styleChanger.switchBtnStatus(btnWhiteBoardRedo, NORMAL);
        } else {
            styleChanger.switchBtnStatus(btnWhiteBoardRedo, DISABLE);
        }
    }

    @Override
    public void OnUndoChange(boolean able) {
        // Clear and undo are disabled together only when there is nothing to undo and the board
        // has neither a background image nor a background path. For example, with an empty history
        // but a background set, both stay NORMAL.
        if (!able && wb.getBgImg() == null && wb.getBgPath() == null) {
            if (btnWhiteBoardClear != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardClear, DISABLE);
            }
            if (btnWhiteBoardUndo != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardUndo, DISABLE);
            }
        } else {
            if (btnWhiteBoardClear != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardClear, NORMAL);
            }
            if (btnWhiteBoardUndo != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardUndo, NORMAL);
            }
        }
    }
}
