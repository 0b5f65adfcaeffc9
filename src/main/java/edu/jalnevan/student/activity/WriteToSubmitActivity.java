/*
 * Hosts a pen writing panel that either saves the drawing as a JPEG and returns it, or passes it
 * to a board-selection dialog for submission. Callers configure it through Builder, which writes
 * intent extras that loadConfig reads back. onSaveInstanceState writes the same keys so that a
 * recreated screen keeps its mode. In onCreate, loadConfig must run before initView, and findView
 * before initView and initListener, because those steps read the config fields and view
 * references. The result listener is static, so it is shared by every instance until an onDestroy
 * clears it.
 */
package edu.jalnevan.student.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.pt_pen_lib.OnUndoRedoChangeListener;
import edu.jalnevan.pt_pen_lib.PtPenInputFragment;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.util.SystemUtil;
import edu.jalnevan.student.white_board.ShowBordSelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.UUID;

public class WriteToSubmitActivity extends BaseActivity {
    
    private ImageView ivBack;
    private TextView tvTitle;
    private PtPenInputFragment inputFragment;
    private OnUndoRedoChangeListener undoRedoChangeListener;
    private TextView tvConfirm;
    private LinearLayout llPersonalSubmit;
    private LinearLayout llAgentSubmit;
    private boolean isSubmit;
    /**
     * This hides the platform's Activity.RESULT_OK (-1), so a caller's onActivityResult sees 999
     * and must compare against this constant.
     */
    public static final int RESULT_OK = 999;
    private String savePath;
    private String confirmText;
    private String finishTo;
    private String titleText;
    
    /**
     * Static, so each Builder.setListener replaces the listener for whatever instance runs next,
     * and any instance's onDestroy sets it back to null.
     */
    private static OnResultListener resultListener;
    
    public interface OnResultListener {
        void onResult(Bitmap bitmap);
    }
    
    /**
     * Each setter stores an extra under the same key that loadConfig and onSaveInstanceState use,
     * so the key strings must stay in step across all three places.
     */
    public static class Builder {
        private int requestCode = 1;
        private final Intent intent;
        private final Context context;
        
        public Builder(Context context) {
            this.intent = new Intent(context, WriteToSubmitActivity.class);
            this.context = context;
            // The platform requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // context that is not an Activity.
            if (!(context instanceof Activity))
                this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        /**
         * The request code only matters when the context is an Activity, since start() uses it
         * only with startActivityForResult; the default is 1.
         */
        public Builder setCode(int code) {
            this.requestCode = code;
            return this;
        }
        public Builder isSubmit(boolean b) {
            intent.putExtra("isSubmit", b);
            return this;
        }
        public Builder setTitle(String title) {
            intent.putExtra("titleText", title);
            return this;
        }
        public Builder confirmText(String title) {
            intent.putExtra("confirmText", title);
            return this;
        }
        public Builder saveToPath(String path) {
            intent.putExtra("saveToPath", path);
            return this;
        }
        public Builder finishToActivity(Class<Activity> tClass) {
            // Only the class name is stored; finishResult turns it back into a class with
            // Class.forName.
            intent.putExtra("finishTo", tClass.getName());
            return this;
        }
        public Builder setListener(OnResultListener listener) {
            resultListener = listener;
            return this;
        }
        
        /**
         * With a non-Activity context no result can be delivered to the caller, so only the static
         * listener and the finishTo launch report the saved drawing.
         */
        public void start() {
            if (context instanceof Activity) {
                Activity aCtx = (Activity) context;
                aCtx.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle wins over the launch intent because it holds the same keys after
        // recreation.
        if (savedInstanceState != null) {
            loadConfig(savedInstanceState);
        } else if (getIntent() != null) {
            loadConfig(getIntent().getExtras());
        }
        setContentView(R.layout.activity_write_to_submit);
        findView();
        initVal();
        initView();
        initListener();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSubmit", isSubmit);
        outState.putString("saveToPath", savePath);
        outState.putString("confirmText", confirmText);
        outState.putString("finishTo", finishTo);
        outState.putString("titleText", titleText);
    }
    
    private void loadConfig(Bundle data) {
        if (data == null) return;
        
        // Missing keys give false or null, which means confirm mode, the default save folder, the
        // layout's own texts and no follow-up activity.
        isSubmit = data.getBoolean("isSubmit");
        savePath = data.getString("saveToPath");
        confirmText = data.getString("confirmText");
        finishTo = data.getString("finishTo");
        titleText = data.getString("titleText");
    }
    
    
    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        llPersonalSubmit = findViewById(R.id.ll_personal_submit);
        llAgentSubmit = findViewById(R.id.ll_agent_submit);
    }
    
    private void initVal() {
        // Only the undo flag is used: the confirm text looks enabled exactly when there is a
        // stroke to undo.
        undoRedoChangeListener = (undo, redo) -> refreshBtnState(undo);
        inputFragment = new PtPenInputFragment();
    }
    
    private void initView() {
        // Submit mode shows the two submit entries and hides confirm; confirm mode does the
        // reverse.
        if (isSubmit) {
            llAgentSubmit.setVisibility(View.VISIBLE);
            llPersonalSubmit.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
        } else {
            llAgentSubmit.setVisibility(View.GONE);
            llPersonalSubmit.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);
            // An empty or null confirmText keeps the text set by the layout.
            if (confirmText != null && !"".equals(confirmText)) {
                tvConfirm.setText(confirmText);
            }
        }
        if (titleText != null) {
            tvTitle.setText(titleText);
        }
        // Starts in the pale colour because a new panel has nothing to undo.
        refreshBtnState(false);
        // replace rather than add, so the container holds only this activity's fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fcv_panel_container, inputFragment)
                .commitAllowingStateLoss();
    }
    
    private void initListener() {
        inputFragment.setUndoRedoChangeListener(undoRedoChangeListener);
        ivBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                SystemUtil.sendKeyBack();
            }
        });
        tvConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finishResult();
            }
        });
        // Both submit entries share this guard; openPop tells them apart by which view was
        // clicked.
        llAgentSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!havingContents()) {
                    toast(R.string.tip_have_not_contents);
                    return;
                }
                openPop(v);
            }
        });
        llPersonalSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!havingContents()) {
                    toast(R.string.tip_have_not_contents);
                    return;
                }
                openPop(v);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also fires the dismiss listener set in openPop, which clears the
        // submitting flag.
        if (showBordSelectDialog != null && showBordSelectDialog.isShowing()) {
            showBordSelectDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resultListener = null;
    }
    
    private void refreshBtnState(boolean isEnable) {
        // Opaque ARGB colours: 0xFF0357E2 for enabled, the lighter 0xFFB5C7FF for disabled.
        tvConfirm.setTextColor(isEnable ? 0xFF0357E2 : 0xFFB5C7FF);
    }
    
    private Bitmap getPanelBitmap() {
        // The result can be null, and both callers check for that before using it.
        return inputFragment.getDrawView().getPanelBitmapOfWritingArea(256, 256);
    }
    
    private boolean havingContents() {
        WhiteBoard layerPanel = inputFragment.getDrawView();
        return layerPanel.havingContents();
    }
    
    /**
     * Saves the panel as a JPEG at quality 75 under a random UUID name and puts the absolute path
     * in the "saveTo" extra. It then notifies the listener, optionally starts finishTo with the
     * same intent, and finishes. If the file can't be written, a tip is shown and the screen stays.
     */
    private void finishResult() {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String saveTo;
        // An empty savePath falls back to the FileManager temp folder, so the file becomes
        // something like <temp folder>/<random uuid>.jpg.
        if (this.savePath != null && !"".equals(this.savePath)) {
            saveTo = this.savePath;
        } else {
            saveTo = FileManager.getInstance().getShowBoradTemp().getAbsolutePath();
        }
        File file = new File(saveTo, fileName);
        Bitmap bitmap = getPanelBitmap();
        if (bitmap == null) {
            Toast.makeText(this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // try-with-resources closes the stream even if compress fails, and an IOException from
            // opening or closing ends here with a tip.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
    
        // The returned path is absolute, so the receiver doesn't need to know which folder was
        // chosen.
        intent.putExtra("saveTo", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        if (resultListener != null)
            resultListener.onResult(bitmap);
        // The same intent carrying "saveTo" is reused to launch finishTo, so that activity
        // receives the path too; an unknown class name only skips the launch, and the screen still
        // finishes.
        if (!(finishTo == null || "".equals(finishTo))) {
            try {
                Class<?> cls = Class.forName(finishTo);
                intent.setComponent(new ComponentName(this, cls));
                startActivity(intent);
            } catch (ClassNotFoundException ignore) {
            
            }
        }
        finish();
    }
    
    /**
     * Blocks a second openPop while one is in progress; the dialog's dismiss listener or the
     * already-showing branch sets it back to false.
     */
    private boolean submitting;
    // 弹窗
    private ShowBordSelectDialog showBordSelectDialog;
    private void openPop(View anchor) {
        if (submitting) return;
        submitting = true;
        // The dialog is built once and reused for later submits from either entry.
        if (showBordSelectDialog == null) {
            showBordSelectDialog = new ShowBordSelectDialog(this) {
                @Override
                protected void onSubmitResult(boolean isSuccess) {
                    // 成功后的操作
                    if (isSuccess) {
                        WriteToSubmitActivity.this.finish();
                    }
                }
            };
    
            showBordSelectDialog.setOnDismissListener(dialog -> submitting = false);
        }
        // A dialog that is already open is left as it is, and the flag is cleared because nothing
        // new was started.
        if (showBordSelectDialog.isShowing()) {
            submitting = false;
            return;
        }
        Bitmap panelBitmap = getPanelBitmap();
        if (panelBitmap == null) {
            Toast.makeText(this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The boolean is true only when the personal-submit entry was clicked.
        showBordSelectDialog.show(anchor == llPersonalSubmit, panelBitmap);
    }
    
}
