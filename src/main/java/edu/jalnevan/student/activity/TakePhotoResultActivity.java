/*
 * Shows a photo, whose file path arrives as the "path" intent extra, as a whiteboard background
 * and starts a crop frame over it. From there the user submits the cropped region through a
 * selection dialog. onCreate checks the extra, then binds views, builds the toolbar helper, sets
 * the background and wires the buttons, in that order. startCrop is queued on the board rather
 * than run inline. Both submit buttons share openPop, which reuses one lazily created dialog and
 * guards against re-entry with the submitting flag.
 */
package edu.jalnevan.student.activity;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.CropModule;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.white_board.WhiteBoardConf;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.white_board.ShowBordSelectDialog;
import edu.jalnevan.student.white_board.SimpleWhiteBoardButtonsUtil;
import edu.jalnevan.view_lib.core.ActivityStackManager;

public class TakePhotoResultActivity extends BaseActivity {

    private Context mContext;

    private SimpleWhiteBoardButtonsUtil whiteBoardButtonsUtil;

    // view
    private LinearLayout llBack;
    private WhiteBoard wbContent;
    private ColorLinearLayout cllSubmitByPersonal;
    private ColorLinearLayout cllSubmitBySpokesman;
    private LinearLayout llTools;

    // params
    private String bgFile;

    /**
     * Created on the first openPop call and kept for later ones, so its dismiss listener is
     * attached only once.
     */
    private ShowBordSelectDialog showBordSelectDialog;

    /**
     * Set while a submit dialog is being opened or shown, and cleared by the dialog's dismiss
     * listener or when it is already showing.
     */
    private boolean submitting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_take_photo_result);
        // The layout is already set before this check, but on a missing path the activity finishes
        // before any view is looked up or used.
        if (!checkParams()) {
            toast(R.string.tip_params_error);
            finish();
            return;
        }

        findView();
        initVal();
        initView();
        initListener();
    }

    public void finishBack() {
        // The stack manager decides where back goes, and this activity finishes itself only when
        // back() returns false.
        if (!ActivityStackManager
                .getInstance()
                .back()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishBack();
    }


    private boolean checkParams() {
        bgFile = getIntent().getStringExtra("path");
        // Only null is rejected, so an empty path string still passes.
        return bgFile != null;
    }

    private void findView() {
        llBack = (LinearLayout) findViewById(R.id.btn_back);
        wbContent = (WhiteBoard) findViewById(R.id.wbContent);
        cllSubmitByPersonal = (ColorLinearLayout) findViewById(R.id.cll_submit_by_personal);
        cllSubmitBySpokesman = (ColorLinearLayout) findViewById(R.id.cll_submit_by_spokesman);
        llTools = (LinearLayout) findViewById(R.id.ll_tools);
    }

    private void initVal() {
        // 初始化白板工具栏
        whiteBoardButtonsUtil = new SimpleWhiteBoardButtonsUtil(
                mContext,
                WhiteBoardConf.getSimpleWbButtons(), llTools) {
            @Override
            protected WhiteBoard getWhiteBoard() {
                return wbContent;
            }
        };
    }


    private void initView() {
        // 设置白板背景为拍摄的照片
        wbContent.setBackgroundImage(bgFile);
        // 裁剪
        wbContent.post(() -> {
            startCrop();
        });

    }

    private void startCrop() {
        float line_with = mContext.getResources().getDimension(R.dimen.take_photo_result_line_width);
        float rect_width = mContext.getResources().getDimension(R.dimen.take_photo_result_rect_width);
        float min_width_height = mContext.getResources().getDimension(R.dimen.take_photo_result_min_width_height);

        CropModule cropModule = wbContent.getCropModule();
        // 裁剪点颜色
        cropModule.setControlsColor(mContext.getColor(R.color.take_photo_result_controller_color));
        // 边框外的背景颜色
        cropModule.setBgColor(mContext.getColor(R.color.take_photo_result_bg_color));
        // 边框线的颜色
        cropModule.setLineColor(mContext.getColor(R.color.take_photo_result_line_color));
        // 最小的宽度
        cropModule.setMinWidth(min_width_height);
        // 最小的高度
        cropModule.setMinHeight(min_width_height);
        // 边框线类型
        cropModule.setLineType(CropModule.LineType.SOLID);
        // 边框线宽度px
        cropModule.setLineWidth(line_with);
        // 裁剪点宽度px
        cropModule.setControlsWidth(rect_width);
        // 裁剪模式
        cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
        // 裁剪点触发模式
        cropModule.setSelectMode(CropModule.SelectMode.CONTROLLER_SLID);

        // 默认裁剪框边距与背景边距一致
        RectF backgroundRect = wbContent.getBackgroundPaddings();
        // A null result ends the activity with an error rather than starting a crop with no
        // default frame.
        if (backgroundRect == null) {
            // 背景边距不应为空
            throw new AssertionError();
        }
        // The float paddings are truncated toward zero, so 12.7 px becomes 12, which can place the
        // frame up to a pixel inside the background edge.
        cropModule.setDefaultPaddingPx(
                (int) backgroundRect.left,
                (int) backgroundRect.top,
                (int) backgroundRect.right,
                (int) backgroundRect.bottom);
        cropModule.startCrop();
    }

    private void initListener() {
        llBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finishBack();
            }
        });

        cllSubmitByPersonal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openPop(v);
            }
        });

        cllSubmitBySpokesman.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openPop(v);
            }
        });
    }

    @Override
    protected void onPause() {
        // 隐藏弹出框
        super.onPause();
        // Toolbar popups and an open submit dialog are closed whenever the activity leaves the
        // foreground.
        whiteBoardButtonsUtil.dismissAllPop();
        if (showBordSelectDialog != null && showBordSelectDialog.isShowing()) {
            showBordSelectDialog.dismiss();
        }
    }

    private void openPop(View view) {
        if (submitting) {
            // 正在处理中，不重复弹出
            return;
        }
        // This is raised before the dialog exists, so a second tap that arrives before show() is
        // ignored.
        submitting = true;

        if (showBordSelectDialog == null) {
            showBordSelectDialog = new ShowBordSelectDialog(mContext) {
                @Override
                protected void onSubmitResult(boolean success) {
                    // On success this calls finish() directly and skips the stack manager; on
                    // failure the screen stays, and submitting clears only when the dialog is
                    // dismissed.
                    if (success) {
                        // 提交成功，返回上级
                        TakePhotoResultActivity.this.finish();
                    }
                }
            };

            showBordSelectDialog.setOnDismissListener(dialog -> {
                submitting = false;
            });
        }

        // If the dialog is already up, the flag is reset here because no new dismiss will clear it
        // for this call.
        if (showBordSelectDialog.isShowing()) {
            submitting = false;
            return;
        }

        // The two buttons are told apart by reference identity, so every view other than the
        // personal button counts as the spokesman choice.
        boolean isPersonal = view == cllSubmitByPersonal;

        CropModule cropModule = wbContent.getCropModule();

        // The crop region is read at the moment of submission, so later frame changes are not
        // passed to this dialog.
        showBordSelectDialog.show(isPersonal, cropModule.getCrop());
    }
    
}
