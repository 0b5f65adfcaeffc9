/*
 * A full-screen dialog fragment that puts a captured bitmap on a white board as its background and
 * opens a crop frame over it once the board has finished initialising. The bitmap goes in through
 * newInstance and sits in a static field. The board's init listener reads it, and onDestroy
 * releases it. Two submit buttons each open one shared board-selection dialog, passing the current
 * crop. A submitting flag and currentView link each openPop call to that dialog's dismiss
 * listener, so a button's highlight is cleared when its dialog closes.
 */
package edu.jalnevan.student.fragment.show;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.smart.edu.whiteboard.WhiteBoard;
import com.smart.edu.whiteboard.modules.CropModule;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.white_board.WhiteBoardConf;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.util.SystemUtil;
import edu.jalnevan.student.white_board.ShowBordSelectDialog;
import edu.jalnevan.student.white_board.SimpleWhiteBoardButtonsUtil;

import java.io.File;

public class ShowCreateFragmentDialog extends DialogFragment {
    private static final String TAG = "ShowCreateFragmentDialog";

    private View mRootViewGroup;

    private WhiteBoard whiteBoard;

    /**
     * Static, so it survives the fragment being recreated after a configuration change, because
     * onDestroy skips recycling in that case.
     */
    private static Bitmap dataCache;
    private LinearLayout llToolsContainer;
    private SimpleWhiteBoardButtonsUtil simpleWhiteBoardButtonsUtil;
    private LinearLayout llCommmit;
    private View btnBack;
    private LinearLayout llCommmitLeader;
    private Dialog progressDialog;
    private ShowBordSelectDialog showBordSelectDialog;

    /**
     * ARGB label colours for a submit button while its selection dialog is open (active) and while
     * it is closed (normal).
     */
    private static final int WBTextColorActive = 0xFF0357E2;
    private static final int WBTextColorNormal = 0xFF232A35;
    /**
     * Blocks re-entry into openPop. It is set before the selection dialog is shown and cleared by
     * that dialog's dismiss listener.
     */
    private boolean submitting = false;
    /**
     * Records which submit button opened the selection dialog, so the dismiss listener resets the
     * highlight on that same button.
     */
    private View currentView;

    public static ShowCreateFragmentDialog newInstance(Bitmap bitmap) {
        // The bitmap lives in a static field rather than the arguments Bundle, so every instance
        // shares it, and it is recycled when this dialog is destroyed other than for a configuration
        // change. The caller must not draw it
        // afterwards.
        dataCache = bitmap;

        Bundle args = new Bundle();

        ShowCreateFragmentDialog fragment = new ShowCreateFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so that the full-screen theme applies to
        // its window.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen);
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Replaces the base show so the commit uses commitAllowingStateLoss, which does not throw
        // when the host state has already been saved. The dialog may not be restored afterwards.
        FragmentTransaction ft= manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the windows this fragment owns, so none of them is left on screen while the
        // fragment is paused.
        if (showBordSelectDialog != null && showBordSelectDialog.isShowing()) {
            showBordSelectDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // This relies on onViewCreated having built the buttons helper.
        simpleWhiteBoardButtonsUtil.dismissAllPop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only when the fragment is really finishing. During a rotation
        // isChangingConfigurations is true, so the bitmap is kept for the new instance. A missing
        // activity counts as finishing.
        if (dataCache != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            dataCache.recycle();
            dataCache = null;
        }
    }

    /**
     * Searches only inside the inflated root and returns null before onCreateView has run. The
     * result is cast to whatever type the caller expects.
     */
    protected <T extends View> T findViewById(int id) {
        if (mRootViewGroup == null)
            return null;
        return mRootViewGroup.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The theme alone does not size the window. It is resized here in onStart because
                // the dialog window exists by then.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        mRootViewGroup = inflater.inflate(R.layout.dialog_show_create, container, false);
        return mRootViewGroup;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        whiteBoard = findViewById(R.id.white_board);
        // Runs once the board is ready. Setting the background and reading its paddings both
        // depend on that.
        whiteBoard.addOnFinishInitListener(() -> {
            if (dataCache != null) {
                // The file name is unique per millisecond in hex. For example, 1000 ms gives
                // "capture_bg_3e8.png".
                File save = new File(FileManager.getInstance().getCompressDir(),
                        "capture_bg_"+ Long.toHexString(System.currentTimeMillis()) + ".png");
                whiteBoard.setBackgroundImage(dataCache, save);
            }

            CropModule cropModule = whiteBoard.getCropModule();

            Context context = whiteBoard.getContext();
            cropModule.setControlsColor(context.getColor(R.color.take_photo_result_controller_color));
            cropModule.setBgColor(context.getColor(R.color.take_photo_result_bg_color));
            cropModule.setLineColor(context.getColor(R.color.take_photo_result_line_color));

            // getDimension returns pixels already scaled for screen density, as floats.
            float line_with = whiteBoard.getContext().getResources().getDimension(R.dimen.take_photo_result_line_width);
            float min_width_height = whiteBoard.getContext().getResources().getDimension(R.dimen.take_photo_result_min_width_height);
            float rect_width = whiteBoard.getContext().getResources().getDimension(R.dimen.take_photo_result_rect_width);

            // One dimension sets both the minimum crop width and the minimum crop height.
            cropModule.setMinWidth(min_width_height);
            cropModule.setMinHeight(min_width_height);
            cropModule.setLineType(CropModule.LineType.SOLID);
            cropModule.setLineWidth(line_with);
            cropModule.setControlsWidth(rect_width);
            cropModule.setCropMode(CropModule.CropMode.CROP_PAINT);
            cropModule.setSelectMode(CropModule.SelectMode.CONTROLLER_SLID);

            // The background image's insets inside the board. They become the crop's default
            // padding, so the starting frame covers the image area.
            RectF backgroundRect = whiteBoard.getBackgroundPaddings();

            // A null rect is treated as impossible. If it happens, an AssertionError is thrown
            // instead of starting the crop without padding.
            if (backgroundRect == null) {
                throw new AssertionError();
            }
            // The (int) casts truncate toward zero, so 12.7 px becomes 12.
            cropModule.setDefaultPaddingPx(
                    (int)backgroundRect.left,(int)backgroundRect.top,(int)backgroundRect.right,(int)backgroundRect.bottom);

            // Called only after every crop setting above has been applied.
            cropModule.startCrop();
        });

        llToolsContainer = findViewById(R.id.ll_tools_container);
        // The anonymous subclass hands the helper this fragment's board through getWhiteBoard,
        // instead of passing it to the constructor.
        simpleWhiteBoardButtonsUtil = new SimpleWhiteBoardButtonsUtil(whiteBoard.getContext(),
                WhiteBoardConf.getSimpleWbButtons(), llToolsContainer) {
            @Override
            protected WhiteBoard getWhiteBoard() {
                return ShowCreateFragmentDialog.this.whiteBoard;
            }
        };


        btnBack = findViewById(R.id.btn_back);

        llCommmit = findViewById(R.id.ll_commmit);
        llCommmitLeader = findViewById(R.id.ll_commmit_leader);

        // Called last because the listeners refer to fields assigned just above.
        setClick();
    }

    private void setClick() {
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                SystemUtil.sendKeyBack();
            }
        });
        llCommmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openPop(llCommmit);
            }
        });
        llCommmitLeader.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                openPop(llCommmitLeader);
            }
        });
    }

    /**
     * Expects child 0 to be an ImageView and child 1 a TextView. Any view other than llCommmit is
     * treated as the leader button.
     */
    private void switchSubmitActive(View view, boolean active) {
        if (view == llCommmit) {
            if (active) {
                ((ImageView) llCommmit.getChildAt(0)).setImageResource(R.mipmap.ic_show_create_commit_active);
                ((TextView) llCommmit.getChildAt(1)).setTextColor(WBTextColorActive);
            } else {
                ((ImageView) llCommmit.getChildAt(0)).setImageResource(R.mipmap.ic_show_create_commit);
                ((TextView) llCommmit.getChildAt(1)).setTextColor(WBTextColorNormal);
            }
        } else {
            if (active) {
                ((ImageView) llCommmitLeader.getChildAt(0)).setImageResource(R.mipmap.ic_show_create_commit_leader_active);
                ((TextView) llCommmitLeader.getChildAt(1)).setTextColor(WBTextColorActive);
            } else {
                ((ImageView) llCommmitLeader.getChildAt(0)).setImageResource(R.mipmap.ic_show_create_commit_leader);
                ((TextView) llCommmitLeader.getChildAt(1)).setTextColor(WBTextColorNormal);
            }
        }
    }

    private void openPop(View view) {
        if (submitting)
            return;

        submitting = true;
        // Created on the first call and reused afterwards, so the dismiss listener is attached
        // only once.
        if (showBordSelectDialog == null) {
            showBordSelectDialog = new ShowBordSelectDialog(requireContext()) {
                @Override
                protected void onSubmitResult(boolean ok) {
                    // Only a successful submit closes this fragment. On failure the crop stays
                    // open for editing.
                    if (ok) {
                        ShowCreateFragmentDialog.this.dismiss();
                    }
                }
            };
            showBordSelectDialog.setOnDismissListener(dialog -> {
                submitting = false;

                switchSubmitActive(currentView, false);
            });
        }

        // If the dialog is already up, this clears the flag and leaves the button highlight
        // unchanged.
        if (showBordSelectDialog.isShowing()) {
            submitting = false;
            return;
        }

        // Stored before showing the dialog so that the dismiss listener can find the right button.
        currentView = view;

        CropModule cropModule = whiteBoard.getCropModule();
        // llCommmit - true; llCommmitLeader - false
        showBordSelectDialog.show(view == llCommmit ? true : false, cropModule.getCrop());
        // Highlights the button only after the dialog has been shown. Early returns above leave
        // the highlight untouched.
        switchSubmitActive(view, true);
    }

    /**
     * Shows one reusable progress dialog. A null or empty message falls back to the default text,
     * because TextUtils.isEmpty treats both as empty.
     */
    protected void startProgressBar(String mTvMessage) {
        //防止对话框关闭，出现异常
        if (!isVisible()) {
            return;
        }
        if (this.progressDialog == null) {
            // Built on the first call, tied to the host activity and styled with R.style.dialog.
            this.progressDialog = new Dialog(requireActivity(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_progress, null);
            progressDialog.setContentView(layout_mainLayout);
            // Neither back nor an outside tap closes it. Only closePrograssBar or onPause does.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView tv = this.progressDialog.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(mTvMessage)) {
            tv.setText(mTvMessage);
        } else {
            tv.setText("请稍等....");
        }
        // Repeated calls only update the text and do not show a second dialog.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

    }

    /**
     * 关闭进度条
     */
    protected void closePrograssBar() {
        // Skips the dismiss when the activity is gone or already destroyed, since the dialog's
        // window is attached to that activity.
        if ((this.progressDialog != null) && this.progressDialog.isShowing() && (getActivity() != null && !getActivity().isDestroyed())) {
            this.progressDialog.dismiss();
        }
    }
}
