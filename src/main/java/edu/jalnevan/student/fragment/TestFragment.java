/*
 * Shows the student's exam boards as a row of tabs above a pager that holds one
 * TestBoardItemFragment per board, and keeps both in step with server pushes. The first list comes
 * from SocketApi.getExamBoardList. After that, add, delete, start and stop events arrive on a
 * Handler registered with SocketClient and are routed by handMsg. Four collections hold the shared
 * state: boardBeanList and fragments give tab and page order, while boardBeanMap and fragmentMap
 * find entries by board id. The studentSelected flag on each bean marks the highlighted tab, and
 * current is the index the commit button submits.
 */
package edu.jalnevan.student.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.fragment.test.TestBoardItemFragment;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.exam.ExamBoardAddBoard;
import the.flash.protocol.command.broad.exam.ExamBoardDeleteBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStartBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStopBoard;
import the.flash.protocol.command.broad.exam.ExamBoardUpdateBoard;
import the.flash.protocol.command.response.exam.ExamCommitResponse;
import the.flash.protocol.command.response.exam.GetExamBoardListResponse;

public class TestFragment extends BaseFragment {
    private ViewPager2 viewpager;
    private RelativeLayout llBoardList;
    private RecyclerView recycle1;
    private ColorTextView tvCommit;
    private IndexAdapter indexAdapter;

    private Handler handler;

    public static TestFragment newInstance() {

        Bundle args = new Bundle();

        TestFragment fragment = new TestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab order: index i is both tab i in recycle1 and page i in the pager.
     */
    private List<ExamBoardBean> boardBeanList = new ArrayList<>();

    /**
     * Keyed by board id, so dealWithAdd can drop duplicates and dealWithDelete can find the bean
     * to remove.
     */
    private Map<String, ExamBoardBean> boardBeanMap = new HashMap<>();

    /**
     * Kept index-aligned with boardBeanList, because init, add and delete change both lists at the
     * same positions.
     */
    private List<TestBoardItemFragment> fragments = new ArrayList<>();

    private Map<String, TestBoardItemFragment> fragmentMap = new HashMap<>();

    /**
     * Set by onPageSelected and reset to 0 on delete; the commit click sends the board at this
     * index.
     */
    private int current;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private FragmentAdapter adapter;

    private StudentInfoResult studentInfo;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpager = findViewById(R.id.viewpager);
        llBoardList = findViewById(R.id.ll_board_list);
        recycle1 = findViewById(R.id.recycle1);
        tvCommit = findViewById(R.id.tv_commit);
        // Pages up to ten positions from the visible one stay created, and swiping is off, so
        // pages change only through tab clicks calling setCurrentItem.
        viewpager.setOffscreenPageLimit(10);
        viewpager.setUserInputEnabled(false);
        adapter = new FragmentAdapter(this);
        viewpager.setAdapter(adapter);

        indexAdapter = new IndexAdapter();
        recycle1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycle1.setAdapter(indexAdapter);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Deferred to the handler so the flags, current and the tab refresh are updated
                // after the pager's own callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ExamBoardBean bean : boardBeanList) {
                            bean.studentSelected = false;
                        }
                        current = position;
                        boardBeanList.get(position).studentSelected = true;
                        indexAdapter.notifyDataSetChanged();
                        changeCommitState();
                    }
                });
            }
        });
        // On success, initFragment posts the full rebuild to the handler; on failure the message
        // is only toasted.
        SocketApi.getExamBoardList(new SocketCallBack<GetExamBoardListResponse>() {
            @Override
            public void onSuccess(GetExamBoardListResponse getExamBoardListResponse) {
                initFragment(getExamBoardListResponse.getBoardBeanList());
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
            }
        });
        // Bound to the looper of the thread running onViewCreated, the main thread, so pushed
        // messages and posted runnables can touch views.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };
        SocketClient.getInstance().regHandler(handler);
        // Commits the board at current, which is the last page reported by onPageSelected; success
        // and failure each end in a toast only.
        tvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SocketApi.examCommit(boardBeanList.get(current).getBoardId(), new SocketCallBack<ExamCommitResponse>() {
                    @Override
                    public void onSuccess(ExamCommitResponse examCommitResponse) {
                        toast("提交成功");
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
            }
        });
    }

    /**
     * The commit button is visible only while the board at the pager's current item is in the
     * STATUE_正在答题 state. The list must have an entry at that index, which is why dealWithDelete
     * hides the button itself when the list becomes empty.
     */
    private void changeCommitState() {
        if (boardBeanList.get(viewpager.getCurrentItem()).getState() == ExamBoardBean.STATUE_正在答题) {
            tvCommit.setVisibility(View.VISIBLE);
        } else {
            tvCommit.setVisibility(View.GONE);
        }
    }

    /**
     * msg.what picks the event kind and msg.obj is cast to the matching broadcast class; codes not
     * listed fall through untouched.
     */
    private void handMsg(Message msg) {
        switch (msg.what) {
            case SocketClient.EXAM_BOARD_ADD: {
                ExamBoardAddBoard boardAddBoard = (ExamBoardAddBoard) msg.obj;
                dealWithAdd(boardAddBoard);
                break;
            }
            case SocketClient.EXAM_BOARD_DELETE: {
                ExamBoardDeleteBoard boardDeleteBoard = (ExamBoardDeleteBoard) msg.obj;
                dealWithDelete(boardDeleteBoard);
                break;
            }
            case SocketClient.EXAM_BOARD_UPDATE: {
                ExamBoardUpdateBoard boardUpdateBoard = (ExamBoardUpdateBoard) msg.obj;
                dealWithUpdate(boardUpdateBoard);
                break;
            }
            case SocketClient.EXAM_BOARD_START: {
                ExamBoardStartBoard boardStartBoard = (ExamBoardStartBoard) msg.obj;
                dealWithStart(boardStartBoard);
                break;
            }
            case SocketClient.EXAM_BOARD_STOP: {
                ExamBoardStopBoard boardStopBoard = (ExamBoardStopBoard) msg.obj;
                dealWithStop(boardStopBoard);
                break;
            }
        }
    }

    /**
     * Finds the board by id with a linear search and ignores ids that are not listed. The new bean
     * replaces the old one in place and inherits its studentSelected flag, so the highlight stays
     * put. For example, with tabs [A, B, C] and a stop for B, index 1 is swapped. The map is
     * repointed so a later delete finds the same instance. The item fragment is told if one
     * exists, and the commit button is re-checked because the state changed.
     */
    private void dealWithStop(ExamBoardStopBoard board) {
        ExamBoardBean examBoardBean = board.getExamBoardBean();
        int index = -1;
        for (int i = 0; i < boardBeanList.size(); i++) {
            if (boardBeanList.get(i).getBoardId().equals(examBoardBean.getBoardId())) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        ExamBoardBean old = boardBeanList.set(index, examBoardBean);
        examBoardBean.studentSelected = old.studentSelected;
        boardBeanMap.put(examBoardBean.getBoardId(), examBoardBean);
        indexAdapter.notifyDataSetChanged();
        TestBoardItemFragment fragment = fragmentMap.get(examBoardBean.getBoardId());
        if (fragment != null) {
            fragment.dealWithStop(examBoardBean);
        }
        changeCommitState();
    }

    /**
     * Same in-place swap as dealWithStop, then the board's item fragment is given the started bean
     * and the commit button is re-checked, since a started board may now accept answers.
     */
    private void dealWithStart(ExamBoardStartBoard board) {
        ExamBoardBean examBoardBean = board.getExamBoardBean();
        int index = -1;
        for (int i = 0; i < boardBeanList.size(); i++) {
            if (boardBeanList.get(i).getBoardId().equals(examBoardBean.getBoardId())) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        ExamBoardBean old = boardBeanList.set(index, examBoardBean);
        examBoardBean.studentSelected = old.studentSelected;
        boardBeanMap.put(examBoardBean.getBoardId(), examBoardBean);
        fragmentMap.get(examBoardBean.getBoardId()).dealWithStart(examBoardBean);
        indexAdapter.notifyDataSetChanged();
        changeCommitState();
    }

    private void dealWithUpdate(ExamBoardUpdateBoard board) {
    }

    /**
     * Removes by bean identity: init, add, start and stop always store the same instance in both
     * the list and the map, so remove(deleteBean) finds it. A new adapter is installed instead of
     * notifying the old one, and the highlight and current go back to the first tab. For example,
     * tabs [A, B, C] with B deleted leave [A, C], with A highlighted.
     */
    private void dealWithDelete(ExamBoardDeleteBoard deleteBoard) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int indexNow = viewpager.getCurrentItem();
                String id = deleteBoard.getBoardId();
                ExamBoardBean deleteBean = boardBeanMap.get(id);
                if (deleteBean == null) return;
                ExamBoardBean bean = boardBeanList.get(indexNow);
                boardBeanList.remove(deleteBean);
                boardBeanMap.remove(id);
                TestBoardItemFragment toDeleteFragment = fragmentMap.get(id);
                fragments.remove(toDeleteFragment);
                fragmentMap.remove(id);
                adapter = new FragmentAdapter(TestFragment.this);
                viewpager.setAdapter(adapter);
                for (ExamBoardBean item : boardBeanList) {
                    item.studentSelected = false;
                }
                current = 0;
                if (!boardBeanList.isEmpty()) {
                    boardBeanList.get(0).studentSelected = true;
                    changeCommitState();
                } else {
                    tvCommit.setVisibility(View.GONE);
                }
                indexAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ignores a board id that is already known. Otherwise it appends the bean and a new item
     * fragment at the end of both lists and rebuilds the pager adapter. Selection flags are not
     * touched.
     */
    private void dealWithAdd(ExamBoardAddBoard add) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ExamBoardBean old = boardBeanMap.get(add.getExamBoardBean().getBoardId());
                if (old != null) return;
                boardBeanList.add(add.getExamBoardBean());
                boardBeanMap.put(add.getExamBoardBean().getBoardId(), add.getExamBoardBean());
                TestBoardItemFragment itemFragment = TestBoardItemFragment.newInstance(add.getExamBoardBean());
                fragments.add(itemFragment);
                fragmentMap.put(add.getExamBoardBean().getBoardId(), itemFragment);
                adapter = new FragmentAdapter(TestFragment.this);
                viewpager.setAdapter(adapter);
                indexAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves instances from the shared fragments list by position. Each structural change replaces
     * the whole adapter rather than notifying this one.
     */
    private class FragmentAdapter extends FragmentStateAdapter {

        public FragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * Replaces the bean and fragment lists with the fetched boards and highlights the first one.
     * The maps are not cleared; their entries are overwritten by board id.
     */
    private void initFragment(List<ExamBoardBean> temp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boardBeanList.clear();
                boardBeanList.addAll(temp);
                for (ExamBoardBean item : boardBeanList) {
                    boardBeanMap.put(item.getBoardId(), item);
                }
                fragments.clear();
                for (ExamBoardBean item : boardBeanList) {
                    TestBoardItemFragment itemFragment = TestBoardItemFragment.newInstance(item);
                    fragments.add(itemFragment);
                    fragmentMap.put(item.getBoardId(), itemFragment);
                }
                if (boardBeanList.size() > 0) {
                    boardBeanList.get(0).studentSelected = true;
                }
                adapter = new FragmentAdapter(TestFragment.this);
                viewpager.setAdapter(adapter);
                indexAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the tab's text view, looked up once when the holder is created.
     */
    private static class VH_INDEX extends RecyclerView.ViewHolder {
        public ColorTextView tv;

        public VH_INDEX(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Draws one tab per entry of boardBeanList, using the studentSelected flags for colour and
     * background.
     */
    private class IndexAdapter extends RecyclerView.Adapter<VH_INDEX> {

        @NonNull
        @Override
        public VH_INDEX onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_INDEX(LayoutInflater.from(getContext()).inflate(R.layout.adapter_show_index, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_INDEX holder, int position) {
            // The background depends on where the tab sits: the only tab, the leftmost, the
            // rightmost or a middle one. For example, with three tabs and the middle one selected,
            // index 1 gets center_selected, while an unselected index 2 gets right_unselect. A
            // single unselected tab uses the center unselect drawable.
            ExamBoardBean bean = boardBeanList.get(holder.getAdapterPosition());
            holder.tv.setText(bean.getBoardName());
            if (bean.studentSelected) {
                holder.tv.setTextColor(Color.WHITE);
                if (position == 0) {
                    if (boardBeanList.size() == 1) {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_one_selected);
                    } else {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_left_selected);
                    }
                } else {
                    if (position == boardBeanList.size() - 1) {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_right_selected);
                    } else {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_center_selected);
                    }
                }
            } else {
                holder.tv.setTextColor(Color.parseColor("#666666"));
                if (position == 0) {
                    if (boardBeanList.size() == 1) {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_center_unselect);
                    } else {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_left_unselect);
                    }
                } else {
                    if (position == boardBeanList.size() - 1) {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_right_unselect);
                    } else {
                        holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_center_unselect);
                    }
                }
            }
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Tapping the tab that is already selected does nothing.
                    if (bean.studentSelected) return;
                    // Deferred to the list's message queue so the change runs after the click
                    // dispatch. setCurrentItem with no smooth scroll then triggers onPageSelected,
                    // which sets current and re-checks the commit button.
                    recycle1.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ExamBoardBean item : boardBeanList) {
                                item.studentSelected = false;
                            }
                            bean.studentSelected = true;
                            // The holder's adapter position is read at run time rather than taken
                            // from position, so it reflects the list at the moment of the click.
                            viewpager.setCurrentItem(holder.getAdapterPosition(), false);
                            indexAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return boardBeanList.size();
        }
    }

    /**
     * Unregistered before the view is torn down so later pushes no longer reach handMsg, which
     * uses views that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }
}
