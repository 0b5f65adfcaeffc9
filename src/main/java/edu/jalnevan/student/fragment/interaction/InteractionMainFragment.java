/*
 * Shows one scrolling list of a student's classroom activities (exam boards, rush answers, chosen
 * answers and votes), newest first, with a status badge, a participant count and an unread marker
 * on each row. The list is filled by four independent socket requests and then kept current by
 * socket broadcasts. A Handler on the thread that creates the view turns each broadcast into a
 * single insert, update or removal. dataList holds the rows the adapter draws, and IdList holds
 * the action ids already seen, which is how a broadcast decides between inserting and updating.
 * Read marks are stored per action id in a greenDAO table, and rows older than a day are purged
 * each time the view is created, before the first load.
 */
package edu.jalnevan.student.fragment.interaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.InteractionIdTable;
import edu.jalnevan.student.db.greendao.InteractionIdTableDao;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.core.ActivityStackManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.greendao.query.QueryBuilder;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.bean.interactive.InterActiveListAble;
import the.flash.bean.interactive.RushAnswerDataBean;
import the.flash.bean.interactive.VoteDataBean;
import the.flash.bean.interactive.VoteDataItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.exam.ExamBoardStartBoard;
import the.flash.protocol.command.broad.exam.ExamBoardUpdateBoard;
import the.flash.protocol.command.broad.interactive.ChooseAnswerBroad;
import the.flash.protocol.command.broad.interactive.RushBroad;
import the.flash.protocol.command.broad.interactive.VoteBroad;
import the.flash.protocol.command.response.exam.GetExamBoardListResponse;
import the.flash.protocol.command.response.interactive.ChooseAnswerResponse;
import the.flash.protocol.command.response.interactive.RushResponse;
import the.flash.protocol.command.response.interactive.VoteResponse;

public class InteractionMainFragment extends BaseFragment {

    private RecyclerView rv_fragment_interaction_main;
    /**
     * Empty-state view shown in place of the RecyclerView when dataList has no rows; tapping it
     * starts a full reload.
     */
    private RelativeLayout tv_empty;

    //活动数据
    private CopyOnWriteArrayList<InterActiveListAble> dataList = new CopyOnWriteArrayList<>();
    //这列表是合拼场景DataList的id组成的，
    private CopyOnWriteArrayList<String> IdList = new CopyOnWriteArrayList<>();
    /**
     * Created in onViewCreated and registered with SocketClient, so broadcasts are applied on this
     * thread; the same instance must be passed to unRegHandler.
     */
    private Handler handler;
    private MyAdapter myAdapter;
    /**
     * Bumped by every loadData call; each callback compares its captured value with this so that
     * only the latest load writes into dataList.
     */
    private int loadGeneration;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static InteractionMainFragment newInstance() {

        Bundle args = new Bundle();

        InteractionMainFragment fragment = new InteractionMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_interaction_main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
        // Looper.myLooper() is the looper of the calling thread, which for onViewCreated is the
        // main thread, so every case below may touch views and the adapter directly.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Each case casts msg.obj to the broadcast class that matches msg.what, so a
                // sender must pair them exactly or the cast throws ClassCastException; unknown
                // what values are ignored.
                switch (msg.what) {
                    // A reconnect discards the current rows and refetches all four lists, because
                    // broadcasts sent while disconnected were never applied.
                    case SocketClient.STUDENT_RECONNECT://初始化信息
                    {
                        loadData();
                    }
                    break;
                    // Each broadcast case unwraps the bean from its message and hands it on; all
                    // list and adapter changes happen in dealWithInteractionEvent.
                    case SocketClient.EXAM_BOARD_START: {
                        ExamBoardStartBoard examBoardStartBoard = (ExamBoardStartBoard) msg.obj;
                        dealWithInteractionEvent(examBoardStartBoard.getExamBoardBean());
                    }
                    break;
                    case SocketClient.EXAM_BOARD_UPDATE: {
                        ExamBoardUpdateBoard examBoardUpdateBoard = (ExamBoardUpdateBoard) msg.obj;
                        dealWithInteractionEvent(examBoardUpdateBoard.getBoardBean());
                    }
                    break;
                    case SocketClient.VOTE_ADD: {
                        VoteBroad.VoteAddBoard data = (VoteBroad.VoteAddBoard) msg.obj;
                        dealWithInteractionEvent(data.getVoteDataBean());
                    }
                    break;
                    case SocketClient.VOTE_END: {
                        VoteBroad.VoteEndBoard data = (VoteBroad.VoteEndBoard) msg.obj;
                        dealWithInteractionEvent(data.getVoteDataBean());
                    }
                    break;
                    case SocketClient.VOTE_STATE_CHANGE: {
                        VoteBroad.VoteStateChangeBoard data = (VoteBroad.VoteStateChangeBoard) msg.obj;
                        dealWithInteractionEvent(data.getVoteDataBean());
                    }
                    break;
                    case SocketClient.RUSH_CREATE: {
                        RushBroad.RushCreateBoard data = (RushBroad.RushCreateBoard) msg.obj;
                        dealWithInteractionEvent(data.getRushAnswerDataBean());
                    }
                    break;
                    case SocketClient.RUSH_START: {
                        RushBroad.RushStartBoard data = (RushBroad.RushStartBoard) msg.obj;
                        dealWithInteractionEvent(data.getRushAnswerDataBean());
                    }
                    break;
                    case SocketClient.RUSH_END: {
                        RushBroad.RushEndBoard data = (RushBroad.RushEndBoard) msg.obj;
                        dealWithInteractionEvent(data.getRushAnswerDataBean());
                    }
                    break;
                    case SocketClient.RUSH_CLOSE: {
                        RushBroad.RushClosedBoard data = (RushBroad.RushClosedBoard) msg.obj;
                        dealWithInteractionEvent(data.getRushAnswerDataBean());
                    }
                    break;
                    case SocketClient.RUSH_STATE_CHANGE: {
                        RushBroad.RushStateChangeBoard data = (RushBroad.RushStateChangeBoard) msg.obj;
                        dealWithInteractionEvent(data.getRushAnswerDataBean());
                    }
                    break;
                    case SocketClient.CHOOSE_ANSWER_ADD: {
                        ChooseAnswerBroad.ChooseAnswerAddBoard data = (ChooseAnswerBroad.ChooseAnswerAddBoard) msg.obj;
                        dealWithInteractionEvent(data.getChooseAnswerDataBean());
                    }
                    break;
                    case SocketClient.VOTE_CLOSE: {
                        VoteBroad.VoteCloseBoard data = (VoteBroad.VoteCloseBoard) msg.obj;
                        dealWithInteractionEvent(data.getVoteDataBean());
                    }
                    break;
                    case SocketClient.CHOOSE_ANSWER_STATE_CHANGE: {
                        ChooseAnswerBroad.ChooseAnswerChangeBoard data = (ChooseAnswerBroad.ChooseAnswerChangeBoard) msg.obj;
                        dealWithInteractionEvent(data.getChooseAnswerDataBean());
                    }
                    break;
                }
            }
        };
        // Registered only after the adapter exists, because every broadcast case ends in
        // dealWithInteractionEvent, which notifies myAdapter. It is paired with unRegHandler in
        // onDestroyView.
        SocketClient.getInstance().regHandler(handler);
        // Runs synchronously before the first load, so no row is bound against read marks that are
        // more than a day old.
        cleanOldId();
        loadData();
    }


    /**
     * Merges one broadcast bean into the list by action id. An unseen id is inserted at the top,
     * and a known id replaces its row in place. A choose item that is cancelled is instead
     * removed. Example: with rows [B, A] and an update for A, A is replaced at index 1; with a new
     * C the rows become [C, B, A], whatever C's action time.
     */
    private void dealWithInteractionEvent(InterActiveListAble interActiveListAble) {

        // IdList, not dataList, decides whether this id is new; ids remain in IdList after their
        // row is removed below.
        if (!IdList.contains(interActiveListAble.getActionId())) {

            if (interActiveListAble.getActionType() == InterActiveListAble.TYPE_CHOOSE) {
                ChooseAnswerDataBean chooseAnswerDataBean = (ChooseAnswerDataBean) interActiveListAble;
                // A choose item that is cancelled or still in its create state is not shown, and
                // its id is not recorded, so a later broadcast for the same id can still insert
                // it.
                if (chooseAnswerDataBean.isCancled() || chooseAnswerDataBean.getState() == ChooseAnswerDataBean.StateCreate) {
                    return;
                }
            }

            //如果列表没有这个考试，则加入到列表, 并从0的位置增加
            IdList.add(interActiveListAble.getActionId());
            // New rows always go to index 0 rather than to their sorted place; the list is fully
            // sorted again only on the next loadData.
            dataList.add(0, interActiveListAble);
            myAdapter.notifyItemInserted(0);
            tv_empty.setVisibility(View.GONE);
            rv_fragment_interaction_main.setVisibility(View.VISIBLE);
            // Brings the inserted row into view, since it may be above the current scroll
            // position.
            rv_fragment_interaction_main.smoothScrollToPosition(0);

        } else {
            int index = -1;
            // The loop has no break, so if an id appears more than once the last matching position
            // wins.
            for (int i=0;i<dataList.size();i++) {
                InterActiveListAble bean = dataList.get(i);
                if (bean.getActionId().equals(interActiveListAble.getActionId())) {
                    index = i;
                }
            }

            // Reached when the id is in IdList but has no row, for example a choose item removed
            // after cancellation; such broadcasts are dropped.
            if (index<0) {
                return;
            }

            if (interActiveListAble.getActionType() == InterActiveListAble.TYPE_CHOOSE) {
                ChooseAnswerDataBean chooseAnswerDataBean = (ChooseAnswerDataBean) interActiveListAble;
                // A cancel on a known choose item removes its row; any other state change redraws
                // it with the new bean.
                if (chooseAnswerDataBean.isCancled() ) {
                    dataList.remove(index);
                    myAdapter.notifyItemRemoved(index);
                } else {
                    dataList.set(index, interActiveListAble);
                    myAdapter.notifyItemChanged(index);
                }
            } else {
                //如果列表已有，则在原位置更新
                dataList.set(index, interActiveListAble);
                myAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is destroyed so that no later broadcast reaches
        // dealWithInteractionEvent, which touches views that would then be gone.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }

    /**
     * Must run before initView, which uses both views.
     */
    private void findView() {
        rv_fragment_interaction_main = (RecyclerView) findViewById(R.id.rv_fragment_interaction_main);
        tv_empty = (RelativeLayout) findViewById(R.id.tv_empty);
    }

    /**
     * Creates myAdapter, which loadData and the handler both notify, so this has to run before
     * either of them.
     */
    private void initView() {
        rv_fragment_interaction_main.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new MyAdapter();
        rv_fragment_interaction_main.setAdapter(myAdapter);

        tv_empty.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The progress bar is closed by whichever of the four loadData callbacks returns
                // first, success or failure, not after all four.
                startProgressBar("加载中...");
                loadData();
            }
        });
    }

    /**
     * Clears both lists, then fires four independent requests. Their callbacks can arrive in any
     * order, so each one appends its own items, re-sorts the whole list and redraws. The adapter
     * is told about the clear at once, and responses to an earlier call are ignored.
     */
    private void loadData() {
        //dataList清空,合并刷新UI

        final int generation = ++loadGeneration;
        dataList.clear();
        IdList.clear();
        myAdapter.notifyDataSetChanged();

        SocketApi.getExamBoardList(new SocketCallBack<GetExamBoardListResponse>() {
            @Override
            public void onSuccess(GetExamBoardListResponse getExamBoardListResponse) {
                // closePrograssBar runs before the generation check, so even a response to a
                // superseded load closes the bar.
                closePrograssBar();
                if (generation != loadGeneration) {
                    return;
                }

                for (ExamBoardBean bean : getExamBoardListResponse.getBoardBeanList()) {

                    // Exam boards in the STATUE_未开始答题 state are skipped here; other types are
                    // added whatever their state.
                    if (bean.getState() == ExamBoardBean.STATUE_未开始答题) {
                        continue;
                    }
                    dataList.add(bean);
                    IdList.add(bean.getActionId());
                }

                // Sorts by actionTime in descending order, newest first: times 100, 300 and 200
                // become 300, 200, 100. The comparator swaps o1 and o2 to get descending order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataList.sort((o1, o2) -> Long.compare(o2.getActionTime(), o1.getActionTime()));
                } else {
                    sortDataListBelowN();
                }

                // A full refresh is used because the sort can move any row.
                myAdapter.notifyDataSetChanged();

                // This runs in each of the four callbacks, so the empty view can appear after one
                // empty response and be hidden again when a later one adds rows.
                if (dataList.size() <= 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    rv_fragment_interaction_main.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    rv_fragment_interaction_main.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed request adds nothing; rows from the other requests still show, and the
                // empty view is left as the last successful callback set it.
                toast(msg);
                closePrograssBar();
            }
        });

        SocketApi.getRushList(new SocketCallBack<RushResponse.RushGetRushListResponse>() {
            @Override
            public void onSuccess(RushResponse.RushGetRushListResponse getRushListResponse) {
                closePrograssBar();
                if (generation != loadGeneration) {
                    return;
                }
                //合并两个列表
                dataList.addAll(getRushListResponse.getRushAnswerDataBeans());

                for (RushAnswerDataBean interActiveListAble : getRushListResponse.getRushAnswerDataBeans()) {
                    IdList.add(interActiveListAble.getActionId());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataList.sort((o1, o2) -> Long.compare(o2.getActionTime(), o1.getActionTime()));
                } else {
                    sortDataListBelowN();
                }

                //排序，合并更新UI
                myAdapter.notifyDataSetChanged();

                if (dataList.size() <= 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    rv_fragment_interaction_main.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    rv_fragment_interaction_main.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
                closePrograssBar();
            }
        });


        SocketApi.getChooseList(new SocketCallBack<ChooseAnswerResponse.ChooseAnswerGetListResponse>() {
            @Override
            public void onSuccess(ChooseAnswerResponse.ChooseAnswerGetListResponse chooseAnswerGetListResponse) {
                closePrograssBar();
                if (generation != loadGeneration) {
                    return;
                }
                //合并两个列表
                dataList.addAll(chooseAnswerGetListResponse.getChooseAnswerDataBeans());

                for (ChooseAnswerDataBean interActiveListAble : chooseAnswerGetListResponse.getChooseAnswerDataBeans()) {
                    IdList.add(interActiveListAble.getActionId());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataList.sort((o1, o2) -> Long.compare(o2.getActionTime(), o1.getActionTime()));
                } else {
                    sortDataListBelowN();
                }

                //排序，合并更新UI
                myAdapter.notifyDataSetChanged();

                if (dataList.size() <= 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    rv_fragment_interaction_main.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    rv_fragment_interaction_main.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
                closePrograssBar();
            }
        });

        SocketApi.getVoteList(new SocketCallBack<VoteResponse.VoteGetListResponse>() {
            @Override
            public void onSuccess(VoteResponse.VoteGetListResponse voteGetListResponse) {
                closePrograssBar();
                if (generation != loadGeneration) {
                    return;
                }
                //合并两个列表
                dataList.addAll(voteGetListResponse.getVoteDataBeans());

                for (VoteDataBean interActiveListAble : voteGetListResponse.getVoteDataBeans()) {
                    IdList.add(interActiveListAble.getActionId());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataList.sort((o1, o2) -> Long.compare(o2.getActionTime(), o1.getActionTime()));
                } else {
                    sortDataListBelowN();
                }

                //排序，合并更新UI
                myAdapter.notifyDataSetChanged();

                if (dataList.size() <= 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    rv_fragment_interaction_main.setVisibility(View.GONE);

                } else {
                    tv_empty.setVisibility(View.GONE);
                    rv_fragment_interaction_main.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
                closePrograssBar();
            }
        });
    }

    /**
     * Used below API 24 (N), where CopyOnWriteArrayList has no sort. Sorts a copy newest first,
     * then replaces the contents by clearing and refilling the list.
     */
    private void sortDataListBelowN() {
        List<InterActiveListAble> sorted = new ArrayList<>(dataList);
        Collections.sort(sorted, (o1, o2) -> Long.compare(o2.getActionTime(), o1.getActionTime()));
        dataList.clear();
        dataList.addAll(sorted);
    }

    /**
     * Draws dataList directly and reads it on every call, so each change to dataList must be
     * followed by a notify call on the main thread.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
            return new VH(getLayoutInflater().inflate(R.layout.item_fragment_interaction_main, parent, false));
        }

        @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {

            // position comes from RecyclerView and is valid for dataList only if every change to
            // dataList was reported to this adapter.
            InterActiveListAble bean = dataList.get(position);
            // Shows only the hour and minute of actionTime, read as epoch milliseconds in the
            // device's time zone; e.g. a time 9h30m after midnight local shows "09:30", with no
            // date.
            holder.tv_item_fragment_interaction_main_time.setText(new SimpleDateFormat("HH:mm").format(new Date(bean.getActionTime())));
            // Reset on every bind because the choose branch hides this badge and row views are
            // recycled between types.
            holder.ctv_item_fragment_interaction_main_statue.setVisibility(View.VISIBLE);
            // The unread icon shows until a row for this action id exists in the read table; it
            // queries the database on each bind.
            holder.iv_unread.setVisibility(read(bean.getActionId()) ? View.GONE : View.VISIBLE);
            if (bean.getActionType() == InterActiveListAble.TYPE_EXAM) {//考试
                holder.iv_fragment_interaction_main_type.setImageResource(R.mipmap.img_interaction_exam);

                ExamBoardBean examBoardBean = (ExamBoardBean) bean;
                // The student counts as joined if the answer map has a key equal to the current
                // student's id; the participant count is the map's size.
                if (examBoardBean.getExamAnswerMap().containsKey(SocketClient.getInstance().getStudentInfo().getId())) {//已参与
                    holder.ctv_item_fragment_interaction_main_statue.setText("已参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.WHITE);
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#0084FF"));

                } else {//未参与
                    holder.ctv_item_fragment_interaction_main_statue.setText("未参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.parseColor("#9E9E9E"));
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#EEEEEE"));
                }


                //已有N位同学参与：考试人数
                holder.tv_item_fragment_interaction_main_num.setText("已有" + examBoardBean.getExamAnswerMap().size() + "位同学参与");
                holder.tv_item_fragment_interaction_main_type.setText(examBoardBean.getBoardName());
                holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                holder.ctv_item_fragment_interaction_main_operation.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        // getBindingAdapterPosition is NO_POSITION (-1) while the row is not
                        // bound; in that case, or if it is past the end of dataList, the whole
                        // list is refreshed instead.
                        if (holder.getBindingAdapterPosition() >=0 && dataList.size() >= holder.getBindingAdapterPosition()+1) {
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        } else {
                            notifyDataSetChanged();
                        }
                        // The rebind requested above runs after this handler returns, by which
                        // time setRead has stored the id, so the row redraws without its unread
                        // icon.
                        setRead(bean.getActionId());
                        // Opens the exam screen with the board id and name taken from the bean
                        // captured when this row was bound.
                        startActivity(new Intent(getContext(), TestMainActivity.class).putExtras(TestMainActivity.initParam(examBoardBean.getBoardId(),examBoardBean.getBoardName())));
                    }
                });
            } else if (bean.getActionType() == InterActiveListAble.TYPE_CHOOSE) {//抽答
                holder.iv_fragment_interaction_main_type.setImageResource(R.mipmap.img_interaction_drawn);
                ChooseAnswerDataBean chooseAnswerDataBean = (ChooseAnswerDataBean) bean;
                // Choose rows never show a joined or not-joined badge; INVISIBLE keeps the badge's
                // space in the row.
                holder.ctv_item_fragment_interaction_main_statue.setVisibility(View.INVISIBLE);
                // The count is the size of the chosen list, e.g. three chosen students give
                // "已有3位同学被抽中".
                holder.tv_item_fragment_interaction_main_num.setText("已有" + chooseAnswerDataBean.getChoosed().size() + "位同学被抽中");
                holder.tv_item_fragment_interaction_main_type.setText("抽答");
                holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                holder.ctv_item_fragment_interaction_main_operation.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        if (holder.getBindingAdapterPosition() >=0 && dataList.size() >= holder.getBindingAdapterPosition()+1) {
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        } else {
                            notifyDataSetChanged();
                        }
                        setRead(bean.getActionId());
                        // The bean is wrapped in a change broadcast so the receiving activity gets
                        // the same type the socket delivers.
                        ChooseAnswerBroad.ChooseAnswerChangeBoard answerBoard = new ChooseAnswerBroad.ChooseAnswerChangeBoard();
                        answerBoard.setChooseAnswerDataBean(chooseAnswerDataBean);
                        // Only the first BaseActivity in the stack's list receives the event; if
                        // there is none, the click only marks the row as read.
                        for (Activity activity :  ActivityStackManager.getInstance().getActivityList()) {
                            if (activity instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) activity;
                                baseActivity.dealWithInteractionWithTaskHome(new MyEvent(EventTag.switchToInteractionMain,answerBoard));
                                break;
                            }
                        }
                    }
                });

            } else if (bean.getActionType() == InterActiveListAble.TYPE_RUSH) {//抢答
                holder.iv_fragment_interaction_main_type.setImageResource(R.mipmap.img_interaction_answer);

                RushAnswerDataBean rushAnswerDataBean = (RushAnswerDataBean) bean;
                // Joined means the student's id is in the rusher list; only a student who has not
                // joined sees a label that depends on state.
                if (rushAnswerDataBean.getRusher().contains(SocketClient.getInstance().getStudentInfo().getId())) {//已参与
                    holder.ctv_item_fragment_interaction_main_statue.setText("已参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.WHITE);
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#0084FF"));
                    holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                } else {//未参与
                    holder.ctv_item_fragment_interaction_main_statue.setText("未参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.parseColor("#9E9E9E"));
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#EEEEEE"));

                    // States -2 and -4 show "查看"; every other state offers "抢答".
                    if (rushAnswerDataBean.getState() == -2 || rushAnswerDataBean.getState() == -4) {//查看
                        holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                    } else {//抢答
                        holder.ctv_item_fragment_interaction_main_operation.setText("抢答");
                    }
                }
                // A count of zero gets its own text instead of "已有0位同学抢答到".
                if (rushAnswerDataBean.getRusher().size() > 0) {
                    //已有N位同学抢答到：抢答人数
                    holder.tv_item_fragment_interaction_main_num.setText("已有" + rushAnswerDataBean.getRusher().size() + "位同学抢答到");
                } else {
                    holder.tv_item_fragment_interaction_main_num.setText("还没有人抢答");
                }

                holder.tv_item_fragment_interaction_main_type.setText("抢答");
                holder.ctv_item_fragment_interaction_main_operation.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        if (holder.getBindingAdapterPosition() >=0 && dataList.size() >= holder.getBindingAdapterPosition()+1) {
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        } else {
                            notifyDataSetChanged();
                        }
                        setRead(bean.getActionId());
                        RushBroad.RushCreateBoard rushCreateBoard = new RushBroad.RushCreateBoard();
                        rushCreateBoard.setRushAnswerDataBean(rushAnswerDataBean);
                        for (Activity activity :  ActivityStackManager.getInstance().getActivityList()) {
                            if (activity instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) activity;
                                baseActivity.dealWithInteractionWithTaskHome(new MyEvent(EventTag.switchToInteractionMain,rushCreateBoard));
                                break;
                            }
                        }
                    }
                });

            } else if (bean.getActionType() == InterActiveListAble.TYPE_VOTE) {//投票
                holder.iv_fragment_interaction_main_type.setImageResource(R.mipmap.img_interaction_vote);
                VoteDataBean voteDataBean = (VoteDataBean) bean;

                int voteNum = 0;

                List<String> voters = new ArrayList<>();
                boolean hasVoted = false;
                // Collects each distinct student id across all options, so a student who voted for
                // several options counts once: options [s1, s2] and [s2, s3] give voters [s1, s2,
                // s3] and voteNum 3.
                for (VoteDataItemBean itemBean : voteDataBean.getItemBeans()) {
                    for (String sid : itemBean.getStudentVotes()) {
                        if (!voters.contains(sid)) {
                            voters.add(sid);
                        }
                    }
                }
                voteNum = voters.size();

                // The student counts as having voted if their id appears under any option.
                if (voters.contains(SocketClient.getInstance().getStudentInfo().getId())) {
                    hasVoted = true;
                }
                if (hasVoted) {
                    holder.ctv_item_fragment_interaction_main_statue.setText("已参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.WHITE);
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#0084FF"));
                    holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                } else {
                    holder.ctv_item_fragment_interaction_main_statue.setText("未参与");
                    holder.ctv_item_fragment_interaction_main_statue.setTextColor(Color.parseColor("#9E9E9E"));
                    holder.ctv_item_fragment_interaction_main_statue.setCtvBackgroundColor(Color.parseColor("#EEEEEE"));

                    // As with rush rows, states -2 and -4 show "查看" to a student who has not
                    // voted, and other states show "投票".
                    if (voteDataBean.getState() == -2 || voteDataBean.getState() == -4) {                    //查看
                        holder.ctv_item_fragment_interaction_main_operation.setText("查看");
                    } else {
                        //投票
                        holder.ctv_item_fragment_interaction_main_operation.setText("投票");
                    }
                }
                // voteNum is the distinct count computed above, not the total number of ballots.
                if (voteNum > 0) {
                    holder.tv_item_fragment_interaction_main_num.setText("已有" + voteNum + "位同学投票");
                } else {
                    holder.tv_item_fragment_interaction_main_num.setText("还没有人投票");
                }

                holder.tv_item_fragment_interaction_main_type.setText("投票");
                holder.ctv_item_fragment_interaction_main_operation.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        if (holder.getBindingAdapterPosition() >=0 && dataList.size() >= holder.getBindingAdapterPosition()+1) {
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        } else {
                            notifyDataSetChanged();
                        }
                        setRead(bean.getActionId());
                        // The vote is sent on wrapped in an add broadcast, whatever its current
                        // state.
                        VoteBroad.VoteAddBoard voteBroad = new VoteBroad.VoteAddBoard();
                        voteBroad.setVoteDataBean(voteDataBean);
                        for (Activity activity :  ActivityStackManager.getInstance().getActivityList()) {
                            if (activity instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) activity;
                                baseActivity.dealWithInteractionWithTaskHome(new MyEvent(EventTag.switchToInteractionMain,voteBroad));
                                break;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Read live from dataList, so this count changes as soon as dataList does.
            return dataList.size();
        }

        /**
         * Holds the row's views, which are looked up once per inflated row and reused on each
         * bind.
         */
        class VH extends RecyclerView.ViewHolder {

            ImageView iv_fragment_interaction_main_type;

            ColorLinearLayout cll_item_fragment_interaction_main_dot;
            TextView tv_item_fragment_interaction_main_time;
            TextView tv_item_fragment_interaction_main_type;
            ColorTextView ctv_item_fragment_interaction_main_statue;
            ColorTextView ctv_item_fragment_interaction_main_operation;
            TextView tv_item_fragment_interaction_main_num;
            ImageView iv_unread;

            public VH(@NonNull View itemView) {
                super(itemView);
                cll_item_fragment_interaction_main_dot = (ColorLinearLayout) itemView.findViewById(R.id.cll_item_fragment_interaction_main_dot);
                tv_item_fragment_interaction_main_time = (TextView) itemView.findViewById(R.id.tv_item_fragment_interaction_main_time);
                tv_item_fragment_interaction_main_type = (TextView) itemView.findViewById(R.id.tv_item_fragment_interaction_main_type);
                ctv_item_fragment_interaction_main_statue = (ColorTextView) itemView.findViewById(R.id.ctv_item_fragment_interaction_main_statue);
                ctv_item_fragment_interaction_main_operation = (ColorTextView) itemView.findViewById(R.id.ctv_item_fragment_interaction_main_operation);
                tv_item_fragment_interaction_main_num = (TextView) itemView.findViewById(R.id.tv_item_fragment_interaction_main_num);
                iv_unread = (ImageView) itemView.findViewById(R.id.iv_unread);
                iv_fragment_interaction_main_type = (ImageView) itemView.findViewById(R.id.iv_fragment_interaction_main_type);
            }
        }
    }

    /**
     * 单条插入，记录为已读
     */
    private static void setRead(String uuid) {
        // A new row is inserted on every call, so an id can be stored several times; read() only
        // checks that the count is above zero, so the duplicates do not change the result.
        InteractionIdTable toadd = new InteractionIdTable();
        // The creation time in milliseconds is what cleanOldId compares against.
        toadd.setCreatTime(System.currentTimeMillis());
        toadd.setUuid(uuid);
        GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
    }


    /**
     * 查询该 id 是否已读
     */
    private static boolean read(String uuid) {
        //查询工具
        QueryBuilder<InteractionIdTable> queryBuilder = GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().queryBuilder();
        // Counts the rows for this uuid; any count above zero means read.
        return queryBuilder.where(InteractionIdTableDao.Properties.Uuid.eq(uuid)).count()>0;
    }

    /**
     * 清除一天前的 id table
     */
    private static void cleanOldId() {
        //查询工具
        QueryBuilder<InteractionIdTable> queryBuilder = GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().queryBuilder();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day. With now at 90,000,000 ms the cutoff is
        // 3,600,000, and a row created at or before that is deleted, so its action shows as unread
        // again.
        List<InteractionIdTable> old = queryBuilder.where(InteractionIdTableDao.Properties.CreatTime.le(System.currentTimeMillis() - 86400000L)).list();
        // Deletes the matched rows in one transaction; an empty list leaves the table as it is.
        GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().deleteInTx(old);
    }
}
