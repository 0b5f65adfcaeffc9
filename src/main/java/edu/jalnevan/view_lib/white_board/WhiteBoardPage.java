/*
 * Owns a single WhiteBoard created from the given context and pairs it with a controller. The
 * constructor calls controller.init. loadBtnStatus must run loadStatus before initListener.
 * transitionToContainer puts the board into a container: directly if the container is empty,
 * otherwise through a shrink-out and grow-in animation that replaces the container's existing
 * children.
 */
package edu.jalnevan.view_lib.white_board;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.edu.whiteboard.WhiteBoard;

public class WhiteBoardPage {
    private final WhiteBoard whiteBoard;
    private final BaseWhiteBoardController controller;

    public WhiteBoardPage(Context context, BaseWhiteBoardController controller) {
        whiteBoard = new WhiteBoard(context);

        this.controller = controller;
        this.controller.init();

        // This listener only logs when the board finishes initializing.
        whiteBoard.addOnFinishInitListener(() -> Log.d("WhiteBoardPage", "OnWhiteBoardFinishInit"));
    }

    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    public void loadBtnStatus() {
        controller.loadStatus();
        controller.initListener();
    }

    public void transitionToContainer(ViewGroup container) {
        // An empty container gets the board at once, with no animation.
        if (container.getChildCount() == 0) {
            container.addView(whiteBoard);
        } else {
            // The container fades and scales from 1 to 0 over 250 ms, then, on end, is refilled
            // and animated back to 1 over another 250 ms, for 500 ms in all.
            ObjectAnimator lunchAnim0 = ObjectAnimator.ofFloat(container, "alpha", 1.0F, 0.0F);
            ObjectAnimator lunchAnim1 = ObjectAnimator.ofFloat(container, "scaleX", 1.0F, 0.0F);
            ObjectAnimator lunchAnim2 = ObjectAnimator.ofFloat(container, "scaleY", 1.0F, 0.0F);
            final AnimatorSet set = new AnimatorSet();
            set.play(lunchAnim0).with(lunchAnim1).with(lunchAnim2);
            set.setDuration(250);
            set.start();

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // All children are removed first, so the board ends up as the container's only
                    // child.
                    container.removeAllViews();
                    container.addView(whiteBoard);
                    ObjectAnimator element0 = ObjectAnimator.ofFloat(container, "alpha", 0.0F, 1.0F);
                    ObjectAnimator element1 = ObjectAnimator.ofFloat(container, "scaleX", 0.0F, 1.0F);
                    ObjectAnimator element2 = ObjectAnimator.ofFloat(container, "scaleY", 0.0F, 1.0F);
                    AnimatorSet set = new AnimatorSet();
                    set.play(element0).with(element1).with(element2);
                    set.setDuration(250);
                    set.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }
}
