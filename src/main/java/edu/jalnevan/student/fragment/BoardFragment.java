/*
 * Runs a student whiteboard with several pages, a pop-up menu, a page thumbnail list, pen-device
 * input and several ways to save, export or hand off a page. PageController owns the pages inside
 * flContainer and reports the shown page through onPageChanged to bindWhiteBoard, which sets
 * currentWhiteBoard; the tool-button helper reads that field whenever it acts. Pen listeners are
 * registered in onShow and removed in onHide, and their callbacks are moved to the main thread
 * through the handler. Save, export, collect and add-to-quintessence tasks run one at a time on a
 * single-thread executor. Each renders a page bitmap to a file in the compress directory and then
 * registers it with FileManager or SocketClient. Camera capture returns through the static
 * currentInstance, which routes TakePhotoActivity's result back to this fragment.
 */
package edu.jalnevan.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import cn.renrador.pen.model.RobotDevice;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.core.History;
import com.smart.edu.whiteboard.util.DataUtil;

import edu.jalnevan.pt_pen_lib.OnConnectStateChangeListener;
import edu.jalnevan.pt_pen_lib.OnInputListener;
import edu.jalnevan.pt_pen_lib.OnKeyEventListener;
import edu.jalnevan.pt_pen_lib.PtPenConnectActivity;
import edu.jalnevan.pt_pen_lib.PtPenManager;
import edu.jalnevan.pt_pen_lib.SimpleOnConnectStateChangeListener;
import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.white_board.WhiteBoardConf;
import edu.jalnevan.student.conf.white_board.WhiteBoardKey;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.fragment.show.ShowCreateFragmentDialog;
import edu.jalnevan.student.fragment.white_board.ThumbItem;
import edu.jalnevan.student.fragment.white_board.ThumbItemsAdapter;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.white_board.PageController;
import edu.jalnevan.student.white_board.ShowBordSelectDialog;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.core.Size;
import edu.jalnevan.view_lib.custom_view.ShadowLinearLayout;
import edu.jalnevan.view_lib.custom_view.ShadowRecyclerView;
import edu.jalnevan.view_lib.custom_view.TouchInterceptAbleFrameLayout;
import edu.jalnevan.view_lib.util.FileUriUtil;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonItem;
import edu.jalnevan.view_lib.white_board.DefaultWhiteBoardButtonsUtil;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class BoardFragment extends BaseFragment implements TakePhotoActivity.TakePhotoCallback {

    /**
     * Holds this fragment only while a camera capture is pending: switchWbTool sets it before
     * starting TakePhotoActivity, and onTakePhotoCallback and onDestroyView set it back to null.
     */
    private static BoardFragment currentInstance = null;

    /**
     * Returns null when no capture is pending, so a caller must check the result before calling
     * back.
     */
    public static TakePhotoActivity.TakePhotoCallback currentInstance() {
        return currentInstance;
    }

    public static BoardFragment newInstance() {
        Bundle args = new Bundle();
        BoardFragment fragment = new BoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_board;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Context mContext;

    /**
     * The setup order matters: initVal builds helpers around views that findView looks up
     * (sllToolContainer, flContainer), and initView calls pageController.addPage, which needs the
     * controller that initVal creates.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = view.getContext();
        findView();
        initVal();
        initView();
        initListener();
    }

    /**
     * Blocks touches to the board while a page transition runs; PageController's transition
     * callbacks switch it on and off.
     */
    private TouchInterceptAbleFrameLayout iafFrameLayout;
    private FrameLayout flContainer;
    private LinearLayout sllMenu;
    private LinearLayout sllPersonalSubmit;
    private LinearLayout sllAgentSubmit;
    private ShadowLinearLayout sllToolContainer;
    private LinearLayout llAddPage;
    private LinearLayout llLastPage;
    private LinearLayout llPageNum;
    private TextView tvPageNum;
    private LinearLayout llNextPage;
    /**
     * A full-screen overlay that hosts both the menu pop-up (sllMenuPop) and the thumbnail list
     * (srvList); tapping its empty area closes whichever one is open.
     */
    private FrameLayout flPopLayout;
    private ShadowLinearLayout sllMenuPop;
    private LinearLayout llSaveCurrent;
    private LinearLayout llSaveAll;
    private LinearLayout llOpenPicture;
    private LinearLayout llExportByPdf;
    private ShadowRecyclerView srvList;

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops a pending camera callback from reaching a fragment
        // whose views are gone. shutdown lets tasks already queued on the executor finish, but the
        // executor accepts no new ones.
        super.onDestroyView();
        currentInstance = null;
        if (executor != null)
            executor.shutdown();
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating; for
     * example, density 1.5 and 5 dp give 7.5 + 0.5 = 8.
     */
    protected int dip2px(int dip) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dip) * density + 0.5f);
    }

    private void findView() {
        iafFrameLayout = findViewById(R.id.iaf_root);
        flContainer = findViewById(R.id.fl_container);
        sllMenu = findViewById(R.id.ll_menu);
        sllPersonalSubmit = findViewById(R.id.ll_personal_submit);
        sllAgentSubmit = findViewById(R.id.ll_agent_submit);
        sllToolContainer = findViewById(R.id.sll_tool_container);
        llAddPage = findViewById(R.id.ll_add_page);
        llLastPage = findViewById(R.id.ll_last_page);
        llPageNum = findViewById(R.id.ll_page_num);
        tvPageNum = findViewById(R.id.tv_page_num);
        llNextPage = findViewById(R.id.ll_next_page);
        flPopLayout = findViewById(R.id.fl_pop_layout);
        sllMenuPop = findViewById(R.id.sll_menu_pop);
        llSaveCurrent = findViewById(R.id.ll_save_current);
        llSaveAll = findViewById(R.id.ll_save_all);
        llOpenPicture = findViewById(R.id.ll_open_picture);
        llExportByPdf = findViewById(R.id.ll_export_by_pdf);
        srvList = findViewById(R.id.srv_list);
    }

    /**
     * Builds the tool and "more" buttons in sllToolContainer from two ordered maps and forwards
     * tool actions and pen input to the current board.
     */
    private DefaultWhiteBoardButtonsUtil whiteBoardButtonsUtil;
    /**
     * May be null when the tool map has no entry for the quintessence key; onShow checks for that
     * before toggling the button.
     */
    private DefaultIconButtonItem addToQuintessenceItem;
    private WhiteBoard currentWhiteBoard;
    private List<ThumbItem> thumbItems;
    private ShowBordSelectDialog showBordSelectDialog;
    private ActivityResultLauncher<Void> photoLauncher;
    private ThumbItemsAdapter thumbItemsAdapter;
    private PageController pageController;
    private Handler handler;
    /**
     * These two fields track the highlighted thumbnail together: loadThumbs sets them, and the
     * click and delete handlers move them so that exactly one item is shown as selected.
     */
    private ThumbItem lastThumbSelectItem;
    private int lastThumbSelectIndex;
    /**
     * Target file for the next camera shot; onTakePhotoCallback may replace it with the path that
     * the capture activity actually wrote.
     */
    private File cacheCameraFile;
    private ShowCreateFragmentDialog currentShowCreateFragmentDialog;
    /**
     * Has a single worker, so save, export and collect jobs run one after another in the order
     * they were submitted.
     */
    private ScheduledThreadPoolExecutor executor;

    private void initVal() {
        executor = new ScheduledThreadPoolExecutor(1);
        LinkedHashMap<Integer, DefaultIconButtonItem> wbToolButtons = WhiteBoardConf.getWbIconButtons();
        LinkedHashMap<Integer, DefaultIconButtonItem> wbMoreButtons = WhiteBoardConf.getWbIconMoreButtons();
        whiteBoardButtonsUtil = new DefaultWhiteBoardButtonsUtil(mContext, wbToolButtons, wbMoreButtons, sllToolContainer) {
            @Override
            protected WhiteBoard getWhiteBoard() {
                return currentWhiteBoard;
            }

            // Only the line-width index is kept in shared preferences; the color and type indexes
            // come back at their defaults each time, and savePenParamsIndex ignores them.
            @Override
            protected PenParamsIndex getPenParamsIndex() {
                PenParamsIndex index = PenParamsIndex.DEFAULT();
                index.lineIndex = SPUtils.getInt(SpConstant.whiteBoardLine, 0);
                return index;
            }

            @Override
            protected void savePenParamsIndex(int colorIndex, int lineIndex, int typeIndex) {
                SPUtils.putInt(SpConstant.whiteBoardLine, lineIndex);
            }

            // The base class handles the built-in tools; when it returns false, the key is one of
            // the fragment's own actions (photo, pen device, collect, quintessence). The method
            // reports true in both cases.
            @Override
            public boolean switchWbTool(DefaultIconButtonItem item, View v) {
                if (!super.switchWbTool(item, v))
                    BoardFragment.this.switchWbTool(item, v);
                return true;
            }
        };
        addToQuintessenceItem = wbToolButtons.get(WhiteBoardKey.ADD_TO_QUINTESSENCE);
        thumbItems = new ArrayList<>();
        showBordSelectDialog = new ShowBordSelectDialog(mContext);
        // Activity-result launchers must be registered before the fragment is started, and
        // onViewCreated runs before onStart. The launcher feeds the picked Uri to onPhotoSelected.
        photoLauncher = registerForActivityResult(new IntentUtil.SelectPhotoContract(), uri -> onPhotoSelected(uri));
        // A main-looper handler used to bring pen callbacks and thumbnail results from other
        // threads onto the UI thread.
        handler = new Handler(Looper.getMainLooper());
        thumbItemsAdapter = new ThumbItemsAdapter() {
            @Override
            protected void onItemClick(int index, ThumbItem item) {
                onThumbItemClick(index, item);
            }

            @Override
            protected void onDeleteClick(int index, ThumbItem item) {
                onThumbDeleteClick(index);
            }
        };
        pageController = new PageController(flContainer) {
            @Override
            protected void onPageNumChanged(int current, int total) {
                // Fills the page label with the current page and the total page count through the
                // wb_page_num_format resource.
                tvPageNum.setText(String.format(getString(R.string.wb_page_num_format), current, total));
            }

            @Override
            protected void onPageChanged(WhiteBoard whiteBoard) {
                bindWhiteBoard(whiteBoard);
            }

            @Override
            protected void onTransitionStart() {
                // Touches are blocked for the length of a page transition so that no stroke lands
                // on a board that is still animating.
                iafFrameLayout.setInterceptTouch(true);
            }

            @Override
            protected void onTransitionEnd() {
                iafFrameLayout.setInterceptTouch(false);
            }
        };
    }

    private void initView() {
        // Touch stays blocked from the start, and only onTransitionEnd releases it; it remains
        // blocked until PageController reports the end of a transition.
        iafFrameLayout.setInterceptTouch(true);
        srvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        srvList.setAdapter(thumbItemsAdapter);
        // With no item animator, the notifyItemChanged calls that move the selection redraw the
        // two rows directly, without an animated change.
        srvList.setItemAnimator(null);
        flPopLayout.setVisibility(View.GONE);
        sllMenuPop.setVisibility(View.GONE);
        srvList.setVisibility(View.GONE);
        // Creates the first page; currentWhiteBoard stays null until PageController passes a board
        // to onPageChanged.
        pageController.addPage();
    }

    private void initListener() {
        sllMenu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openMenu();
            }
        });
        llPageNum.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openList();
            }
        });
        flPopLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                closePop();
            }
        });
        llAddPage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pageController.addPage();
            }
        });
        llLastPage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Bounds are left to PageController; on the first page this passes -1, and on the
                // last page the next button passes one past the end.
                pageController.goPage(pageController.getCurrentPageIndex() - 1);
            }
        });
        llNextPage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                pageController.goPage(pageController.getCurrentPageIndex() + 1);
            }
        });
        // The empty listener makes the menu clickable, so taps inside it are consumed and do not
        // reach flPopLayout, which would close it.
        sllMenuPop.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

            }
        });
        llSaveAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The action runs before closePop, so any dialog or progress it starts is already
                // on screen when the overlay fades out.
                doSaveAll();
                closePop();
            }
        });
        llSaveCurrent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                doSaveCurrent();
                closePop();
            }
        });
        llOpenPicture.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                doOpenPicture();
                closePop();
            }
        });
        llExportByPdf.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                doExportByPdf();
                closePop();
            }
        });
        sllPersonalSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // true marks a personal submission and false an agent submission; the flag is
                // passed through to the board-select dialog.
                doSubmit(true);
            }
        });
        sllAgentSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                doSubmit(false);
            }
        });
    }

    private boolean isPtPenConnected() {
        // The pen counts as connected exactly when the manager reports a device address.
        return PtPenManager.getInstance().getConnectedDeviceAddress() != null;
    }

    private void refreshPtPenBtn(boolean connected) {
        whiteBoardButtonsUtil.switchBtnActive(WhiteBoardKey.PEN_DEVICE, connected);
    }

    /**
     * Pen strokes first close any open pop-up so that it does not cover the drawing, then pass the
     * raw coordinates and pressure to the button helper, which applies them to the current board.
     */
    private OnInputListener inputListener = (x, y, isPenDown, w, h, p, p1) -> {
        closePop();
        whiteBoardButtonsUtil.penInput(x, y, isPenDown, w, h, p, p1);
    };

    /**
     * Connection changes are posted to the main-looper handler so that the button state changes on
     * the UI thread whichever thread reports them.
     */
    private OnConnectStateChangeListener connectStateChangeListener = new SimpleOnConnectStateChangeListener() {
        @Override
        public void onConnected(RobotDevice device) {
            handler.post(() -> refreshPtPenBtn(true));
        }

        @Override
        public void onDisconnected() {
            handler.post(() -> refreshPtPenBtn(false));
        }
    };

    /**
     * Undo and redo are posted to the UI thread; the null check covers a key press that arrives
     * before any board is bound.
     */
    private OnKeyEventListener keyEventListener = i -> {
        switch (i) {
            case 6:
                // 上一笔
                handler.post(() -> {
                    if (currentWhiteBoard != null)
                        currentWhiteBoard.undo();
                });
                break;
            case 7:
                // 下一笔
                handler.post(() -> {
                    if (currentWhiteBoard != null)
                        currentWhiteBoard.redo();
                });
                break;
        }
    };

    /**
     * Stays true until the fragment has been shown once, so a hide before any show does not tear
     * down listeners that were never added.
     */
    private boolean firstShow = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            firstShow = false;
            onShow();
        } else {
            if (!firstShow)
                onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            firstShow = false;
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden())
            onHide();
    }

    /**
     * The quintessence button is enabled only when SocketClient reports monitor status.
     */
    private void onShow() {
        if (addToQuintessenceItem != null) {
            whiteBoardButtonsUtil.switchBtnEnable(WhiteBoardKey.ADD_TO_QUINTESSENCE,
                    SocketClient.getInstance().isMonitor());
        }
        // Each listener is removed before it is added, so repeated onShow calls from onResume and
        // onHiddenChanged never register it twice.
        PtPenManager.getInstance().removeInputListener(inputListener);
        PtPenManager.getInstance().addInputListener(inputListener);
        PtPenManager.getInstance().removeConnectStateChangeListener(connectStateChangeListener);
        PtPenManager.getInstance().addConnectStateChangeListener(connectStateChangeListener);
        PtPenManager.getInstance().removeKeyEventListener(keyEventListener);
        PtPenManager.getInstance().addKeyEventListener(keyEventListener);
        boolean connected = isPtPenConnected();
        if (currentWhiteBoard != null && connected) {
            // Pen activation waits until the board finishes its initialisation.
            currentWhiteBoard.addOnFinishInitListener(() -> currentWhiteBoard.getPtPenModule().active());
        }
        refreshPtPenBtn(connected);
    }

    private void onHide() {
        // Closes every tool pop-up and the submit dialog and deactivates the pen on the board, so
        // nothing stays live while the fragment is off screen.
        whiteBoardButtonsUtil.dismissAllPop();
        if (showBordSelectDialog != null && showBordSelectDialog.isShowing())
            showBordSelectDialog.dismiss();
        if (currentWhiteBoard != null)
            currentWhiteBoard.getPtPenModule().deActive();
        PtPenManager.getInstance().removeInputListener(inputListener);
        PtPenManager.getInstance().removeConnectStateChangeListener(connectStateChangeListener);
        PtPenManager.getInstance().removeKeyEventListener(keyEventListener);
    }

    /**
     * Switches the bound board. The previous board's pen module is deactivated and its history
     * listener is cleared, so it stops reporting history changes. The new board's pen module
     * starts with the board's paint color, and the button helper is told to refresh for the new
     * board.
     */
    private void bindWhiteBoard(WhiteBoard whiteBoard) {
        // Binding the same board again would deactivate its pen and detach its history listener
        // for nothing, so it returns at once.
        if (currentWhiteBoard == whiteBoard) return;
        if (currentWhiteBoard != null) {
            currentWhiteBoard.getPtPenModule().deActive();
            History ht = currentWhiteBoard.getHistory();
            if (ht != null) {
                ht.setOnHistoryStatusChangeListener(null);
            }
        }
        if (isPtPenConnected()) {
            whiteBoard.addOnFinishInitListener(() -> whiteBoard.getPtPenModule().active());
        } else {
            whiteBoard.getPtPenModule().deActive();
        }
        whiteBoard.getPtPenModule().setColor(whiteBoard.getPaintColor());
        currentWhiteBoard = whiteBoard;
        whiteBoardButtonsUtil.notifyWhiteBoardChanged();
    }

    private void openMenu() {
        Transition transition = new Fade();
        transition.setDuration(250);
        // beginDelayedTransition must come before the visibility changes so that they fade over
        // 250 ms instead of switching instantly.
        TransitionManager.beginDelayedTransition(flPopLayout, transition);
        flPopLayout.setVisibility(View.VISIBLE);
        sllMenuPop.setVisibility(View.VISIBLE);
    }

    private void openList() {
        Transition transition = new Fade();
        transition.setDuration(250);
        TransitionManager.beginDelayedTransition(flPopLayout, transition);
        flPopLayout.setVisibility(View.VISIBLE);
        srvList.setVisibility(View.VISIBLE);
        loadThumbs();
    }

    /**
     * Prevents a second render thread from starting while one is still building thumbnails.
     */
    private boolean thumbLoading = false;

    /**
     * Renders each page to a bitmap on a background thread and holds the page list locked while
     * iterating over it. The filled list is then posted to the adapter on the main thread.
     */
    private void loadThumbs() {
        if (thumbLoading) return;
        thumbLoading = true;
        new Thread(() -> {
            // 缩略图宽度固定为480，高度按容器宽高比计算
            int width = 480;
            // For a 1200x800 container, the height is 480 / 1200 * 800 = 320, which keeps the
            // page's aspect ratio.
            int height = (int) (width / (float) (flContainer.getWidth()) * flContainer.getHeight());
            // The same list instance is cleared, refilled and passed to the adapter, and the click
            // and delete handlers index into it by page position.
            thumbItems.clear();
            int index = 0;
            pageController.lockPages(true);
            for (WhiteBoard page : pageController.getPages()) {
                ThumbItem item = new ThumbItem();
                Bitmap pageBitmap = page.getPanelBitmap(width, height);
                item.setThumb(pageBitmap);
                item.setUuid(page.uuid);
                // The thumbnail whose position matches PageController's current index starts out
                // selected and is remembered for later selection moves.
                boolean selected = pageController.getCurrentPageIndex() == index;
                if (selected) {
                    lastThumbSelectIndex = index;
                    lastThumbSelectItem = item;
                }
                item.setSelected(selected);
                thumbItems.add(item);
                index++;
            }
            pageController.lockPages(false);
            handler.post(() -> thumbItemsAdapter.setThumbs(thumbItems));
            thumbLoading = false;
        }).start();
    }

    private void closePop() {
        // Returns at once when nothing is open, so calling it for every pen input costs nothing
        // while the overlay is hidden.
        if (flPopLayout.getVisibility() == View.GONE) return;
        Transition transition = new Fade();
        transition.setDuration(250);
        TransitionManager.beginDelayedTransition(flPopLayout, transition);
        flPopLayout.setVisibility(View.GONE);
        sllMenuPop.setVisibility(View.GONE);
        srvList.setVisibility(View.GONE);
        // Empties the adapter so that reopening the list does not show old thumbnails before the
        // new load arrives.
        thumbItemsAdapter.setThumbs(new ArrayList<>());
    }

    private void onThumbItemClick(int index, ThumbItem item) {
        // Tapping the thumbnail that is already selected does nothing. Otherwise the old row is
        // unhighlighted and the new row highlighted, each refreshed by position, and then the
        // board moves to that page.
        if (item == lastThumbSelectItem) return;
        lastThumbSelectItem.setSelected(false);
        thumbItemsAdapter.notifyItemChanged(lastThumbSelectIndex);
        lastThumbSelectItem = item;
        lastThumbSelectIndex = index;
        lastThumbSelectItem.setSelected(true);
        thumbItemsAdapter.notifyItemChanged(lastThumbSelectIndex);
        pageController.goPage(index);
    }

    private void onThumbDeleteClick(int index) {
        // A null result means PageController removed no page, and the list and selection are left
        // unchanged.
        WhiteBoard whiteBoard = pageController.removePage(index);
        if (whiteBoard == null) return;
        // 删除后，重新选中当前页的缩略图
        lastThumbSelectItem.setSelected(false);
        thumbItems.remove(index);
        // Deleting the only page leaves none to select: the list closes and a blank page takes
        // its place.
        if (thumbItems.isEmpty()) {
            closePop();
            pageController.addPage();
            return;
        }
        // The new selection follows PageController's current index, which relies on thumbItems
        // staying in the same order as the pages.
        lastThumbSelectIndex = pageController.getCurrentPageIndex();
        lastThumbSelectItem = thumbItems.get(lastThumbSelectIndex);
        lastThumbSelectItem.setSelected(true);
        thumbItemsAdapter.setThumbs(thumbItems);
    }

    private void switchWbTool(DefaultIconButtonItem item, View v) {
        switch (item.getKey()) {
            case WhiteBoardKey.TAKE_PHOTO:
                // The file name uses the current time in milliseconds as hex so that separate
                // shots do not overwrite each other.
                cacheCameraFile = new File(FileManager.getInstance().getCompressDir(),
                        "wb_camera_" + Long.toHexString(System.currentTimeMillis()) + ".png");
                // Set before the capture activity starts so that it can reach this fragment
                // through currentInstance() when the shot is done.
                currentInstance = BoardFragment.this;
                TakePhotoActivity.start(mContext, cacheCameraFile.getAbsolutePath(), getClass());
                break;
            case WhiteBoardKey.PEN_DEVICE:
                closePop();
                // Opens the pen pairing screen; connection results come back through
                // connectStateChangeListener.
                startActivity(new Intent(mContext, PtPenConnectActivity.class));
                break;
            case WhiteBoardKey.ADD_TO_QUINTESSENCE:
                // Collect and quintessence act only on a board that has content; an empty board
                // shows a hint instead.
                if (currentWhiteBoard.havingContents())
                    doAddToQuintessence();
                else
                    toast(R.string.tip_have_not_contents);
                break;

            case WhiteBoardKey.COLLECT:
                if (currentWhiteBoard.havingContents())
                    doCollect();
                else
                    toast(R.string.tip_have_not_contents);
                break;
        }
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag() == EventTag.EventWhiteBoardCrop) {
            Bitmap bitmap = (Bitmap) event.getObject();
            currentShowCreateFragmentDialog = ShowCreateFragmentDialog.newInstance(bitmap);
            currentShowCreateFragmentDialog.show(getChildFragmentManager(), "ShowCreateFragmentDialog");
        } else if (event.getTag() == EventTag.EventPushBgFileToWhiteBoard && event.getObject() instanceof String) {
            if (currentShowCreateFragmentDialog != null && currentShowCreateFragmentDialog.isVisible())
                currentShowCreateFragmentDialog.dismiss();
            WhiteBoard wb = getCurrentWhiteBoard();
            if (!wb.havingContents()) {
                // Clearing the history drops any undo or redo steps left on the empty page before
                // the background is set on it.
                if (wb.getHistory() != null)
                    wb.getHistory().clearAll();
                getCurrentWhiteBoard().setBackgroundImage((String) event.getObject());
            } else {
                // Because the current page has content, a new page takes the background instead;
                // the image is set once that board finishes its initialisation.
                pageController.addPage();
                final WhiteBoard newWb = getCurrentWhiteBoard();
                newWb.addOnFinishInitListener(() -> {
                    newWb.setBackgroundImage((String) event.getObject());
                });
            }
        }
    }

    /**
     * Reads the page at PageController's current index instead of the currentWhiteBoard field.
     */
    private WhiteBoard getCurrentWhiteBoard() {
        return pageController.getPages().get(pageController.getCurrentPageIndex());
    }

    private void onPhotoSelected(Uri result) {
        // A null Uri or a path that cannot be resolved ends the call without changing the board.
        if (result == null) return;
        String path = FileUriUtil.getFileAbsolutePath(mContext, result);
        if (TextUtils.isEmpty(path)) return;
        WhiteBoard wb = getCurrentWhiteBoard();
        wb.getPictureModule().addBitmap(path);
    }

    /**
     * The original shot goes on the board straight away. A background thread then compresses a
     * copy (at most 1920 px per side, JPEG quality 100) and registers it with FileManager as a
     * camera file. If compression throws, the uncompressed file is registered instead.
     */
    private void onCameraCallback(Boolean result) {
        if (result == null || !result) return;
        if (!cacheCameraFile.exists()) return;
        WhiteBoard wb = getCurrentWhiteBoard();
        wb.getPictureModule().addBitmap(cacheCameraFile.getAbsolutePath());
        new Thread(() -> {
            File file = cacheCameraFile;
            try {
                Compressor compressor = new Compressor(mContext);
                file = compressor.setMaxWidth(1920)
                        .setMaxHeight(1920)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(FileManager.getInstance().getCompressDir().getAbsolutePath()).compressToFile(cacheCameraFile,
                                "wb_camera_" + Long.toHexString(System.currentTimeMillis()) + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileManager.getInstance().addOtherTypeFile(file, file.getName(),
                    FileTable.SRC_TYPE_CAMERA,
                    SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
        }).start();

    }

    private void doSubmit(boolean private_) {
        // Empty boards are refused with a hint; if the dialog is already showing, the tap is
        // ignored so the dialog is not shown twice.
        WhiteBoard wb = getCurrentWhiteBoard();
        if (!wb.havingContents()) {
            toast(R.string.tip_have_not_contents);
            return;
        }
        if (showBordSelectDialog.isShowing()) return;
        showBordSelectDialog.show(private_, wb.getPanelBitmap());
    }

    private void doSaveCurrent() {
        // wb is captured on the UI thread, so the page that was current when tapped is saved even
        // if the user switches pages before the task runs.
        WhiteBoard wb = getCurrentWhiteBoard();
        if (!wb.havingContents()) {
            toast(R.string.tip_have_not_contents);
            return;
        }
        // When startProgressBar returns false, the save does not start.
        if (!startProgressBar(R.string.tip_saving)) return;
        executor.execute(() -> {
            File file = new File(FileManager.getInstance().getCompressDir(),
                    "wb_save_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
            Bitmap bitmap = wb.getPanelBitmap();
            // try-with-resources closes the stream before finally runs; finally hides the progress
            // bar and recycles the bitmap on success and on failure.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FileManager.getInstance().addOtherTypeFile(file, file.getName(),
                        FileTable.SRC_TYPE_SAVE_IMG,
                        SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                toast(R.string.tip_save_success);
            } catch (IOException e) {
                e.printStackTrace();
                toast(R.string.tip_save_failed);
            } finally {
                closePrograssBar();
                bitmap.recycle();
            }
        });
    }

    private void doSaveAll() {
        // Saves every page with content as its own JPEG. Each page has its own try, so one failure
        // is counted and the loop moves on to the next page.
        if (!startProgressBar(R.string.tip_saving)) return;
        executor.execute(() -> {
            int ok = 0;
            int fail = 0;
            // Pages stay locked during the loop so the list does not change while it is being
            // iterated; they are unlocked again at the end.
            pageController.lockPages(true);
            for (WhiteBoard wb : pageController.getPages()) {
                if (!wb.havingContents()) continue;
                File file = new File(FileManager.getInstance().getCompressDir(),
                        "wb_save_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                Bitmap bitmap = null;
                try {
                    bitmap = wb.getPanelBitmap();

                    OutputStream out;
                    // java.nio.file.Files is available only from API 26; older devices fall back
                    // to FileOutputStream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        out = Files.newOutputStream(file.toPath());
                    else
                        out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }

                    FileManager.getInstance().addOtherTypeFile(file, file.getName(),
                            FileTable.SRC_TYPE_SAVE_IMG,
                            SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                    ok++;
                } catch (Exception e) {
                    e.printStackTrace();
                    fail++;
                } finally {
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
            pageController.lockPages(false);
            // With no failures, the message is the base text alone; for example, ok = 2 and fail =
            // 1 give "已成功保存 2 页 失败 1 页 ".
            StringBuilder sb = new StringBuilder("已成功保存");
            if (fail != 0)
                sb.append(" ").append(ok).append(" 页 ").append("失败 ").append(fail).append(" 页 ");
            closePrograssBar();
            toast(sb.toString());
        });
    }

    private void doOpenPicture() {
        photoLauncher.launch(null);
    }

    private void doExportByPdf() {
        // Collects bitmaps of the pages with content while the pages are locked, writes them into
        // one PDF through DataUtil, registers the PDF and then recycles every bitmap.
        if (!startProgressBar(R.string.tip_saving)) return;
        executor.execute(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            pageController.lockPages(true);
            for (WhiteBoard page : pageController.getPages()) {
                if (!page.havingContents()) continue;
                try {
                    bitmaps.add(page.getPanelBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pageController.lockPages(false);
            // If no page had content, or every render failed, no PDF is written and the failure
            // toast is shown.
            if (bitmaps.size() == 0) {
                closePrograssBar();
                toast(R.string.tip_save_failed);
                return;
            }

            final File saveFile = new File(FileManager.getInstance().getCompressDir(),
                    "wb_pdf_" + Long.toHexString(System.currentTimeMillis()) + ".pdf");
            File file = DataUtil.saveBitmapForPdf(bitmaps, saveFile);
            closePrograssBar();
            if (file.exists()) {
                File save = FileManager.getInstance().addOtherTypeFile(file, file.getName(),
                        FileTable.SRC_TYPE_SAVE_PDF,
                        SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                // Shows the path of the file that FileManager returns, which is where the PDF was
                // registered.
                toast(getString(R.string.tip_saved_to_some_where, save.getAbsolutePath()));
            } else
                toast(R.string.tip_save_failed);
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
        });
    }

    @Override
    public void onTakePhotoCallback(String takePhotoFilePath, Size takePhotoSize) {
        if (new File(takePhotoFilePath).exists()) {
            cacheCameraFile = new File(takePhotoFilePath);
            onCameraCallback(true);
        } else
            onCameraCallback(false);
        currentInstance = null;
    }

    /**
     * Same steps as doSaveCurrent, but the JPEG is registered as a student-collection file and the
     * toasts report the collection result.
     */
    private void doCollect() {
        WhiteBoard wb = getCurrentWhiteBoard();
        if (!wb.havingContents()) {
            toast(R.string.tip_have_not_contents);
            return;
        }
        if (!startProgressBar(R.string.tip_adding)) return;
        executor.execute(() -> {
            File file = new File(FileManager.getInstance().getCompressDir(),
                    "wb_to_collect" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
            Bitmap bitmap = wb.getPanelBitmap();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FileManager.getInstance().addOtherTypeFile(file, file.getName(),
                        FileTable.SRC_TYPE_STUDENT_COLLECTION,
                        SocketClient.getInstance().getSubjectListResult().getSubjectName(), true);
                toast(R.string.tip_add_to_collection_success);
            } catch (IOException e) {
                e.printStackTrace();
                toast(R.string.tip_add_to_collection_failed);
            } finally {
                closePrograssBar();
                bitmap.recycle();
            }
        });
    }

    /**
     * Writes the current page to a JPEG and hands it to SocketClient; the message from the server
     * callback is shown as a toast. The file is not registered with FileManager here.
     */
    private void doAddToQuintessence() {
        WhiteBoard wb = getCurrentWhiteBoard();
        if (!wb.havingContents()) {
            toast(R.string.tip_have_not_contents);
            return;
        }
        if (!startProgressBar(R.string.tip_adding)) return;
        executor.execute(() -> {
            File file = new File(FileManager.getInstance().getCompressDir(),
                    "wb_to_quintessence" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
            Bitmap bitmap = wb.getPanelBitmap();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The result callback may fire after finally has already hidden the progress bar
                // and recycled the bitmap; it only shows the message.
                SocketClient.getInstance().addFileToCollection(file, (result, msg) -> toast(msg));
            } catch (IOException e) {
                e.printStackTrace();
                toast(R.string.tip_add_to_quintessence_failed);
            } finally {
                closePrograssBar();
                bitmap.recycle();
            }
        });
    }
}
