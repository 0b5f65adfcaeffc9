/*
 * Runs a full-screen floating overlay that captures the screen, shows the capture as the
 * whiteboard background, and lets the user select an area, annotate it, then save it or send it
 * elsewhere. open() asks for a snapshot asynchronously and holds the bitmap in cacheImage. The
 * base open() then runs, and onOpened posts initParams to crop that bitmap to the board's screen
 * area and start selection. The crop listener hides the toolbar while an area is dragged and
 * places it beside the finished area. The action buttons pull the crop on the executor, write a
 * JPEG and hand it on by file, event or socket; cancel ends the crop and closes.
 */
package edu.jalnevan.student.float_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.CropModule;
import com.smart.edu.whiteboard.modules.pen.PenParams;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.float_views.incident.Screenshot;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.float_view.BaseFloat;
import edu.jalnevan.view_lib.white_board.BaseStyleChanger;
import edu.jalnevan.view_lib.white_board.BaseWhiteBoardController;
import edu.jalnevan.view_lib.white_board.PenPopWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The only constructor takes an activity stack manager, so this view cannot be inflated from XML;
 * the lint warning about standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class FloatScreenshot extends BaseFloat {
    /**
     * Toolbar container holding confirm, cancel and the annotation buttons. It is also the root
     * the controller searches for its buttons.
     */
    private ViewGroup btnGroup;
    private MyWhiteBoardController controller;

    private WhiteBoard wb;
    /**
     * btnW and btnH are the toolbar's measured size, read in initParams. rectHalf is half the
     * handle width plus one, and after dip2px it becomes the gap between the crop area and the
     * toolbar.
     */
    private int btnW, btnH, rectHalf = 0;

    /**
     * Full-screen snapshot, kept from the snapshot callback until loadBackground crops and
     * recycles it; null at other times.
     */
    private Bitmap cacheImage = null;
    /**
     * True while a snapshot request is pending, so a second open() call does not start another
     * capture.
     */
    private boolean screenshotting = false;

    /**
     * onBegin hides the toolbar when a new selection starts so it cannot cover the drag.
     * onChanging does nothing, so the toolbar stays hidden until onChanged positions it against
     * the final area.
     */
    private final CropModule.OnAreaSelectListener onAreaSelectListener = new CropModule.OnAreaSelectListener() {
        @Override
        public void onBegin() {
            btnGroup.setVisibility(View.GONE);
        }

        @Override
        public void onChanging(RectF currentArea) {
        }

        @Override
        public void onChanged(RectF area) {
            refreshBtnGroupPosition(area);
            btnGroup.setVisibility(View.VISIBLE);
        }
    };

    /**
     * findView must come first, because initVal builds the controller and crop module from wb and
     * btnGroup.
     */
    public FloatScreenshot(Context context, IActivityStackManager activityManager) {
        super(context, activityManager);
        // Assigning replaces any flags params held before. FLAG_NOT_TOUCH_MODAL lets touches
        // outside this window reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        findView();
        initVal();
        initView();
        initListener();
    }

    @Override
    protected View OnInflate() {
        return inflate(R.layout.float_screenshot);
    }

    private void findView() {
        wb = (WhiteBoard) findViewById(R.id.float_screenshot_white_board);
        btnGroup = (ViewGroup) findViewById(R.id.float_screenshot_btn_group);
    }

    /**
     * The anonymous controller's onClose also runs btnCancelClick, so closing from the controller
     * ends the crop and closes the overlay.
     */
    private void initVal() {
        controller = new MyWhiteBoardController(wb, btnGroup) {
            @Override
            protected void onClose() {
                super.onClose();
                btnCancelClick();
            }
        };
        controller.init();

        float line_with = mContext.getResources().getDimension(R.dimen.float_screenshot_line_width);
        float rect_width = mContext.getResources().getDimension(R.dimen.float_screenshot_rect_width);
        // Truncates half the width, then adds one; for example, 25.0 gives 12.5, then 12, then 13.
        rectHalf = (int) (rect_width / 2) + 1;
        float min_width_height = mContext.getResources().getDimension(R.dimen.float_screenshot_min_width_height);

        CropModule cropModule = wb.getCropModule();
        cropModule.setControlsColor(mContext.getColor(R.color.float_screenshot_controller_color));
        cropModule.setBgColor(mContext.getColor(R.color.float_screenshot_bg_color));
        cropModule.setLineColor(mContext.getColor(R.color.float_screenshot_line_color));
        cropModule.setMinWidth(min_width_height);
        cropModule.setMinHeight(min_width_height);
        cropModule.setLineType(CropModule.LineType.SOLID);
        cropModule.setRoundControls(true);
        cropModule.setLineWidth(line_with);
        cropModule.setControlsWidth(rect_width);
        cropModule.setOnAreaSelectListener(onAreaSelectListener);
    }

    private void initView() {
        wb.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initListener() {
        btnGroup.findViewById(R.id.btn_float_screenshot_confirm).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                btnConfirmClick();
            }
        });
        btnGroup.findViewById(R.id.btn_float_screenshot_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                btnCancelClick();
            }
        });
    }

    /**
     * Returns early if the overlay is already added or a capture is pending. On a null image only
     * a failure toast is shown. On success the bitmap is cached before the base open() runs, and
     * the pending flag is cleared in both branches.
     */
    @Override
    public void open() {
        if (isAdded() || screenshotting) return;
        screenshotting = true;
        // An empty class list is passed to the snapshot call.
        ArrayList<Class<?>> withOut = new ArrayList<>();
        Screenshot.getSnapshotHideFloatViews(withOut, image -> {
            if (image == null) {
                toastMsg(R.string.tip_open_failed);
            } else {
                cacheImage = image;
                super.open();
            }
            screenshotting = false;
        });
    }

    /**
     * Content stays invisible until initParams has loaded the background and started selection, so
     * an unprepared overlay is never shown.
     */
    @Override
    protected void onOpening() {
        super.onOpening();
        contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * initParams is posted rather than called, so it runs after a layout pass, when the board and
     * toolbar have measured sizes and a screen location.
     */
    @Override
    public void onOpened() {
        controller.reset();
        wb.setOnResizedToReInit(true);
        wb.post(this::initParams);
    }

    /**
     * Clears the board and announces on EventBus that the screenshot overlay is closing.
     */
    @Override
    protected void onClosing() {
        super.onClosing();
        wb.setOnResizedToReInit(false);
        wb.clear();
        EventBus.getDefault().post(new MyEvent(EventTag.EventFloatSomeoneClose, FloatEventUtil.FloatWho.SCREENSHOT));
    }

    /**
     * One-shot flag: the next initParams shows the double-click tip and resets the flag, so the
     * tip appears on only one open after it is set.
     */
    public static boolean ShowDoubleTip = false;

    /**
     * Order matters. The background loads first. The toolbar is made INVISIBLE, not GONE, before
     * its measured size is read. Selection starts, then the toolbar is hidden until an area
     * exists, and only then is the content revealed.
     */
    private void initParams() {
        loadBackground();
        btnGroup.setVisibility(View.INVISIBLE);

        btnW = btnGroup.getMeasuredWidth();
        btnH = btnGroup.getMeasuredHeight();

        CropModule cropModule = wb.getCropModule();
        cropModule.setCropMode(CropModule.CropMode.ONLY_CROP);
        cropModule.setSelectMode(CropModule.SelectMode.CONTROLLER_SLID);
        if (ShowDoubleTip) {
            cropModule.setShowDoubleClickTip(mContext.getString(R.string.float_screenshot_double_click_tip));
            ShowDoubleTip = false;
        } else {
            cropModule.setShowDoubleClickTip(null);
        }
        cropModule.startSelectCrop();
        btnGroup.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Cuts out the part of the snapshot under the whiteboard, clamping width and height to the
     * bitmap's edges. For example, with a 1920x1080 snapshot and the board at (0,40) measuring
     * 1920x1080, h becomes 1040. If nothing remains, it toasts and closes. Returns at once when no
     * snapshot is cached.
     */
    private void loadBackground() {
        if (cacheImage == null) return;
        int w = wb.getMeasuredWidth(), h = wb.getMeasuredHeight();
        int[] location = new int[2];
        wb.getLocationOnScreen(location);
        if (location[0] + w > cacheImage.getWidth()) {
            w = cacheImage.getWidth() - location[0];
        }
        if (location[1] + h > cacheImage.getHeight()) {
            h = cacheImage.getHeight() - location[1];
        }
        if (w <= 0 || h <= 0) {
            Toast.makeText(wb.getContext(), "加载截图出错!", Toast.LENGTH_SHORT).show();
            close();
            return;
        }
        Bitmap crop = Bitmap.createBitmap(cacheImage, location[0], location[1], w, h);
        // The background file name is a hex timestamp in the compress directory.
        File save = new File(FileManager.getInstance().getCompressDir(), "capture_bg_" + Long.toHexString(System.currentTimeMillis()) + ".png");
        wb.setBackgroundImage(crop, save);
        // Releases the snapshot and clears the field, so a later call returns early.
        cacheImage.recycle();
        cacheImage = null;
    }


    /**
     * When showLoading returns false the click is ignored. Off the UI thread, the crop is written
     * as a JPEG and registered as a crop-type file under the current subject name. On success the
     * cancel path is posted back to the UI thread to end the crop and close. On
     * FileNotFoundException only a failure message is shown and the overlay stays open.
     */
    private void btnConfirmClick() {
        if (!showLoading(R.string.tip_saving)) return;
        executor.execute(() -> {
            //取出截图
            Bitmap bitmap = wb.getCropModule().getCrop();
            //保存
            File file = new File(FileManager.getInstance().getCompressDir(), "screenshot_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
            try {
                writeJpeg(bitmap, file);
                FileManager.getInstance().addOtherTypeFile(file, file.getName(), FileTable.SRC_TYPE_CROP, SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                hideLoading(R.string.tip_save_success);
                contentView.post(this::btnCancelClick);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hideLoading(R.string.tip_save_failed);
            }
        });
    }

    /**
     * Ends the crop without applying it (false), dismisses the pen popup, then closes. It is
     * reached from cancel, from the controller's onClose and after a successful save.
     */
    private void btnCancelClick() {
        wb.getCropModule().endCrop(false);
        controller.onHide();
        close();
    }

    /**
     * Writes at full JPEG quality. The stream is closed in finally even if compress throws, and an
     * IOException on close is only logged. A FileNotFoundException from opening the file
     * propagates, and callers treat it as the failure signal.
     */
    private static void writeJpeg(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vertically, if the space below the area is smaller than the toolbar plus the gap, the
     * toolbar goes inside the area's bottom edge; otherwise it goes just below. For example,
     * h=1080, bottom=1000, ch=80, gap 13: 80 < 93, so top=907. Horizontally it defaults to
     * right-aligned, but moves to the area's left plus the gap when that is further left. For
     * example, w=1920, cw=400 gives 1507; with rect.left=100 the result is 113.
     */
    private void refreshBtnGroupPosition(RectF rect) {
        int halfPx = dip2px(rectHalf);
        int w = wb.getWidth(), h = wb.getHeight();
        int cw = btnW, ch = btnH;

        int top;
        if (h - rect.bottom < ch + halfPx) {
            top = (int) (rect.bottom - ch - halfPx);
        } else {
            top = (int) (rect.bottom + halfPx);
        }
        int left = w - cw - halfPx;
        if (left > rect.left) {
            left = (int) (rect.left + halfPx);
        }

        // Positions are set as absolute translation offsets.
        btnGroup.setTranslationX(left);
        btnGroup.setTranslationY(top);
    }


    /**
     * Binds the annotation buttons to the whiteboard and keeps the pen line index in shared
     * preferences. The outer initVal builds it and then calls init() once root, cropModule and the
     * pen window are set.
     */
    private abstract class MyWhiteBoardController extends BaseWhiteBoardController {
        public MyWhiteBoardController(WhiteBoard whiteBoard, ViewGroup controllerGroup) {
            super(whiteBoard);
            root = controllerGroup;
            cropModule = whiteBoard.getCropModule();
            // On dismiss the chosen line index becomes the default and is saved, so the next reset
            // applies it again.
            penPopWindow = new PenPopWindow(whiteBoard.getContext(), whiteBoard) {
                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    defaultPenLine = lineIndex;
                    SPUtils.putInt(SpConstant.screenshotLine, lineIndex);
                }
            };
            // Loads the saved line index, falling back to 0 when none is stored.
            defaultPenLine = SPUtils.getInt(SpConstant.screenshotLine, defaultPenLine);
            penPopWindow.hidePenType();
        }

        private final ViewGroup root;
        private final CropModule cropModule;
        private final PenPopWindow penPopWindow;

        private int defaultPenLine = 0;

        private View btnWhiteBoardRectangle;
        private View btnWhiteBoardCircle;
        private View btnWhiteBoardPencil;
        private View btnWhiteBoardMosaic;

        private View btnWhiteBoardPushToStaticShow;
        private View btnWhiteBoardPushToWhiteBoard;
        private View btnWhiteBoardAddToQuintessence;
        private View btnWhiteBoardCollect;

        /**
         * Buttons are found by id under the toolbar; any may be null if the layout lacks it, which
         * the null checks in initView and initListener allow for. btnWhiteBoardUndo is a
         * base-class field.
         */
        @Override
        protected void initVal() {
            btnWhiteBoardUndo = root.findViewById(R.id.btn_float_screenshot_undo);
            btnWhiteBoardRectangle = root.findViewById(R.id.btn_float_screenshot_rectangle);
            btnWhiteBoardCircle = root.findViewById(R.id.btn_float_screenshot_circle);
            btnWhiteBoardPencil = root.findViewById(R.id.btn_float_screenshot_pencil);
            btnWhiteBoardMosaic = root.findViewById(R.id.btn_float_screenshot_mosaic);

            btnWhiteBoardPushToStaticShow = root.findViewById(R.id.btn_float_screenshot_push_to_static_show);
            btnWhiteBoardPushToWhiteBoard = root.findViewById(R.id.btn_float_screenshot_push_to_whiteboard);
            btnWhiteBoardAddToQuintessence = root.findViewById(R.id.btn_float_screenshot_add_to_quintessence);
            btnWhiteBoardCollect = root.findViewById(R.id.btn_float_screenshot_collect);
        }

        /**
         * Puts every found button into NORMAL status. The quintessence button is shown only when
         * SocketClient reports monitor mode.
         */
        @Override
        protected void initView() {
            super.initView();

            if (btnWhiteBoardRectangle != null)
                styleChanger.switchBtnStatus(btnWhiteBoardRectangle, BaseStyleChanger.BtnStatus.NORMAL);
            if (btnWhiteBoardCircle != null)
                styleChanger.switchBtnStatus(btnWhiteBoardCircle, BaseStyleChanger.BtnStatus.NORMAL);
            if (btnWhiteBoardPencil != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardPencil, BaseStyleChanger.BtnStatus.NORMAL);
            }
            if (btnWhiteBoardMosaic != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardMosaic, BaseStyleChanger.BtnStatus.NORMAL);
            }
            if (btnWhiteBoardPushToStaticShow != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardPushToStaticShow, BaseStyleChanger.BtnStatus.NORMAL);
            }
            if (btnWhiteBoardPushToWhiteBoard != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardPushToWhiteBoard, BaseStyleChanger.BtnStatus.NORMAL);
            }

            if (btnWhiteBoardAddToQuintessence != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardAddToQuintessence, BaseStyleChanger.BtnStatus.NORMAL);
            }
            if (btnWhiteBoardCollect != null) {
                styleChanger.switchBtnStatus(btnWhiteBoardCollect, BaseStyleChanger.BtnStatus.NORMAL);
            }
            if (!SocketClient.getInstance().isMonitor()) {
                btnWhiteBoardAddToQuintessence.setVisibility(View.GONE);
            } else {
                btnWhiteBoardAddToQuintessence.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each of the four drawing tools first switches the crop module from the ONLY_CROP mode
         * set in initParams to CROP_PAINT, and only then selects its paint type.
         */
        @Override
        public void initListener() {
            super.initListener();

            if (btnWhiteBoardRectangle != null)
                btnWhiteBoardRectangle.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
                        btnWhiteBoardRectangleClick();
                    }
                });

            if (btnWhiteBoardCircle != null)
                btnWhiteBoardCircle.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
                        btnWhiteBoardCircleClick();
                    }
                });

            if (btnWhiteBoardPencil != null)
                btnWhiteBoardPencil.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
                        btnWhiteBoardPencilClick();
                    }
                });

            if (btnWhiteBoardMosaic != null)
                btnWhiteBoardMosaic.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
                        btnWhiteBoardMosaicClick();
                    }
                });

            if (btnWhiteBoardPushToStaticShow != null)
                btnWhiteBoardPushToStaticShow.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        btnWhiteBoardPushToStaticShowClick();
                    }
                });
            if (btnWhiteBoardPushToWhiteBoard != null)
                btnWhiteBoardPushToWhiteBoard.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        btnWhiteBoardPushToWhiteBoardClick();
                    }
                });

            if (btnWhiteBoardAddToQuintessence != null)
                btnWhiteBoardAddToQuintessence.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        btnWhiteBoardAddToQuintessenceClick();
                    }
                });
            if (btnWhiteBoardCollect != null)
                btnWhiteBoardCollect.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        btnWhiteBoardCollectClick();
                    }
                });
        }

        /**
         * Restores the pen popup to the saved line, colour index 4 and type 0, applies it to the
         * board, then resets the button states. It runs on every open and from initWb.
         */
        public void reset() {
            penPopWindow.setLineIndex(defaultPenLine);
            penPopWindow.setColorIndex(4);
            penPopWindow.setTypeIndex(0);
            penPopWindow.initWb();
            initView();
        }

        /**
         * Runs the base board setup, then applies the pen defaults.
         */
        @Override
        protected void initWb() {
            super.initWb();
            reset();
        }

        /**
         * Dismisses the pen popup only if it is showing.
         */
        public void onHide() {
            if (penPopWindow != null && penPopWindow.isShowing())
                penPopWindow.dismiss();
        }

        /**
         * Marks the button active and selects the paint tool with the rectangle type.
         */
        private void btnWhiteBoardRectangleClick() {
            styleChanger.switchBtnStatus(btnWhiteBoardRectangle, BaseStyleChanger.BtnStatus.ACTIVE);
            wb.selectTool(WhiteBoard.Tool.PAINT);
            wb.selectPaintType(PenParams.Type.RECTANGLE);
        }

        /**
         * Marks the button active and selects the paint tool with the ellipse type.
         */
        private void btnWhiteBoardCircleClick() {
            styleChanger.switchBtnStatus(btnWhiteBoardCircle, BaseStyleChanger.BtnStatus.ACTIVE);
            wb.selectTool(WhiteBoard.Tool.PAINT);
            wb.selectPaintType(PenParams.Type.ELLIPSE);
        }

        /**
         * Marks the button active and selects pencil painting. It also opens the pen popup
         * anchored to the pencil button, unlike the other tools.
         */
        private void btnWhiteBoardPencilClick() {
            styleChanger.switchBtnStatus(btnWhiteBoardPencil, BaseStyleChanger.BtnStatus.ACTIVE);
            wb.selectTool(WhiteBoard.Tool.PAINT);
            wb.selectPaintType(PenParams.Type.PENCIL);
            penPopWindow.show(btnWhiteBoardPencil);
        }

        /**
         * Marks the button active and selects the paint tool with the mosaic type.
         */
        private void btnWhiteBoardMosaicClick() {
            styleChanger.switchBtnStatus(btnWhiteBoardMosaic, BaseStyleChanger.BtnStatus.ACTIVE);
            wb.selectTool(WhiteBoard.Tool.PAINT);
            wb.selectPaintType(PenParams.Type.MOSAIC);
        }

        /**
         * Dismisses the pen popup. The anonymous subclass in the outer initVal extends this to run
         * btnCancelClick.
         */
        protected void onClose() {
            if (penPopWindow != null) {
                penPopWindow.dismiss();
            }
        }

        //推送到静态展示
        private void btnWhiteBoardPushToStaticShowClick() {
            if (!showLoading(R.string.tip_pushing)) return;
            executor.execute(() -> {
                //取出截图
                Bitmap bitmap = wb.getCropModule().getCrop();
                hideLoading();

                App.getInstance().takeToTaskTopAndHome((ok) -> {
                    if (!ok) {
                        toastMsg(R.string.tip_push_failed);
                    } else {
                        EventBus.getDefault().post(new MyEvent(EventTag.switchToBoard));
                        EventBus.getDefault().post(new MyEvent(EventTag.EventWhiteBoardCrop, bitmap));
                    }
                });
                contentView.post(this::onClose);
            });
        }

        //推送到白板
        private void btnWhiteBoardPushToWhiteBoardClick() {
            if (!showLoading(R.string.tip_pushing)) return;
            executor.execute(() -> {
                //取出截图
                Bitmap bitmap = wb.getCropModule().getCrop();
                //保存
                File file = new File(FileManager.getInstance().getWbCropDir(), "wb_to_wb" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                try {
                    writeJpeg(bitmap, file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideLoading(R.string.tip_push_failed);
                    return;
                } finally {
                    bitmap.recycle();//完成后可回收
                }
                hideLoading();
                App.getInstance().takeToTaskTopAndHome((ok) -> {
                    if (!ok) {
                        toastMsg(R.string.tip_push_failed);
                    } else {
                        EventBus.getDefault().post(new MyEvent(EventTag.switchToBoard));
                        EventBus.getDefault().post(new MyEvent(EventTag.EventPushBgFileToWhiteBoard, file.getAbsolutePath()));
                    }
                });
                contentView.post(this::onClose);
            });
        }

        //添加到收藏
        private void btnWhiteBoardCollectClick() {
            if (!showLoading(R.string.tip_adding)) return;
            executor.execute(() -> {
                //取出截图
                Bitmap bitmap = wb.getCropModule().getCrop();
                //保存
                File file = new File(FileManager.getInstance().getCompressDir(), "wb_to_collect" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                try {
                    writeJpeg(bitmap, file);
                    FileManager.getInstance().addOtherTypeFile(file, file.getName(), FileTable.SRC_TYPE_STUDENT_COLLECTION, SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                    hideLoading(R.string.tip_add_to_collection_success);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideLoading(R.string.tip_add_to_collection_failed);
                } finally {
                    bitmap.recycle();
                }
            });
        }

        //添加到精粹
        private void btnWhiteBoardAddToQuintessenceClick() {
            if (!showLoading(R.string.tip_adding)) return;
            executor.execute(() -> {
                //取出截图
                Bitmap bitmap = wb.getCropModule().getCrop();
                //保存
                File file = new File(FileManager.getInstance().getCompressDir(), "wb_to_quintessence" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                try {
                    writeJpeg(bitmap, file);
                    SocketClient.getInstance().addFileToCollection(file, (ok, msg) -> hideLoading(msg));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideLoading(R.string.tip_add_to_quintessence_failed);
                } finally {
                    bitmap.recycle();
                }
            });
        }


        /**
         * Installs the screenshot-specific handlers for button status changes.
         */
        @Override
        protected void createStyleChanger() {
            styleChanger = new MyStyleChanger(this);
        }

        /**
         * Undo and the two push buttons use the plain status handler. The four drawing tools are
         * registered between startGroup and endGroup and also swap their icons.
         */
        private class MyStyleChanger extends BaseStyleChanger {
            public MyStyleChanger(MyWhiteBoardController controller) {
                registerMethod(controller.btnWhiteBoardUndo, this::mSwitchStatus);

                startGroup();
                registerMethod(controller.btnWhiteBoardRectangle, this::switchRectangle);
                registerMethod(controller.btnWhiteBoardCircle, this::switchCircle);
                registerMethod(controller.btnWhiteBoardPencil, this::switchPencil);
                registerMethod(controller.btnWhiteBoardMosaic, this::switchMosaic);
                endGroup();


                registerMethod(controller.btnWhiteBoardPushToStaticShow, this::mSwitchStatus);
                registerMethod(controller.btnWhiteBoardPushToWhiteBoard, this::mSwitchStatus);
            }

            /**
             * Passes the status straight to the base switchStatus, in the signature registerMethod
             * accepts.
             */
            public void mSwitchStatus(View v, BtnStatus status) {
                switchStatus(v, status);
            }


            /**
             * Applies the base status, then the icon: NORMAL and DISABLE share the idle icon, and
             * ACTIVE uses the active one. The registered view must be an ImageView or the cast
             * throws.
             */
            public void switchRectangle(View v, BtnStatus status) {
                switchStatus(v, status);
                ImageView iv = (ImageView) v;
                switch (status) {
                    case NORMAL:
                    case DISABLE:
                        iv.setImageResource(R.mipmap.ic_screenshot_rectangle);
                        break;
                    case ACTIVE:
                        iv.setImageResource(R.mipmap.ic_screenshot_rectangle_active);
                        break;
                }
            }

            /**
             * Same pattern as switchRectangle, with the circle icons.
             */
            public void switchCircle(View v, BtnStatus status) {
                switchStatus(v, status);
                ImageView iv = (ImageView) v;
                switch (status) {
                    case NORMAL:
                    case DISABLE:
                        iv.setImageResource(R.mipmap.ic_screenshot_circle);
                        break;
                    case ACTIVE:
                        iv.setImageResource(R.mipmap.ic_screenshot_circle_active);
                        break;
                }
            }

            /**
             * Same pattern as switchRectangle, with the pencil icons.
             */
            public void switchPencil(View v, BtnStatus status) {
                switchStatus(v, status);
                ImageView iv = (ImageView) v;
                switch (status) {
                    case NORMAL:
                    case DISABLE:
                        iv.setImageResource(R.mipmap.ic_screenshot_pencil);
                        break;
                    case ACTIVE:
                        iv.setImageResource(R.mipmap.ic_screenshot_pencil_active);
                        break;
                }
            }

            /**
             * Same pattern as switchRectangle, with the mosaic icons.
             */
            public void switchMosaic(View v, BtnStatus status) {
                switchStatus(v, status);
                ImageView iv = (ImageView) v;
                switch (status) {
                    case NORMAL:
                    case DISABLE:
                        iv.setImageResource(R.mipmap.ic_screenshot_mosaic);
                        break;
                    case ACTIVE:
                        iv.setImageResource(R.mipmap.ic_screenshot_mosaic_active);
                        break;
                }
            }
        }
    }
}
