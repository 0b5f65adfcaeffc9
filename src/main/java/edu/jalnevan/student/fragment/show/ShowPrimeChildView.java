/*
 * Shows one page of up to twelve collection images as a 3-by-4 grid and keeps it in step with
 * socket broadcasts. The pager view gives each page its slice in one of two ways: through
 * initParam as fragment arguments, read back in onViewCreated, or through setData on an existing
 * page. Both paths end in initView, which rebuilds every cell. Tapping an image asks the shared
 * static parent view to open the full-screen viewer at that position. While the view exists, a
 * weakly held handler registered with the socket client patches the matching item's rotation or
 * file info and redraws the grid.
 */
package edu.jalnevan.student.fragment.show;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import the.flash.bean.show.ShowCollectionBean;
import the.flash.protocol.command.broad.other.ImgRotateBoard;
import the.flash.protocol.command.broad.other.MarkCollectionBoard;

public class ShowPrimeChildView extends BaseFragment {

    private GridLayout rv_fragment_static_show_group;
    private ArrayList<ShowCollectionBean> dataList = new ArrayList<>();
    /**
     * Held so a layout wait queued by an earlier initView can be removed before a new one is
     * added; otherwise two waits would each add the full set of cells.
     */
    private ViewTreeObserver.OnGlobalLayoutListener pendingLayoutListener;
    /**
     * Static, so one value is shared by every page instance; initParam and setData write it, and
     * the image click handler reads it.
     */
    private static ShowPrimeView parent;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_fragment_static_show_group = (GridLayout) findViewById(R.id.rv_fragment_static_show_group);
        getParam();
        initView();
        // Registered after the grid and data are ready, because a broadcast handled here redraws
        // through initView.
        myhandler = new MyHandler(this);
        SocketClient.getInstance().regHandler(myhandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops broadcasts from redrawing a grid whose view is gone; the next
        // onViewCreated registers a fresh handler.
        SocketClient.getInstance().unRegHandler(myhandler);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_static_show_group;
    }

    /**
     * The list goes into the Bundle as a Serializable; the parent view is stored in the static
     * field instead of the arguments.
     */
    public static Bundle initParam(ShowPrimeView par, ArrayList<ShowCollectionBean> primeList) {
        Bundle b = new Bundle();
        b.putSerializable("primeList", primeList);
        parent = par;
        return b;
    }

    private void getParam() {
        dataList.clear();
        // Replaces the field with the list from the arguments, so later edits from broadcasts go
        // to that list object.
        dataList = (ArrayList<ShowCollectionBean>) getArguments().getSerializable("primeList");
    }

    public void setData(ShowPrimeView par, ArrayList<ShowCollectionBean> primeList) {
        dataList.clear();
        dataList = primeList;
        parent = par;
        // Before onViewCreated has looked up the grid, only the fields change and nothing is
        // drawn.
        if (rv_fragment_static_show_group != null) {
            initView();
        }
    }

    /**
     * Each cell gets a quarter of the grid width and a third of its height, so cell size needs a
     * measured grid. When the width is still zero, building waits for the next global layout pass;
     * otherwise it runs at once.
     */
    private void initView() {
        rv_fragment_static_show_group.removeAllViews();
        rv_fragment_static_show_group.setRowCount(3);
        rv_fragment_static_show_group.setColumnCount(4);

        if (rv_fragment_static_show_group.getWidth() <= 0) {
            ViewTreeObserver vto = rv_fragment_static_show_group.getViewTreeObserver();
            if (pendingLayoutListener != null) {
                vto.removeGlobalOnLayoutListener(pendingLayoutListener);
            }
            pendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot: the listener removes itself and clears the pending field, so a
                    // later initView does not try to remove it again.
                    rv_fragment_static_show_group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    pendingLayoutListener = null;
                    for (int i = 0; i < dataList.size(); i++) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_show_prime_item, null, false);
                        // Items fill the 4-column grid row by row: item 5 lands at row 5/4=1,
                        // column 5%4=1, and item 11 takes the last cell, row 2, column 3.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.height = rv_fragment_static_show_group.getHeight() / 3;
                        // Integer division, e.g. an 803-pixel-wide grid gives 200-pixel cells and
                        // leaves 3 pixels unused.
                        params.width = rv_fragment_static_show_group.getWidth() / 4;
                        setupItem(view, i);
                        rv_fragment_static_show_group.addView(view, params);
                    }
                }
            };
            vto.addOnGlobalLayoutListener(pendingLayoutListener);
        } else {
            // Same cell building as the deferred branch, used when the grid already has a size, as
            // on redraws after a broadcast.
            for (int i = 0; i < dataList.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_show_prime_item, null, false);
                GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.height = rv_fragment_static_show_group.getHeight() / 3;
                params.width = rv_fragment_static_show_group.getWidth() / 4;

                setupItem(view, i);
                rv_fragment_static_show_group.addView(view, params);
            }
        }
    }

    private void setupItem(View itemView, int position) {
        ImageView iv_adapter_show_list_item_play = itemView.findViewById(R.id.iv_adapter_show_list_item_play);
        ColorRelativeLayout layout = itemView.findViewById(R.id.ll_container);
        ColorRelativeLayout rlCommit = itemView.findViewById(R.id.rl_commit);
        ImageView iv = itemView.findViewById(R.id.iv);
        TextView tvName2 = itemView.findViewById(R.id.tv_name2);
        LinearLayout llUncommit = itemView.findViewById(R.id.ll_uncommit);
        ImageView ivHead = itemView.findViewById(R.id.iv_head);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tv_item_fragment_static_show_list_like = itemView.findViewById(R.id.tv_item_fragment_static_show_list_like);

        // Every item is shown in its submitted state: the submitted container is visible, and the
        // name, like count, play icon and unsubmitted block are hidden.
        rlCommit.setVisibility(View.VISIBLE);
        llUncommit.setVisibility(View.GONE);
        tv_item_fragment_static_show_list_like.setVisibility(View.GONE);
        iv_adapter_show_list_item_play.setVisibility(View.GONE);
        tvName2.setVisibility(View.GONE);

        iv.setBackgroundColor(Color.TRANSPARENT);
        // Rotation comes from the item's file info, which the rotate broadcast updates before
        // redrawing.
        iv.setRotation(dataList.get(position).getFileInfoBean().getRotate());
        Glide.with(App.getInstance()).load(dataList.get(position).getFileInfoBean().getFileUrl()).into(iv);
        iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Passes this page's list and the index within it, so the viewer opens at the
                // tapped image among this page's items only.
                parent.showImageDialog(position, dataList);
            }
        });
    }

    private MyHandler myhandler;
    /**
     * Holds the fragment weakly so a queued message cannot keep a destroyed page alive; messages
     * arriving after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<Fragment> fragmentReference;
        MyHandler(Fragment fragment) {
            fragmentReference= new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            final Fragment fragment = fragmentReference.get();
            if (fragment != null){
                super.handleMessage(msg);
                // 561: image rotation broadcast, 562: collection mark broadcast
                switch (msg.what) {
                    case SocketClient.ROTATE_IMG:
                        ImgRotateBoard rotate = (ImgRotateBoard) msg.obj;
                        // Only rotate broadcasts of type 4 touch this grid; other types fall
                        // through to break.
                        if (rotate.getType() == 4) {
                            for (int i = 0; i < ((ShowPrimeChildView) fragment).dataList.size(); i++) {
                                if (rotate.getFileId().equals(((ShowPrimeChildView) fragment).dataList.get(i).getFileInfoBean().getUuid())){
                                    ((ShowPrimeChildView) fragment).dataList.get(i).getFileInfoBean().setRotate(rotate.getRotate());
                                    ((ShowPrimeChildView) fragment).initView();
                                    // Stops at the first item whose file id matches, so the grid
                                    // is rebuilt once.
                                    return;
                                }
                            }
                        }
                        break;
                    case SocketClient.MARK_COLLECTION:
                        MarkCollectionBoard markBean = (MarkCollectionBoard) msg.obj;
                        for (int i = 0; i < ((ShowPrimeChildView) fragment).dataList.size(); i++) {
                            // Matches by collection id, swaps in the broadcast's file info whole,
                            // then redraws; the first match wins.
                            if (markBean.getCollectId().equals(((ShowPrimeChildView) fragment).dataList.get(i).getCollectId())){
                                ((ShowPrimeChildView) fragment).dataList.get(i).setFileInfoBean(markBean.getFileInfoBean());
                                ((ShowPrimeChildView) fragment).initView();
                                return;
                            }
                        }
                        break;
                }
            }
        }
    }
}
