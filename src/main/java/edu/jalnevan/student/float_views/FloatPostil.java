/*
 * Shows a full-screen overlay with a transparent whiteboard for drawing over whatever is on
 * screen, plus a toolbar the user can drag. DefaultWhiteBoardButtonsUtil builds the toolbar and
 * handles drawing-tool clicks, and any key it does not handle falls through to switchWbTool here.
 * Those actions first take a screen snapshot with the toolbar hidden, then either write it to a
 * file on the executor thread or post it through EventBus. When the overlay opens, the content
 * stays hidden until initParams has placed the toolbar at the bottom centre. The fields
 * displayArea, left and top hold the toolbar position and are shared by the open, resize and drag
 * paths.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.core.History;

import edu.jalnevan.screen_caster.manage.ScreenCaptureManage;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.white_board.WhiteBoardConf;
import edu.jalnevan.student.conf.white_board.WhiteBoardKey;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.float_views.float_postil.PostilConfirmDialog;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.custom_view.ShadowLinearLayout;
import edu.jalnevan.view_lib.float_view.BaseFloat;
import edu.jalnevan.view_lib.util.Action;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonItem;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonsPopWindow;
import edu.jalnevan.view_lib.white_board.DefaultWhiteBoardButtonsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 截图批注
 */
public class FloatPostil extends BaseFloat {
    private ShadowLinearLayout sllToolContainer;  //工具容器
    private WhiteBoard wbContent;  //画板

    /**
     * Taken from the postil tool-button map; it is null when that map has no such key, which is
     * why onOpening checks it before changing its enabled state.
     */
    private DefaultIconButtonItem addToQuintessenceItem;

    /**
     * Builds the toolbar buttons into sllToolContainer and routes their clicks; the anonymous
     * subclass in initVal ties it to this board.
     */
    private DefaultWhiteBoardButtonsUtil whiteBoardButtonsUtil;

    /**
     * Gap in pixels between the toolbar's bottom edge and the content's bottom edge at first
     * placement; initVal sets it from 20 dp.
     */
    private int bottomDis;

    /**
     * Non-null only while the exit confirmation dialog is up: doExit returns early if it is set,
     * and the dialog's onDismiss sets it back to null.
     */
    private PostilConfirmDialog postilConfirmDialog;

    public FloatPostil(Context context, IActivityStackManager activityStackManager) {
        super(context, activityStackManager);
        // Uses "=", so this replaces any flags already in params rather than adding to them.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The order matters: initVal passes sllToolContainer and returns wbContent from its
        // anonymous class, and initView and initListener use both views, so findView must run
        // first.
        findView();
        initVal();
        initView();
        initListener();
    }

    @Override
    protected View OnInflate() {
        return inflate(R.layout.float_postil);
    }

    private void findView() {
        wbContent = (WhiteBoard) findViewById(R.id.wb_content);
        sllToolContainer = (ShadowLinearLayout) findViewById(R.id.sll_tool_container);
    }

    private void initVal() {
        LinkedHashMap<Integer, DefaultIconButtonItem> toolButtons = WhiteBoardConf.getPostilIconButtons();
        addToQuintessenceItem = toolButtons.get(WhiteBoardKey.ADD_TO_QUINTESSENCE);
        LinkedHashMap<Integer, DefaultIconButtonItem> moreButtons = WhiteBoardConf.getPostilIconMoreButtons();
        // Uses the default postil pen parameters, draws on wbContent, and always reports a click
        // as handled.
        whiteBoardButtonsUtil = new DefaultWhiteBoardButtonsUtil(this.mContext, toolButtons, moreButtons, sllToolContainer) {
            @Override
            protected PenParamsIndex getPenParamsIndex() {
                return PenParamsIndex.DEFAULT_POSTIL();
            }

            @Override
            protected WhiteBoard getWhiteBoard() {
                return wbContent;
            }

            @Override
            public boolean switchWbTool(DefaultIconButtonItem itemData, View view) {
                // A false result from the base class means it did not handle this key, so the
                // click goes on to the save, exit, collect and push actions below.
                if (!super.switchWbTool(itemData, view)) {
                    FloatPostil.this.switchWbTool(itemData, view);
                }
                return true;
            }
        };

        bottomDis = dip2px(20);
    }

    private void initView() {
        wbContent.setBackgroundColor(Color.TRANSPARENT);
        // Only fires while resize re-init is on (set in onOpened, cleared in onClosing). It
        // rebuilds the allowed area from the display size minus the toolbar size, then calls
        // refreshPosition(0, 0) to pull the current position back inside that area.
        wbContent.addOnReInitListener(() -> {
            if (isAdded()) {
                Size size = getDisplaySize();
                int w = sllToolContainer.getMeasuredWidth();
                int h = sllToolContainer.getMeasuredHeight();
                // For example, a 1920x1080 display with a 600x80 toolbar gives an area whose right
                // is 1320 and bottom is 1000.
                displayArea = new Rect(0, 0, size.getWidth() - w, size.getHeight() - h);
                refreshPosition(0, 0);
            }
        });
    }

    /**
     * 拖动监听
     */
    private final int TOUCH_TOLERANCE = 4;
    /**
     * Last raw pointer position used for drag deltas; moved turns true once the pointer has gone
     * past TOUCH_TOLERANCE.
     */
    private float lastX;
    private float lastY;
    private boolean moved = false;
    private void initListener() {
        // Returns true for every event, so this listener consumes all touches on the container and
        // its children never see a tap directly; a tap without a drag is replayed on ACTION_UP.
        sllToolContainer.setOnTouchListener((v, e) -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    this.lastX = e.getRawX();
                    this.lastY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = e.getRawX();
                    float y = e.getRawY();
                    // A drag starts only once either axis passes 4 px from the down point: down at
                    // (100,100) then a move to (103,102) stays a tap, while (105,100) starts a
                    // drag and shifts the toolbar by 5 px.
                    if (!moved
                            && (Math.abs(x - lastX) > TOUCH_TOLERANCE
                            || Math.abs(y - lastY) > TOUCH_TOLERANCE)) {
                        moved = true;
                    }
                    if (moved) {
                        refreshPosition(x - lastX, y - lastY);
                        // The last position is updated only while dragging, so before the
                        // threshold is reached the distance is still measured from the down point.
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        //手动分发点击事件
                        autoClickChild(sllToolContainer, e.getX(), e.getY());
                    }
                    moved = false;
                    break;
            }
            return true;
        });
    }

    /**
     * ViewGroup自动找到子item，模拟点击事件
     */
    private static void autoClickChild(ViewGroup viewGroup,
                                       float x, float y) {
        // Clicks only the first visible direct child whose hit rect contains the point; nested
        // children are not searched, and if no child matches, nothing is clicked.
        for (int i = 0, len = viewGroup.getChildCount(); i < len; ++i) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE)
                continue;
            Rect rect = new Rect();
            child.getHitRect(rect);
            // The point is truncated to whole pixels before the test.
            if (rect.contains((int) x, (int) y)) {
                child.performClick();
                break;
            }
        }
    }

    @Override
    protected void onOpening() {
        super.onOpening();
        //工具栏定位完成前先隐藏，在initParams中重新显示
        contentView.setVisibility(View.INVISIBLE);
        // The add-to-quintessence button is enabled only when SocketClient reports isMonitor.
        if (null != addToQuintessenceItem)
            whiteBoardButtonsUtil.switchBtnEnable(WhiteBoardKey.ADD_TO_QUINTESSENCE, SocketClient.getInstance().isMonitor());
    }

    @Override
    public void onOpened() {
        super.onOpened();
        wbContent.setOnResizedToReInit(true);
        // Posting delays initParams until after layout, so the measured sizes it reads are set.
        wbContent.post(this::initParams);
    }

    @Override
    protected void onClosing() {
        super.onClosing();
        // Also resets brush parameters and clears the board, so the next opening starts empty.
        whiteBoardButtonsUtil.dismissAllPop();
        whiteBoardButtonsUtil.reloadBrushParams();
        wbContent.setOnResizedToReInit(false);
        wbContent.clear();
    }

    /**
     * The allowed range for the toolbar's top-left corner. left and top are floats so that drag
     * deltas keep their fractions, and they are truncated only when written into margins.
     */
    private Rect displayArea;
    private float left, top;

    /**
     * With 1920x1080 content, a 600x80 toolbar and bottomDis of 40 px, left = 660 and top = 960,
     * which centres the toolbar horizontally 40 px above the bottom. The content is made visible
     * only after the toolbar has been placed.
     */
    private void initParams() {
        int dWidth = contentView.getMeasuredWidth();
        int dHeight = contentView.getMeasuredHeight();
        int w = sllToolContainer.getMeasuredWidth();
        int h = sllToolContainer.getMeasuredHeight();
        displayArea = new Rect(0, 0, dWidth - w, dHeight - h);
        left = (dWidth - w) / 2f;
        top = dHeight - h - bottomDis;
        refreshPosition();
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Each axis is clamped on its own: with a right bound of 1320 and left at 1300, a +50 drag
     * gives 1350, which is clamped to 1320. This method needs displayArea to be set, either by
     * initParams or by the re-init listener.
     */
    private void refreshPosition(float diffX, float diffY) {
        float addLeft = left + diffX;
        float addTop = top + diffY;
        if (addLeft < displayArea.left)
            this.left = displayArea.left;
        else if (addLeft > (float) displayArea.right)
            this.left = (float) displayArea.right;
        else this.left = addLeft;
        if (addTop < displayArea.top)
            this.top = displayArea.top;
        else if (addTop > (float) displayArea.bottom)
            this.top = (float) displayArea.bottom;
        else this.top = addTop;
        refreshPosition();
    }

    /**
     * Relies on the toolbar having FrameLayout parameters and on contentView being a ViewGroup
     * that holds it.
     */
    private void refreshPosition() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sllToolContainer.getLayoutParams();
        layoutParams.leftMargin = (int) this.left;
        layoutParams.topMargin = (int) this.top;
        ((ViewGroup) this.contentView).updateViewLayout(sllToolContainer, layoutParams);
    }

    /**************************功能按钮区start***********************************/

    /**
     * 功能按钮点击处理
     */
    private void switchWbTool(DefaultIconButtonItem itemData, View view) {
        // Keys not listed here are ignored. PUSH_TO_SHOW is checked separately after the switch.
        int key = itemData.getKey();
        switch (key) {
            case WhiteBoardKey.SAVE:
                doSave();
                break;
            case WhiteBoardKey.EXIT:
                doExit();
                break;
            case WhiteBoardKey.COLLECT:
                doCollect();
                break;
            case WhiteBoardKey.ADD_TO_QUINTESSENCE:
                doAddToQuintessence();
                break;
        }
        if (key == WhiteBoardKey.PUSH_TO_SHOW)
            doPushToShow();
    }

    /**
     * Always runs on the main thread and re-posts itself there if called from elsewhere. It hides
     * the toolbar and the "more" popup so they are left out of the snapshot, waits 125 ms for the
     * redraw, takes the snapshot, shows both again, then passes the bitmap to the callback on the
     * main thread.
     */
    private void captureScreen(Action<Bitmap> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sllToolContainer.post(() -> captureScreen(callback));
            return;
        }
        DefaultIconButtonsPopWindow pop_more = whiteBoardButtonsUtil.getMoreButtonsPopWindow();
        if (null != pop_more)
            pop_more.getContentView().setVisibility(View.INVISIBLE);
        sllToolContainer.setVisibility(View.INVISIBLE);
        sllToolContainer.postDelayed(() -> {
            Bitmap bitmap = ScreenCaptureManage.getSnapshot();

            sllToolContainer.setVisibility(View.VISIBLE);
            if (null != pop_more)
                pop_more.getContentView().setVisibility(View.VISIBLE);

            callback.onAction(bitmap);
        }, 125);
    }

    /**
     * 保存
     */
    private void doSave() {
        // While the loading dialog is showing, another save is ignored.
        if (isLoadDialogShowing())
            return;
        captureScreen(bitmap -> {
            showLoading(R.string.tip_saving);
            // Compression and file writing run on the executor, off the main thread. The name is
            // "postil_" plus the current time in hex milliseconds; for example, 255 ms gives
            // postil_ff.jpg.
            executor.execute(() -> {
                File compressDir = FileManager.getInstance().getCompressDir();
                File file = new File(compressDir,
                        "postil_" + Long.toHexString(System.currentTimeMillis())
                                + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            out);
                    // Registers the file as a saved image under the current subject name. The
                    // bitmap is recycled in finally on both success and failure, so the callback
                    // must not keep it.
                    FileManager.getInstance().addOtherTypeFile(file,
                            file.getName(), FileTable.SRC_TYPE_SAVE_IMG,
                            SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                    hideLoading(R.string.tip_save_success);
                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading(R.string.tip_save_failed);
                } finally {
                    bitmap.recycle();
                }
            });
        });
    }

    /**
     * 退出
     */
    private void doExit() {
        if (null != postilConfirmDialog)
            return;
        History history = wbContent.getHistory();
        // History is required to be non-null here; a null history fails with AssertionError.
        if (null == history)
            throw new AssertionError();
        // With nothing to undo there is nothing to lose, so the overlay closes without asking.
        if (!history.isUndoAble()) {
            close();
            return;
        }
        postilConfirmDialog = new PostilConfirmDialog(mContext, ActivityStackManager.getInstance()) {
            @Override
            protected void onConfirm() {
                // Follows the same path as doSave but writes PNG. On success it closes the
                // overlay, posted to run on the main thread; after a failure the overlay stays
                // open.
                if (FloatPostil.this.isLoadDialogShowing())
                    return;
                FloatPostil.this.captureScreen(bitmap -> {
                    showLoading(R.string.tip_saving);
                    FloatPostil.this.executor.execute(() -> {
                        File compressDir = FileManager.getInstance().getCompressDir();
                        File file = new File(compressDir,
                                "postil_" + Long.toHexString(System.currentTimeMillis())
                                        + ".png");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                    out);
                            FileManager.getInstance().addOtherTypeFile(file,
                                    file.getName(), FileTable.SRC_TYPE_SAVE_IMG,
                                    SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                            hideLoading(R.string.tip_save_success);
                            contentView.post(FloatPostil.this::close);
                        } catch (IOException e) {
                            e.printStackTrace();
                            hideLoading(R.string.tip_save_failed);
                        } finally {
                            bitmap.recycle();
                        }
                    });
                });
            }

            // Cancelling or dismissing the dialog some other way closes the overlay without
            // saving.
            @Override
            protected void onCancel() {
                FloatPostil.this.close();
            }

            @Override
            protected void OnOtherOptionToDismiss() {
                FloatPostil.this.close();
            }

            @Override
            protected void onDismiss() {
                FloatPostil.this.postilConfirmDialog = null;
            }
        };
        postilConfirmDialog.show();
    }

    /**
     * 添加到收藏
     */
    private void doCollect() {
        // Follows the same path as doSave, but the file is registered as a student collection. Its
        // prefix has no underscore before the hex time.
        if (isLoadDialogShowing())
            return;
        captureScreen(bitmap -> {
            showLoading(R.string.tip_adding);
            executor.execute(() -> {
                File compressDir = FileManager.getInstance().getCompressDir();
                File file = new File(compressDir,
                        "postil_to_collect"
                                + Long.toHexString(System.currentTimeMillis())
                                + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            out);
                    FileManager.getInstance().addOtherTypeFile(file,
                            file.getName(), FileTable.SRC_TYPE_STUDENT_COLLECTION,
                            SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                    hideLoading(R.string.tip_add_to_collection_success);

                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading(R.string.tip_add_to_collection_failed);
                } finally {
                    bitmap.recycle();
                }
            });
        });
    }

    /**
     * 添加到精华集
     */
     private void doAddToQuintessence() {
         // Here the file is not registered with FileManager. It is handed to
         // SocketClient.addFileToCollection, and the loading dialog closes with whatever message
         // that callback returns. The bitmap can be recycled before the callback arrives because
         // the file is already written by then.
         if (isLoadDialogShowing())
             return;
         captureScreen(bitmap -> {
            showLoading(R.string.tip_adding);
            executor.execute(() -> {
                File saveDir = FileManager.getInstance().getCompressDir();
                File file = new File(saveDir,
                        "postil_to_quintessence"
                                + Long.toHexString(System.currentTimeMillis())
                                + ".jpg");
                 try (FileOutputStream out = new FileOutputStream(file)) {
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                             out);
                     SocketClient.getInstance().addFileToCollection(file, (ok, msg) -> {
                         hideLoading(msg);
                     });
                 } catch (IOException e) {
                     e.printStackTrace();
                     hideLoading(R.string.tip_add_to_quintessence_failed);
                 } finally {
                     bitmap.recycle();
                 }
            });
        });
     }

    /**
     * 推送到白板展示
     */
    private void doPushToShow() {
        // No file is written, and the loading dialog is hidden as soon as the executor task
        // starts.
        if (isLoadDialogShowing())
            return;
        captureScreen(bitmap -> {
            showLoading(R.string.tip_pushing);
            executor.execute(() -> {
                hideLoading();
                // On success it posts switchToBoard first and then the crop event carrying the
                // bitmap, which is not recycled here because it travels with the event. The
                // overlay close is posted no matter what ok turns out to be.
                App.getInstance().takeToTaskTopAndHome(ok -> {
                    if (!ok)
                        toastMsg(R.string.tip_push_failed);
                    else {
                        //通知更新画板图片
                        EventBus.getDefault().post(new MyEvent(EventTag.switchToBoard));
                        EventBus.getDefault().post(new MyEvent(EventTag.EventWhiteBoardCrop, bitmap));
                    }
                });
                contentView.post(this::close);
            });
        });
    }
}
