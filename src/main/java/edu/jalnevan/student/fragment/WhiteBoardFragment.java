/*
 * Hosts the WhiteBoard view from fragment_white_board and hands it to callers through
 * getWhiteBoard.
 */
package edu.jalnevan.student.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;

public class WhiteBoardFragment extends BaseFragment {
    public static WhiteBoardFragment newInstance() {
        Bundle args = new Bundle();
        WhiteBoardFragment fragment = new WhiteBoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private WhiteBoard whiteBoard;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_white_board;
    }

    /**
     * Returns null until onViewCreated has looked up the view.
     */
    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        whiteBoard = findViewById(R.id.white_board);
    }
}
