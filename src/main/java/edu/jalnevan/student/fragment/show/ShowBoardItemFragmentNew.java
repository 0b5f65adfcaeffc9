/*
 * Shows one show board as three stacked child views (class list, team, prime) inside one
 * RelativeLayout, with only the view for the current mode visible. onCreate reads the board, mode
 * and sort flag from the arguments, checks whether the logged-in student already has an item on
 * the board, and builds the three views around one shared ShowBoardBean. onViewCreated attaches
 * the views and registers a Handler with SocketClient that applies incoming board events to the
 * views and to the bean. onDestroyView unregisters that handler, and changeShowState re-evaluates
 * visibility after mode, activation, own-commit or config changes.
 */
package edu.jalnevan.student.fragment.show;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.fragment.ShowFragmentNew;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;

import java.util.Calendar;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.broad.ShowBoardItemUpdateStateBoard;
import the.flash.protocol.command.broad.ShowBoardStopReceiveBoard;
import the.flash.protocol.command.broad.ShowBoardbroadSum;
import the.flash.protocol.command.broad.TeacherDeleteShowCommitBoard;
import the.flash.protocol.command.broad.other.ImgRotateBoard;

public class ShowBoardItemFragmentNew extends BaseFragment {
    private RelativeLayout holder;//子布局
    private boolean active;
    private Handler handler;
    /**
     * Deserialized from the arguments and handed to both list views; config-change and rotate
     * messages mutate it in place, so every holder sees the new values.
     */
    private ShowBoardBean showBoardBean;

    private boolean sortAsDefault;
    private StudentInfoResult studentInfoResult;
    /**
     * Compared against the ShowFragmentNew mode constants in changeShowState; any other value
     * hides all three views.
     */
    private int mode;
    private ShowFragmentListModeView listModeView;
    private ShowFragmentTeamModeView teamModeView;
    private ShowPrimeView primeView;
    /**
     * Set in onViewCreated; until then changeShowState does nothing.
     */
    private View root;

    //每个实例都有唯一ID
    private long fragmentId = 0;

    /**
     * Keys DATA1 to DATA3 must match the reads in onCreate; the board travels as a Serializable
     * and is cast back there.
     */
    public static ShowBoardItemFragmentNew newInstance(ShowBoardBean showBoardBean, int mode, boolean sortAsDefault) {
        Bundle args = new Bundle();
        args.putSerializable("DATA1", showBoardBean);
        args.putInt("DATA2", mode);
        args.putBoolean("DATA3", sortAsDefault);
        ShowBoardItemFragmentNew fragment = new ShowBoardItemFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lazily stamps the current epoch milliseconds on first call, with 0 meaning unassigned; e.g.
     * a first call at 1000 stores 1000 and every later call returns 1000.
     */
    public long getFragmentId() {
        if (fragmentId == 0) {
            fragmentId = Calendar.getInstance().getTimeInMillis();
        }
        return fragmentId;
    }

    /**
     * Before onCreate both views are null, so only the field changes, and onCreate then overwrites
     * it from the arguments.
     */
    public void setSortAsDefault(boolean sortAsDefault) {
        this.sortAsDefault = sortAsDefault;
        if (listModeView != null) {
            listModeView.setSortAsDefault(sortAsDefault);
        }
        if (teamModeView != null) {
            teamModeView.setSortAsDefault(sortAsDefault);
        }
    }

    /**
     * True when the logged-in student has an item on this board: set by the onCreate scan, set on
     * the student's own update message and cleared on the student's own delete.
     */
    public boolean selfCommit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentInfoResult = SocketClient.getInstance().getStudentInfo();
        showBoardBean = (ShowBoardBean) getArguments().getSerializable("DATA1");
        mode = getArguments().getInt("DATA2");
        sortAsDefault = getArguments().getBoolean("DATA3");
        // Ids are compared as strings, so the numeric student id goes through String.valueOf; the
        // loop stops at the first match and an empty item list leaves the flag false.
        for (ShowBoardItemBean item : showBoardBean.getShowItemList()) {
            if (item.getStudentId().equals(String.valueOf(studentInfoResult.getId()))) {
                selfCommit = true;
                break;
            }
        }
        // Views are built before any layout exists so they can be re-added to each new holder;
        // each receives this fragment and the same board bean.
        listModeView = new ShowFragmentListModeView(getContext());
        listModeView.setData(SocketClient.getInstance().getAllStudents(), sortAsDefault, showBoardBean, this);
        teamModeView = new ShowFragmentTeamModeView(getContext());
        teamModeView.setData(SocketClient.getInstance().getAllStudents(), sortAsDefault, showBoardBean, this);
        primeView = new ShowPrimeView(getContext());
        primeView.setData(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_show_item_new;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.root = v;
        holder = (RelativeLayout) findViewById(R.id.holder);
        // Called before the handler exists; its changeShowState call returns early unless root is
        // visible.
        setFragment();

        // Bound to the looper of the thread running onViewCreated, so handleMessage runs there and
        // may touch the views directly.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Both views receive every update regardless of board; selfCommit changes only
                    // when both the student id and the board id match this student and board.
                    case SocketClient.SHOW_BOARD_UPDATE_STATE: {//收到同学的提交，告知adapter刷新
                        ShowBoardItemUpdateStateBoard board = (ShowBoardItemUpdateStateBoard) msg.obj;
                        listModeView.dealWithUpate(board);
                        teamModeView.dealWithUpdate(board);
                        if (board.getShowBoardItemBean().getStudentId().equals(String.valueOf(studentInfoResult.getId()))
                                && board.getShowBoardItemBean().getBoardId().equals(showBoardBean.getShowId())) {
                            selfCommit = true;
                            // Posting defers the visibility refresh until after the current
                            // message is handled.
                            holder.post(() -> changeShowState());
                        }
                        break;
                    }
                    case SocketClient.SHOW_BOARD_STOP_RECEIVE: {//停止接收
                        ShowBoardStopReceiveBoard showBoardStopReceiveBoard = (ShowBoardStopReceiveBoard) msg.obj;
                        if (showBoardStopReceiveBoard.getBoardId().equals(showBoardBean.getShowId())) {
                            holder.post(() -> changeShowState());
                        }
                        break;
                    }
                    case SocketClient.STUDENT_CONNECT_CHANGE: {
                        listModeView.connectUpdate();
                        break;
                    }
                    case SocketClient.SHOWBAROD_COLLECTION_CHANGE: {
                        primeView.loadData();
                        break;
                    }
                    case SocketClient.SHOWBOARD_CONFIG_CHANGE: {//配置变更
                        ShowBoardbroadSum.ShowBoardConfigChangeBoard setConfigBoard = (ShowBoardbroadSum.ShowBoardConfigChangeBoard) msg.obj;
                        String boardId = setConfigBoard.getBoardId();
                        // Returning leaves handleMessage, which here has the same effect as break:
                        // events for other boards are ignored.
                        if (!showBoardBean.getShowId().equals(boardId)) {
                            return;
                        }
                        // The list entry is the newer copy; when any of the five settings differs,
                        // all five are copied locally and pushed to both views, e.g. receiving
                        // going from true to false with the rest equal still copies all five; with
                        // no difference nothing happens.
                        List<ShowBoardBean> list = SocketClient.getInstance().getShowBoardList();
                        for (ShowBoardBean bean : list) {
                            if (bean.getShowId().equals(boardId)) {
                                if (showBoardBean.isReceiving() != bean.isReceiving() ||
                                        (showBoardBean.isViewBeforeCommit() != bean.isViewBeforeCommit()) ||
                                        (showBoardBean.isCommitMoreThanOnce() != bean.isCommitMoreThanOnce()
                                                || (showBoardBean.isLikeAble() != bean.isLikeAble())
                                                || (showBoardBean.getSortMode() != bean.getSortMode())
                                        )) {
                                    showBoardBean.setReceiving(bean.isReceiving());
                                    showBoardBean.setViewBeforeCommit(bean.isViewBeforeCommit());
                                    showBoardBean.setCommitMoreThanOnce(bean.isCommitMoreThanOnce());
                                    showBoardBean.setLikeAble(bean.isLikeAble());
                                    showBoardBean.setSortMode(bean.getSortMode());
                                    holder.post(() -> changeShowState());
                                    listModeView.configUpdate(bean.isReceiving(), bean.isViewBeforeCommit(), bean.isCommitMoreThanOnce(), bean.isLikeAble(), bean.getSortMode());
                                    teamModeView.configUpdate(bean.isReceiving(), bean.isViewBeforeCommit(), bean.isCommitMoreThanOnce(), bean.isLikeAble(), bean.getSortMode());
                                }
                            }
                        }
                        break;
                    }
                    case SocketClient.TEACHER_DELETE_SHOW_COMMIT: {//老师删除提交
                        TeacherDeleteShowCommitBoard deleteBoard = (TeacherDeleteShowCommitBoard) msg.obj;
                        listModeView.dealWithDelete(deleteBoard);
                        teamModeView.dealWithDelete(deleteBoard);
                        // Only a deletion of the logged-in student's item on this board clears
                        // selfCommit.
                        if (deleteBoard.getStudentId().equals(String.valueOf(studentInfoResult.getId()))
                                && deleteBoard.getBoardId().equals(showBoardBean.getShowId())) {
                            selfCommit = false;
                            holder.post(() -> changeShowState());
                        }
                        break;
                    }
                    case SocketClient.ROTATE_IMG: {//图片旋转
                        ImgRotateBoard rotate = (ImgRotateBoard) msg.obj;
                        // Only type 1 rotations for this board are handled, and only the first
                        // item whose student id matches is updated.
                        if (rotate.type == 1 && rotate.showBoardId.equals(showBoardBean.getShowId())) {
                            for (int i = 0; i < showBoardBean.getShowItemList().size(); i++) {
                                if (rotate.getStudentId().equals(showBoardBean.getShowItemList().get(i).getStudentId())) {
                                    List<FileInfoBean> markFileInfoBean = showBoardBean.getShowItemList().get(i).getMarkFileInfoBean();
                                    // The newest mark file wins: with marks [a, b] a rotation for
                                    // b rotates b, while a rotation for a falls through to the
                                    // comparison with the original file.
                                    if ((markFileInfoBean != null && markFileInfoBean.size() > 0) && rotate.getFileId().equals(markFileInfoBean.get(markFileInfoBean.size() - 1).getUuid())) {
                                        markFileInfoBean.get(markFileInfoBean.size() - 1).setRotate(rotate.getRotate());
                                    } else if (rotate.getFileId().equals((showBoardBean.getShowItemList().get(i).getFileInfoBean().getUuid()))) {
                                        showBoardBean.getShowItemList().get(i).getFileInfoBean().setRotate(rotate.getRotate());
                                    }
                                    // A synthetic update board lets the views reuse their update
                                    // path; it is sent even when neither file id matched.
                                    ShowBoardItemUpdateStateBoard tempBoard = new ShowBoardItemUpdateStateBoard();
                                    tempBoard.setShowBoardItemBean(showBoardBean.getShowItemList().get(i));
                                    listModeView.dealWithUpate(tempBoard);
                                    teamModeView.dealWithUpdate(tempBoard);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };
        // Paired with unRegHandler in onDestroyView.
        SocketClient.getInstance().regHandler(handler);
    }

    /**
     * Only activation refreshes visibility; deactivating just records the flag.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            changeShowState();
        }
    }

    //销毁时注销网络消息监听
    @Override
    public void onDestroyView() {
        // Unregistering first stops messages from reaching views that are about to be detached.
        SocketClient.getInstance().unRegHandler(handler);
        holder.removeAllViews();
        super.onDestroyView();
    }

    private void setFragment() {
        // Clearing first avoids adding a view that already has this parent, which Android rejects
        // with an IllegalStateException.
        holder.removeAllViews();
        holder.addView(listModeView);
        holder.addView(teamModeView);
        holder.addView(primeView);
        changeShowState();
    }


    public void setMode(int mode) {
        this.mode = mode;
        changeShowState();
    }

    /**
     * All three views are hidden first, so exactly one becomes visible for a known mode and none
     * for any other value.
     */
    private void changeShowState() {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return;
        }
        listModeView.setVisibility(View.GONE);
        teamModeView.setVisibility(View.GONE);
        primeView.setVisibility(View.GONE);
        if (mode == ShowFragmentNew.SHOW_MODE_全班模式) {
            listModeView.setVisibility(View.VISIBLE);
        } else if (mode == ShowFragmentNew.SHOW_MODE_小组模式) {
            teamModeView.setVisibility(View.VISIBLE);
        } else if (mode == ShowFragmentNew.SHOW_MODE_精华区) {
            primeView.setVisibility(View.VISIBLE);
        }
    }
}
