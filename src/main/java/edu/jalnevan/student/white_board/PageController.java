/*
 * Keeps an ordered list of whiteboard pages, tracks which one is current and shows it as the only
 * child of a container view. Adding a page goes through goPage, and so does removing the current
 * page; goPage swaps the container's child through transitionToContainer and reports the 1-based
 * page number and the page count through onPageNumChanged. A container with no child gets the page
 * at once. Otherwise the old page fades and shrinks out over 250 ms and the new one grows back in
 * over another 250 ms. Subclasses receive onTransitionStart before the swap, then onPageChanged
 * followed by onTransitionEnd once the new board finishes its init.
 */
package edu.jalnevan.student.white_board;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.smart.edu.whiteboard.WhiteBoard;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @description: 页数控制器
 */
public abstract class PageController {

    private final Context mContext;
    private final ViewGroup container;
    private final ArrayList<WhiteBoard> pages = new ArrayList<>();
    /**
     * Guards pages in addPage and removePage; lockPages exposes it to callers, which must unlock
     * on the same thread that locked, as ReentrantLock requires.
     */
    private final ReentrantLock pagesLock = new ReentrantLock();
    /**
     * The value -1 means no page is current, as before the first addPage or after the last page is
     * removed.
     */
    private int currentPageIndex = -1;

    public PageController(@NonNull ViewGroup container) {
        this.mContext = container.getContext();
        this.container = container;
    }

    /**
     * Because the lock is reentrant, a thread that already holds it can take it here again, but
     * each true call needs a matching false call; unlocking without holding it throws
     * IllegalMonitorStateException.
     */
    public void lockPages(boolean lock) {
        if (lock) pagesLock.lock();
        else pagesLock.unlock();
    }

    public WhiteBoard addPage() {
        lockPages(true);
        WhiteBoard whiteBoard = new WhiteBoard(mContext);
        if (currentPageIndex >= 0 && currentPageIndex < pages.size()) {
            // 插入到当前页的位置
            pages.add(currentPageIndex, whiteBoard);
            // Needed here because goPage below sees an unchanged index and skips its own
            // notification, yet the page count grew.
            invokePageNumChanged();
            goPage(currentPageIndex);
        } else {
            // 插入到尾部
            pages.add(whiteBoard);
            // Reached when no valid page is current; from -1 this goes to page 0 of the new list.
            goPage(currentPageIndex + 1);
        }
        lockPages(false);
        return whiteBoard;
    }

    // 删除某一页
    public WhiteBoard removePage(int index) {
        WhiteBoard whiteBoard = null;
        lockPages(true);
        if (index >= 0 && index < pages.size()) {
            whiteBoard = pages.remove(index);
            // Keeps currentPageIndex pointing at the same page; for example, current 2 with index
            // 0 removed becomes 1.
            if (currentPageIndex > index) {
                // 当前页在index之后,index前移
                currentPageIndex--;
            } else if (currentPageIndex == index) {
                // 当前页被删除了
                if (currentPageIndex > 0 || pages.isEmpty()) {
                    currentPageIndex--;
                }
                goPage(currentPageIndex);
            }
            // Reported on every removal because the count always changes, and goPage does not
            // notify when the index stays the same.
            invokePageNumChanged();
        }
        lockPages(false);
        return whiteBoard;
    }

    // 跳转到某一页
    public void goPage(int index) {
        // Out-of-range indexes are ignored, including -1 and any index on an empty list.
        if (index < 0 || index > pages.size() - 1) return;
        WhiteBoard whiteBoard = pages.get(index);
        whiteBoard.setInvalidateParent(true);
        // The transition runs before the index check, so going to the current index still places
        // its board if it is not shown; transitionToContainer itself returns when that board is
        // already the child.
        transitionToContainer(whiteBoard);
        if (currentPageIndex == index) return;
        currentPageIndex = index;
        invokePageNumChanged();
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public ArrayList<WhiteBoard> getPages() {
        return pages;
    }

    private void invokePageNumChanged() {
        // Converts the index to a 1-based number; index 0 of 3 pages reports (1, 3), and an empty
        // controller reports (0, 0).
        int pageIndex = currentPageIndex + 1;
        int pageCount = pages.size();
        onPageNumChanged(pageIndex, pageCount);
    }

    private void transitionToContainer(WhiteBoard whiteBoard) {
        // An empty container takes the page with no animation.
        if (container.getChildCount() == 0) {
            onTransitionStart();
            container.addView(whiteBoard);
            whiteBoard.setVisibility(View.VISIBLE);
            // onPageChanged and onTransitionEnd wait until the board reports that its init has
            // finished.
            whiteBoard.addOnFinishInitListener(() -> {
                onPageChanged(whiteBoard);
                onTransitionEnd();
            });
        } else {
            WhiteBoard currentPage = (WhiteBoard) container.getChildAt(0);
            // Returns before onTransitionStart, so no start callback goes unmatched by an end
            // callback.
            if (currentPage == whiteBoard) return;
            onTransitionStart();
            // 透明度与缩放动画叠加
            ObjectAnimator oaL = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
            ObjectAnimator oaS1 = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0f);
            ObjectAnimator oaS2 = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(oaL).with(oaS1).with(oaS2);
            set.setDuration(250);
            set.start();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At zero scale the old page is hidden and replaced, then the container grows
                    // back from 0 to 1 over a further 250 ms.
                    currentPage.setVisibility(View.GONE);
                    container.removeAllViews();
                    container.addView(whiteBoard);
                    whiteBoard.setVisibility(View.VISIBLE);
                    ObjectAnimator oaL = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
                    ObjectAnimator oaS1 = ObjectAnimator.ofFloat(container, "scaleX", 0f, 1f);
                    ObjectAnimator oaS2 = ObjectAnimator.ofFloat(container, "scaleY", 0f, 1f);
                    AnimatorSet set = new AnimatorSet();
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The callbacks fire only after the grow-in ends and the board reports
                            // that its init has finished.
                            whiteBoard.addOnFinishInitListener(() -> {
                                onPageChanged(whiteBoard);
                                onTransitionEnd();
                            });
                        }
                    });
                    set.play(oaL).with(oaS1).with(oaS2);
                    set.setDuration(250);
                    set.start();
                }
            });
        }
    }

    protected abstract void onTransitionStart();

    protected abstract void onTransitionEnd();

    protected abstract void onPageChanged(WhiteBoard whiteBoard);

    protected abstract void onPageNumChanged(int index, int total);
}
