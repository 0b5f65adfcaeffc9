/*
 * Full-screen dialog with a whiteboard where the student writes or adds pictures for an answer.
 * The tool buttons come from WhiteBoardConf and are laid out by a DefaultWhiteBoardButtonsUtil.
 * Keys that the util does not handle fall through to switchWbTool, which either saves or starts
 * the camera. Pictures from the gallery picker or the camera are added to the board's picture
 * module. Saving writes the board bitmap as a PNG into the compress directory, hands the path to
 * the parent fragment's dealWithChoosedFile and closes the dialog. It must be shown through a
 * TestBoardItemStateStartFragment's child manager, because doConfirm casts requireParentFragment.
 */
package edu.jalnevan.student.fragment.test;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.white_board.WhiteBoardConf;
import edu.jalnevan.student.conf.white_board.WhiteBoardKey;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.view_lib.custom_view.ShadowLinearLayout;
import edu.jalnevan.view_lib.util.FileUriUtil;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonItem;
import edu.jalnevan.view_lib.white_board.DefaultWhiteBoardButtonsUtil;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

public class TestBoardItemStateStartWriteDialog extends DialogFragment {
    private static TestBoardItemStateStartFragment contextFragment;

    private Context mContext;
    private View root;

    private WhiteBoard wbContent;
    private ShadowLinearLayout sllMenu;
    private ShadowLinearLayout sllToolContainer;


    private ShadowLinearLayout sllMenuPop;
    private LinearLayout llConfirm;
    private LinearLayout llOpenPicture;
    private LinearLayout llCancel;

    private FrameLayout flPopLayout;

    private DefaultWhiteBoardButtonsUtil whiteBoardButtonsUtil;
    private ActivityResultLauncher<Void> photoLauncher;
    private ActivityResultLauncher<Uri> makePhotoLauncher;
    private File cacheCameraFile;

    /**
     * The framework re-creates a DialogFragment through this public no-argument constructor.
     */
    public TestBoardItemStateStartWriteDialog() {
    }

    /**
     * The returned bundle stays empty. The saved path goes to the parent fragment, whose child
     * manager shows this dialog, so it reaches the current fragment after a recreation too.
     */
    public static Bundle initParam(TestBoardItemStateStartFragment context) {
        Bundle b = new Bundle();
        contextFragment = context;
        return b;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_test_board_item_state_start_write, container, false);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Adds the dialog with commitAllowingStateLoss instead of the default commit, so showing
        // it after state is saved does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // root must be set before findView, because the private findViewById reads it. The later
        // steps use the views found here and the util built in initVal.
        root = view;
        mContext = view.getContext();
        findView();
        initVal();
        initView();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Sizes the window to the activity display's full pixel size; for example, metrics of
            // 1920x1200 give a 1920x1200 window.
            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (window != null) {
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                window.setLayout(width, height);
            }
        }
    }

    private <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }


    protected int dip2px(int dip) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 10 dip gives 15.5, which truncates to 15,
        // and 11 dip gives 17.0, which becomes 17.
        return (int) (dip * scale + 0.5f);
    }

    private void findView() {
        wbContent = findViewById(R.id.wb_content);
        sllMenu = findViewById(R.id.ll_menu);
        sllToolContainer = findViewById(R.id.sll_tool_container);

        flPopLayout = findViewById(R.id.fl_pop_layout);
        sllMenuPop = findViewById(R.id.sll_menu_pop);
        llConfirm = findViewById(R.id.ll_confirm);
        llOpenPicture = findViewById(R.id.ll_open_picture);
        llCancel = findViewById(R.id.ll_cancel);

    }

    private void initVal() {
        LinkedHashMap<Integer, DefaultIconButtonItem> wbToolButtons = WhiteBoardConf.getWritingPadIconButtons();
        LinkedHashMap<Integer, DefaultIconButtonItem> wbMoreButtons = WhiteBoardConf.getWritingPadMoreIconButtons();
        // The anonymous subclass supplies the board to draw on and routes tool keys the base class
        // does not handle to this dialog.
        whiteBoardButtonsUtil = new DefaultWhiteBoardButtonsUtil(mContext, wbToolButtons, wbMoreButtons, sllToolContainer) {
            @Override
            protected WhiteBoard getWhiteBoard() {
                return wbContent;
            }

            @Override
            public boolean switchWbTool(DefaultIconButtonItem item, View v) {
                // If the base class returns false, the dialog's own switchWbTool handles save and
                // camera; this method returns true either way.
                if (!super.switchWbTool(item, v)) {
                    TestBoardItemStateStartWriteDialog.this.switchWbTool(item, v);
                }
                return true;
            }
        };

        // Results come back to onPhotoSelected with a picked Uri, and to onCameraCallback with
        // whether the picture was written to the launched Uri.
        photoLauncher = registerForActivityResult(new IntentUtil.SelectPhotoContract(), this::onPhotoSelected);
        makePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onCameraCallback);
    }

    private void initView() {
        // The overlay and menu start hidden, and the confirm row is hidden too, so saving goes
        // through the SAVE tool key.
        this.flPopLayout.setVisibility(View.GONE);
        this.sllMenuPop.setVisibility(View.GONE);
        this.llConfirm.setVisibility(View.GONE);
    }

    public void initListener() {
        this.sllMenu.setOnClickListener(v -> openMenu());
        this.flPopLayout.setOnClickListener(v -> closePop());
        // This empty listener takes taps on the menu itself, so they don't fall through to
        // flPopLayout and close it.
        this.sllMenuPop.setOnClickListener(v -> {
        });
        this.llOpenPicture.setOnClickListener(v -> {
            doOpenPicture();
            closePop();
        });

        this.llConfirm.setOnClickListener(v -> {
            doConfirm();
            closePop();
        });

        this.llCancel.setOnClickListener(v -> {
            // Closes without saving; onDismiss then closes the tool popups opened by the button
            // util.
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        this.whiteBoardButtonsUtil.dismissAllPop();
    }

    private void openMenu() {
        Transition transition = new Fade();
        transition.setDuration(250);
        // Fades changes under flPopLayout over 250 ms on the next layout pass; closePop uses the
        // same fade in reverse.
        TransitionManager.beginDelayedTransition(this.flPopLayout, transition);
        this.flPopLayout.setVisibility(View.VISIBLE);
        this.sllMenuPop.setVisibility(View.VISIBLE);
    }

    private void closePop() {
        Transition transition = new Fade();
        transition.setDuration(250);
        TransitionManager.beginDelayedTransition(this.flPopLayout, transition);
        this.flPopLayout.setVisibility(View.GONE);
        this.sllMenuPop.setVisibility(View.GONE);
    }

    private void switchWbTool(DefaultIconButtonItem item, View v) {
        switch (item.getKey()) {
            // save
            case WhiteBoardKey.SAVE:
                // With an empty board, a tip is shown and nothing is written.
                if (!this.wbContent.havingContents()) {
                    Toast.makeText(mContext, R.string.tip_have_not_contents, Toast.LENGTH_SHORT).show();
                    return;
                }
                doConfirm();
                break;
            // camera
            case WhiteBoardKey.TAKE_PHOTO:
                // A hex timestamp keeps names distinct per millisecond; for example, 255 ms gives
                // wb_camera_ff.png.
                this.cacheCameraFile = new File(FileManager.getInstance().getCompressDir(), "wb_camera_" + Long.toHexString(System.currentTimeMillis()) + ".png");
                // FileProvider turns the file into a content Uri that the camera app can write to.
                // The authority must match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(mContext, "edu.jalnevan.student.provider", cacheCameraFile);
                this.makePhotoLauncher.launch(uri);
                break;
        }
    }

    private void onPhotoSelected(Uri result) {
        // A null Uri, or one that FileUriUtil cannot map to a path, adds nothing to the board.
        if (result == null) {
            return;
        }
        String path = FileUriUtil.getFileAbsolutePath(mContext, result);
        if (TextUtils.isEmpty(path)) return;
        this.wbContent.getPictureModule().addBitmap(path);
    }

    private void onCameraCallback(Boolean ok) {
        // TakePicture reports false when no picture was saved, and the exists check skips the add
        // when the file was not written.
        if (ok == null || !ok || !cacheCameraFile.exists()) {
            return;
        }

        this.wbContent.getPictureModule().addBitmap(cacheCameraFile.getAbsolutePath());
    }

    private void doOpenPicture() {
        // SelectPhotoContract takes no input, so null is passed.
        this.photoLauncher.launch(null);
    }

    private void doConfirm() {
        // A lossless PNG; the quality value of 100 is ignored for this format.
        File file = new File(FileManager.getInstance().getCompressDir(), "wb_save_" + Long.toHexString(System.currentTimeMillis()) + ".png");
        Bitmap bitmap = this.wbContent.getPanelBitmap();
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ((TestBoardItemStateStartFragment) requireParentFragment()).dealWithChoosedFile(file.getAbsolutePath());
            this.dismissAllowingStateLoss();
        } catch (IOException e) {
            // On a write failure the dialog stays open and shows a tip, so the student can try
            // again.
            e.printStackTrace();
            Toast.makeText(App.getInstance(), R.string.tip_save_failed, Toast.LENGTH_SHORT).show();
        }
        // Recycled on both the success and failure paths; the bitmap must not be used after this.
        bitmap.recycle();
    }
}
