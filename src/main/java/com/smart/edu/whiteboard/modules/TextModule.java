/*
 * Places text on the whiteboard. On a finger lift it creates a text Operation at the touch point,
 * using the module's size and color, unless an unfinished one already exists. It then opens a
 * full-screen overlay editor prefilled with that operation's text. When the editor hides,
 * non-empty text is written back to the operation and the panel redraws its current layer. OnDraw
 * replays stored operations by id onto the saved canvas, while OnUpdateCurrentDraw paints the
 * in-progress operation. FloatInput is built in OnInit, so OnInit must run before any touch or
 * clear.
 */
package com.smart.edu.whiteboard.modules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.smart.edu.whiteboard.R;
import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.text.Operation;
import com.smart.edu.whiteboard.modules.text.TextStatus;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class TextModule extends SubModule {
    private int textSize = 24;
    private int textColor = Color.RED;

    private Operation currentOperation;
    private FloatInput floatInput;

    public TextModule() {
    }

    @Override
    public void OnDraw(long id) {
        Operation o = (Operation) getStep(id);
        if (o != null) o.drawSelf(panelSavedCanvas);
    }

    @Override
    public void OnInit(DrawPanel parent, DrawTool holder, DrawTool displayHolder, Context mContext) {
        super.OnInit(parent, holder, displayHolder, mContext);
        floatInput = new FloatInput(this.mContext) {
            @Override
            protected void onHide(String result) {
                // An empty result leaves the operation's existing text untouched, so closing an
                // emptied editor does not erase what was placed earlier.
                if (!result.equals("")) {
                    currentOperation.setCurrentText(result);
                    mDrawPanel.updateCurrentDraw();
                }

            }
        };
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A new Operation is made only when none exists or the previous one is done; otherwise
            // each tap, wherever it lands, reopens the editor on the same unfinished operation.
            if (currentOperation == null || currentOperation.isDone) {
                PointF p = event.getXY();
                TextStatus status = new TextStatus();
                status.setTextColor(textColor);
                status.setTextSize(textSize);
                currentOperation = new Operation(this, p, status);
            }
            floatInput.show(currentOperation.getCurrentText());
        }
        // Every event is consumed, but only ACTION_UP does anything.
        return true;
    }


    @Override
    public void OnUpdateCurrentDraw() {
        // Nothing is drawn on the live canvas until the operation reports itself drawable.
        if (currentOperation != null && currentOperation.drawAble) {
            currentOperation.drawSelf(panelCurrentCanvas);
        }
    }

    @Override
    public void onClear() {
        super.onClear();
        // dismiss hides the overlay and keyboard but never calls onHide, so text still in the
        // editor is not applied to the operation.
        floatInput.dismiss();
        // An operation that is already done is left alone; only an unfinished one is deleted.
        if (currentOperation != null && !currentOperation.isDone) {
            currentOperation.onDelete();
        }
    }

    /**
     * Full-screen window overlay with a dimmed backdrop and an editor at the bottom; subclasses
     * receive the typed text through onHide.
     */
    @SuppressWarnings("WeakerAccess")
    private static class FloatInput {

        private final WindowManager wm;
        private final WindowManager.LayoutParams pm;
        private final FrameLayout frameLayout;
        private final EditText textInput;
        private final InputMethodManager imm;

        /**
         * The overlay is added to the WindowManager at most once; later show and hide calls only
         * switch its visibility.
         */
        private boolean added = false;

        public FloatInput(Context context) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            pm = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is used on Android O and newer, TYPE_SYSTEM_ALERT before
            // that; if adding the window fails, show catches the BadTokenException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                pm.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                pm.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            pm.width = WindowManager.LayoutParams.MATCH_PARENT;
            pm.height = WindowManager.LayoutParams.MATCH_PARENT;
            pm.format = PixelFormat.RGBA_8888;
            pm.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            // ARGB backdrop: alpha 0x4C (76 of 255, about 30%) over black dims the board behind
            // the editor.
            frameLayout.setBackgroundColor(0x4C000000);
            frameLayout.setLayoutParams(lp);

            LayoutInflater inflater = LayoutInflater.from(context);
            View textInputView = inflater.inflate(R.layout.default_text_input, null);

            textInput = textInputView.findViewById(R.id.text_input);
            textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Pressing the keyboard's Done key hides the overlay, which in turn reports the text
            // through onHide.
            textInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hide();
                    return true;
                }
                return false;
            });

            FrameLayout.LayoutParams FrLP = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            FrLP.gravity = Gravity.BOTTOM;
            textInputView.setLayoutParams(FrLP);

            frameLayout.addView(textInputView);
            frameLayout.setVisibility(View.GONE);
            // Tapping the dimmed area outside the editor also commits the text through hide.
            frameLayout.setOnClickListener(v -> hide());
        }


        public boolean isShowing() {
            return frameLayout.getVisibility() == View.VISIBLE;
        }

        public void dismiss() {
            // The keyboard is toggled only while the overlay is visible, so calling dismiss on an
            // already hidden overlay does not toggle it.
            if (isShowing()) imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            frameLayout.setVisibility(View.GONE);
        }

        public void show() {
            if (!added) {
                try {
                    wm.addView(frameLayout, pm);
                } catch (WindowManager.BadTokenException e) {
                    // Leaves added false, so the next show tries to add the window again.
                    Toast.makeText(frameLayout.getContext(), "没有浮窗权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                added = true;
            }
            frameLayout.setVisibility(View.VISIBLE);
            // Toggles the soft keyboard and moves focus into the editor so typing starts at once.
            imm.toggleSoftInput(0, 0);
            textInput.requestFocus();
        }

        public void show(String text) {
            textInput.setText(text);
            show();
        }

        public void hide() {
            frameLayout.setVisibility(View.GONE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // onHide receives the text before the editor is cleared, and the null text then leaves
            // the editor empty for the next show.
            onHide(textInput.getText().toString());
            textInput.setText(null);
        }

        /**
         * No-op hook; TextModule overrides it to apply the text.
         */
        protected void onHide(String result) {

        }
    }

}
