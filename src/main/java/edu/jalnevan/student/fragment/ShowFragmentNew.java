/*
 * Shows the class's boards as pages of a ViewPager2, one ShowBoardItemFragmentNew per
 * ShowBoardBean, with a horizontal RecyclerView of tabs above them and a commit button below.
 * Board data comes from SocketClient: a full list is loaded on first display, on reconnect or on a
 * switchToShow event, and single changes (add, delete, item update, stop receiving, config change)
 * arrive as Messages on a Handler registered with SocketClient and dispatched by handMsg. The
 * lists and maps of beans and fragments are kept in step by show id, and selection is held by each
 * bean's studentSelected flag together with currentBoard and lastActive. The commit button's label
 * comes from changeCommitState. Its visibility comes from the current board's receiving and
 * commit-more-than-once flags combined with that label.
 */
package edu.jalnevan.student.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.fragment.show.ShowBoardItemFragmentNew;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.broad.ShowBoardAddBoard;
import the.flash.protocol.command.broad.ShowBoardDeleteBoard;
import the.flash.protocol.command.broad.ShowBoardItemUpdateStateBoard;
import the.flash.protocol.command.broad.ShowBoardStopReceiveBoard;
import the.flash.protocol.command.broad.ShowBoardbroadSum;

/**
 * The Handler is created at the end of onViewCreated, and fetchData, changeShowMode,
 * dealWithDelete and the page callback all post to it, so these paths can only run between
 * onViewCreated and onDestroyView.
 */
public class ShowFragmentNew extends BaseFragment {

    /**
     * Mode values are passed to each item fragment through newInstance and setMode; the three tab
     * listeners in initClick are the only code that changes showMode.
     */
    public static final int SHOW_MODE_小组模式 = 0;
    public static final int SHOW_MODE_全班模式 = 1;
    public static final int SHOW_MODE_精华区 = 2;

    /**
     * Creates the fragment with an empty argument Bundle; all board data is read later from
     * SocketClient, not from arguments.
     */
    public static ShowFragmentNew newInstance() {
        Bundle args = new Bundle();
        ShowFragmentNew fragment = new ShowFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read once in onCreate; its id is used by changeCommitState to find this student's own commit
     * item in the current board.
     */
    private StudentInfoResult studentInfo;

    /**
     * Index i of this list is the page for index i of data; FragmentAdapter reads only this list,
     * so every add, remove or rebuild must change both lists the same way.
     */
    private final List<ShowBoardItemFragmentNew> showBoardItemFragmentList = new ArrayList<>();
    /**
     * Keyed by show id so delete messages can find a page's fragment without scanning the list.
     */
    private final Map<String, ShowBoardItemFragmentNew> showBoardItemFragmentMap = new HashMap<>();
    /**
     * Board beans in page order; IndexAdapter draws one tab per entry, and the studentSelected
     * flag on each entry marks the selected tab.
     */
    private final List<ShowBoardBean> data = new ArrayList<>();
    /**
     * Keyed by show id for the update, stop-receive and delete messages, which carry only a board
     * id.
     */
    private final Map<String, ShowBoardBean> map = new HashMap<>();

    private ViewPager2 viewpager;
    private RelativeLayout tvEmpty;
    private TextView tvAllMode;
    private TextView tvTeamMode;
    private TextView tv_show_prime;
    private SwitchCompat switchListMode;
    private RecyclerView recycle1;
    private RelativeLayout ll_action;
    private TextView tvCommit;

    private RelativeLayout rl_fragment_show_top;
    private ColorRelativeLayout rlCommit;
    private ColorTextView tv_fragment_show_card; //卡片的名称

    /**
     * Mode given to every new item fragment; the tab listeners change it and push the new value to
     * existing fragments through changeShowMode.
     */
    private int showMode = SHOW_MODE_小组模式;
    /**
     * Inverse of the list-mode switch's checked state; passed to new fragments and pushed to
     * existing ones when the switch changes.
     */
    private boolean sortAsDefault = false;

    private Handler handler;

    /**
     * Stays true until the first full load (fetchData, reconnect or switchToShow), which keeps the
     * Handler from being registered with SocketClient more than once by onHiddenChanged or the
     * switchToShow event.
     */
    boolean isFirst = true;
    /**
     * The fragment last given setActive(true) by the page callback, kept so it can be set inactive
     * when a different page is selected.
     */
    private ShowBoardItemFragmentNew lastActive;
    /**
     * Board whose card name and commit label changeCommitState shows; set by the page callback,
     * tab clicks and switchToShow.
     */
    private ShowBoardBean currentBoard;
    /**
     * Kept so initIndicator can unregister the old callback before registering a new one when it
     * runs again after a reconnect.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_show;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentInfo = SocketClient.getInstance().getStudentInfo();
    }

    /**
     * Both adapters are replaced with new instances on reconnect, so these fields always point to
     * the adapters currently attached.
     */
    private FragmentAdapter adapter;
    private IndexAdapter indexAdapter;

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpager = (ViewPager2) findViewById(R.id.viewpager);
        tvEmpty = (RelativeLayout) findViewById(R.id.tv_empty);
        tvAllMode = (TextView) findViewById(R.id.tv_all_mode);
        tvTeamMode = (TextView) findViewById(R.id.tv_team_mode);
        tv_show_prime = (TextView) findViewById(R.id.tv_show_prime);
        switchListMode = (SwitchCompat) findViewById(R.id.switch_list_mode);
        recycle1 = (RecyclerView) findViewById(R.id.recycle1);
        rlCommit = (ColorRelativeLayout) findViewById(R.id.rl_commit);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        rl_fragment_show_top = (RelativeLayout) findViewById(R.id.rl_fragment_show_top);
        ll_action = (RelativeLayout) findViewById(R.id.ll_action);
        tv_fragment_show_card = (ColorTextView) findViewById(R.id.tv_fragment_show_card);

        // Keeps up to 10 pages on each side of the current one alive, and disables swiping, so the
        // page only changes through the tabs or through setCurrentItem calls in this class.
        viewpager.setOffscreenPageLimit(10);
        viewpager.setUserInputEnabled(false);

        adapter = new FragmentAdapter(this);
        indexAdapter = new IndexAdapter();
        // Tabs are laid out in one horizontal row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        recycle1.setLayoutManager(layoutManager);
        recycle1.setAdapter(indexAdapter);
        initIndicator();
        initClick();
        viewpager.setAdapter(adapter);

        // Bound to the looper of the thread running onViewCreated. It both receives SocketClient
        // messages and serves as the queue for posted UI work in this class.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull final Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on the first change to visible while isFirst is still true: loads the boards and
        // subscribes the Handler to SocketClient. Later show or hide changes do nothing here.
        if (!hidden && isFirst) {
            fetchData();
            SocketClient.getInstance().regHandler(handler);
        }
    }

    /**
     * Replaces any earlier page callback with one that moves the selection when the page changes.
     * The work is posted to the Handler, so it runs after the current call returns. Example: with
     * three boards and position 1, all flags are cleared, data[1] becomes currentBoard and
     * selected, the old active fragment is set inactive, and fragment 1 is set active.
     */
    private void initIndicator() {
        if (pageChangeCallback != null) {
            viewpager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handler.post(() -> {
                    for (ShowBoardBean item : data) {
                        item.studentSelected = false;
                    }
                    // A position past the end of data falls back to index 0 when any board
                    // remains. Example: two boards and position 2 select data[0] and fragment 0.
                    if (data.size() > position) {
                        currentBoard = data.get(position);
                        data.get(position).studentSelected = true;
                        if (lastActive != null) {
                            // The previous fragment is set inactive only if it differs from the
                            // new one, so selecting the same page again does not flicker it
                            // inactive and then active.
                            if (lastActive != showBoardItemFragmentList.get(position)) {
                                lastActive.setActive(false);
                            }
                        }
                        lastActive = showBoardItemFragmentList.get(position);
                        lastActive.setActive(true);

                        indexAdapter.notifyDataSetChanged();
                        changeCommitState();
                    } else if (!data.isEmpty()) {
                        currentBoard = data.get(0);
                        data.get(0).studentSelected = true;
                        if (lastActive != null) {
                            lastActive.setActive(false);
                        }
                        lastActive = showBoardItemFragmentList.get(0);
                        lastActive.setActive(true);
                        indexAdapter.notifyDataSetChanged();
                        changeCommitState();
                    }
                });
            }
        };
        viewpager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Refreshes the card-name view and the commit label for currentBoard. When currentBoard is
     * null, the ViewPager's current item is used, which needs data to hold at least that many
     * boards. The visibility checks elsewhere compare against the label set here, so this method
     * has to run before them to reflect the current board.
     */
    private void changeCommitState() {
        if (currentBoard == null) {
            currentBoard = data.get(viewpager.getCurrentItem());
            data.get(viewpager.getCurrentItem()).studentSelected = true;
        }
        //设置卡片状态
        if (this.tv_fragment_show_card != null){
            // The card view is shown only when the board has card info with a non-empty submit
            // card name; otherwise it is hidden and its text cleared.
            if (currentBoard.getCardInfoBean()!=null && !TextUtils.isEmpty(currentBoard.getCardInfoBean().getSubmitCardName())){
                this.tv_fragment_show_card.setVisibility(View.VISIBLE);
                this.tv_fragment_show_card.setText(currentBoard.getCardInfoBean().getSubmitCardName());
                //添加卡片跳转功能
                this.tv_fragment_show_card.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        MyEvent event = new MyEvent(EventTag.EventScrollCourse);
                        event.setObject(currentBoard.getCardInfoBean());
                        ShowFragmentNew.this.postEvent(event);
                    }
                });
            }else {
                this.tv_fragment_show_card.setVisibility(View.GONE);
                this.tv_fragment_show_card.setText("");
            }
        }

        // The student's id is converted to a String to match the board's commit items. Finding an
        // item gives the "重新提交" label; no item gives the padded label.
        ShowBoardItemBean commit = currentBoard.getCommitItemByStudentId(String.valueOf(studentInfo.getId()));
        if (commit != null) { //表示已经提交过了
            tvCommit.setText("重新提交");
        } else {
            // The visibility checks test only for equality with "重新提交", so this padded label
            // counts as not yet submitted.
            tvCommit.setText("    提交    ");
        }
    }

    /**
     * Sets listeners on the three mode tabs, the commit button and the list-mode switch. It runs
     * again on reconnect and replaces the earlier listeners on the same views.
     */
    private void initClick() {
        tvAllMode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(final View v) {
                // A tap on the mode that is already active returns early, so fragments are not
                // told to change to the mode they already have. The tapped tab gets the highlight
                // colour and the other two get the plain one.
                if (showMode == SHOW_MODE_全班模式) return;
                showMode = SHOW_MODE_全班模式;
                tvAllMode.setTextColor(Color.parseColor("#0357E2"));
                tvTeamMode.setTextColor(Color.parseColor("#232A35"));
                tv_show_prime.setTextColor(Color.parseColor("#232A35"));
                ll_action.setVisibility(View.VISIBLE);

                changeShowMode();
            }
        });

        tvTeamMode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(final View v) {
                if (showMode == SHOW_MODE_小组模式) return;
                showMode = SHOW_MODE_小组模式;
                tvAllMode.setTextColor(Color.parseColor("#232A35"));
                tvTeamMode.setTextColor(Color.parseColor("#0357E2"));
                tv_show_prime.setTextColor(Color.parseColor("#232A35"));
                ll_action.setVisibility(View.VISIBLE);

                changeShowMode();
            }
        });

        tv_show_prime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(final View v) {
                if (showMode == SHOW_MODE_精华区) return;
                showMode = SHOW_MODE_精华区;
                tvAllMode.setTextColor(Color.parseColor("#232A35"));
                tvTeamMode.setTextColor(Color.parseColor("#232A35"));
                tv_show_prime.setTextColor(Color.parseColor("#0357E2"));
                // Only this mode hides the ll_action row; the other two modes show it again.
                ll_action.setVisibility(View.GONE);

                changeShowMode();
            }
        });

        rlCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(final View v) {
                // Posts the switchToBoard event tag; no submission is made in this class.
                postEvent(EventTag.switchToBoard);
            }
        });
        // Checked means sortAsDefault is false. Existing fragments are updated at once, and later
        // fragments receive the value through newInstance.
        switchListMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sortAsDefault = !isChecked;
            for (ShowBoardItemFragmentNew itemFragment : showBoardItemFragmentList) {
                itemFragment.setSortAsDefault(sortAsDefault);
            }
        });
    }

    /**
     * Posted, so the loop reads the fragment list when it runs and reaches any fragment added
     * before then.
     */
    private void changeShowMode() {
        handler.post(() -> {
            for (ShowBoardItemFragmentNew itemFragment : showBoardItemFragmentList) {
                itemFragment.setMode(showMode);
            }
        });
    }

    /**
     * Dispatches on msg.what. Each case casts msg.obj to the board command type that goes with its
     * constant.
     */
    private void handMsg(@NonNull final Message msg) {
        switch (msg.what) {
            case SocketClient.SHOW_BOARD_DELETE:
                ShowBoardDeleteBoard showBoardDeleteBoard = (ShowBoardDeleteBoard) msg.obj;
                dealWithDelete(showBoardDeleteBoard);
                break;
            // Add runs at once, not posted. The new board is appended to both lists, and both
            // adapters are notified at the new last index. Example: with two boards, both are told
            // about an insert at index 2. If the empty view was showing, it is hidden and the
            // content views are shown first.
            case SocketClient.SHOW_BOARD_ADD:
                ShowBoardAddBoard showBoardAddBoard = (ShowBoardAddBoard) msg.obj;
                if (tvEmpty.getVisibility() == View.VISIBLE) {
                    tvEmpty.setVisibility(View.GONE);
                    rl_fragment_show_top.setVisibility(View.VISIBLE);
                    viewpager.setVisibility(View.VISIBLE);
                    ll_action.setVisibility(View.VISIBLE);
                }
                data.add(showBoardAddBoard.getShowBoardBean());
                // A board id already present replaces its map entries here, while the lists gain a
                // second entry.
                map.put(showBoardAddBoard.getShowBoardBean().getShowId(), showBoardAddBoard.getShowBoardBean());
                indexAdapter.notifyItemInserted(data.size() - 1);

                ShowBoardItemFragmentNew toadd = ShowBoardItemFragmentNew.newInstance(showBoardAddBoard.getShowBoardBean(), showMode, sortAsDefault);
                showBoardItemFragmentList.add(toadd);
                showBoardItemFragmentMap.put(showBoardAddBoard.getShowBoardBean().getShowId(), toadd);
                adapter.notifyItemInserted(data.size() - 1);
                break;
            case SocketClient.SHOW_BOARD_STOP_RECEIVE:
                ShowBoardStopReceiveBoard showBoardStopReceiveBoard = (ShowBoardStopReceiveBoard) msg.obj;
                dealWithStopReceive(showBoardStopReceiveBoard);
                break;
            case SocketClient.SHOW_BOARD_UPDATE_STATE:
                ShowBoardItemUpdateStateBoard showBoardItemUpdateStateBoard = (ShowBoardItemUpdateStateBoard) msg.obj;
                dealWithUpate(showBoardItemUpdateStateBoard);
                break;
            // Reconnect rebuilds everything from SocketClient's current list. It first remembers
            // the selected board's id so that board can be selected again after the rebuild.
            case SocketClient.STUDENT_RECONNECT:
                isFirst = false;
                handler.post(() -> {
                    String currentId = "";
                    int currentIndex = 0;
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).studentSelected) {
                                currentId = data.get(i).getShowId();
                                break;
                            }
                        }
                    }
                    data.clear();
                    map.clear();
                    // The maps are cleared before refilling, so ids dropped by the server no
                    // longer resolve.
                    data.addAll(SocketClient.getInstance().getShowBoardList());
                    for (ShowBoardBean item : data) {
                        map.put(item.getShowId(), item);
                    }
                    showBoardItemFragmentList.clear();
                    showBoardItemFragmentMap.clear();
                    for (ShowBoardBean item : data) {
                        final ShowBoardItemFragmentNew itemFragment = ShowBoardItemFragmentNew.newInstance(item, showMode, sortAsDefault);
                        showBoardItemFragmentList.add(itemFragment);
                        showBoardItemFragmentMap.put(item.getShowId(), itemFragment);
                    }
                    if (data.size() > 0) {
                        tvEmpty.setVisibility(View.GONE);
                        rl_fragment_show_top.setVisibility(View.VISIBLE);
                        viewpager.setVisibility(View.VISIBLE);
                        ll_action.setVisibility(View.VISIBLE);
                        // If the old id is missing or no longer present, currentIndex stays 0 and
                        // the first board is selected. Example: with B selected in [A, B, C] and
                        // the new list [C, B], B is found at index 1.
                        if (!TextUtils.isEmpty(currentId)) {
                            for (int i = 0; i < data.size(); i++) {
                                if (currentId.equals(data.get(i).getShowId())) {
                                    currentIndex = i;
                                    break;
                                }
                            }
                        }
                        data.get(currentIndex).studentSelected = true;

                        // Visibility rule used in several places: a board that is not receiving
                        // hides the button; a receiving board shows it, unless the label is "重新提交"
                        // and the board does not allow committing more than once. The label is
                        // whatever changeCommitState last set.
                        if (data.get(currentIndex).isReceiving()) {
                            if (tvCommit.getText().toString().equals("重新提交")) {
                                if (data.get(currentIndex).isCommitMoreThanOnce()) {
                                    rlCommit.setVisibility(View.VISIBLE);
                                } else {
                                    rlCommit.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                rlCommit.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rlCommit.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rl_fragment_show_top.setVisibility(View.INVISIBLE);
                        viewpager.setVisibility(View.GONE);
                        ll_action.setVisibility(View.GONE);
                    }
                    viewpager.setUserInputEnabled(false);
                    // The new FragmentAdapter starts with an empty id list, so containsItem
                    // reports none of the old fragment ids. The pager then asks for the newly
                    // built fragments instead of reusing old ones.
                    adapter = new FragmentAdapter(this);
                    indexAdapter = new IndexAdapter();
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                    recycle1.setLayoutManager(layoutManager);
                    recycle1.setAdapter(indexAdapter);
                    // Re-registers the page callback and the click listeners. The old callback is
                    // unregistered inside initIndicator.
                    initIndicator();
                    initClick();
                    viewpager.setAdapter(adapter);
                    // Jumps to the restored index without animation, which also triggers the page
                    // callback to set the active fragment.
                    viewpager.setCurrentItem(currentIndex, false);
                });
                break;
            // Acts only when the changed board is the current page. It reads the board fresh from
            // SocketClient's list, not from local data, and applies the same visibility rule.
            case SocketClient.SHOWBOARD_CONFIG_CHANGE:
                final String boardId = ((ShowBoardbroadSum.ShowBoardConfigChangeBoard) msg.obj).getBoardId();
                // With no boards loaded, nothing is checked.
                if (data.size() <= 0) {
                    return;
                }
                if (data.size() > viewpager.getCurrentItem() && data.get(viewpager.getCurrentItem()).getShowId().equals(boardId)) {
                    List<ShowBoardBean> boardList = SocketClient.getInstance().getShowBoardList();
                    for (ShowBoardBean board : boardList) {
                        if (board.getShowId().equals(boardId)) {
                            if (board.isReceiving()) {
                                if (tvCommit.getText().toString().equals("重新提交")) {
                                    if (board.isCommitMoreThanOnce()) {
                                        rlCommit.setVisibility(View.VISIBLE);
                                    } else {
                                        rlCommit.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    rlCommit.setVisibility(View.VISIBLE);
                                }
                            } else {
                                rlCommit.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Puts a student's new item state into the matching board. An existing item with the same
     * student id is replaced in place; otherwise the item is appended. Example: a list of students
     * 5 and 7 updated for 7 replaces index 1, and an update for 9 makes the list three items long.
     * Unknown board ids are ignored.
     */
    private void dealWithUpate(final ShowBoardItemUpdateStateBoard boardItemUpdateStateBoard) {
        ShowBoardItemBean newState = boardItemUpdateStateBoard.getShowBoardItemBean();
        ShowBoardBean showBoardBean = map.get(newState.getBoardId());
        if (showBoardBean != null) {
            ShowBoardItemBean find = null;
            for (ShowBoardItemBean item : showBoardBean.getShowItemList()) {
                if (item.getStudentId().equals(newState.getStudentId())) {
                    find = item;
                    break;
                }
            }
            if (find != null) {
                showBoardBean.getShowItemList().set(showBoardBean.getShowItemList().indexOf(find), newState);
            } else {
                showBoardBean.getShowItemList().add(newState);
            }
            // Refreshes the commit label, since the update may be this student's own commit.
            changeCommitState();
        }
    }

    /**
     * Only the local bean's receiving flag changes here. The button's visibility follows the next
     * time one of the visibility checks runs.
     */
    private void dealWithStopReceive(final ShowBoardStopReceiveBoard stopReceiveBoard) {
        ShowBoardBean showBoardBean = map.get(stopReceiveBoard.getBoardId());
        if (showBoardBean != null) {
            showBoardBean.setReceiving(false);
        }
    }

    /**
     * Posted removal of a board and its page. The current index and bean are captured before
     * removal so the same board can stay selected. Example: on B in [A, B, C], deleting B moves to
     * index 0 (A); deleting A keeps B, now at index 0; deleting A while on A moves to index 0, now
     * B.
     */
    private void dealWithDelete(final ShowBoardDeleteBoard deleteBoard) {
        handler.post(() -> {
            final int indexNow = viewpager.getCurrentItem();
            if (data.size() == 0) {
                return;
            }
            int toScroll;
            final String id = deleteBoard.getBoardId();
            final ShowBoardBean beanNow = data.get(indexNow);
            ShowBoardBean deleteBean = map.get(id);
            // A delete for an id not in the map is ignored.
            if (deleteBean == null) {
                return;
            }
            final int toDeleteIndex = data.indexOf(deleteBean);
            data.remove(deleteBean);
            map.remove(id);

            ShowBoardItemFragmentNew toDeleteFragment = showBoardItemFragmentMap.get(id);
            showBoardItemFragmentList.remove(toDeleteFragment);
            showBoardItemFragmentMap.remove(id);
            // The fragment's id is dropped from the adapter's id list before notifyItemRemoved, so
            // containsItem is false for it and FragmentStateAdapter can discard that page.
            adapter.removeItem(toDeleteFragment.getFragmentId());

            if (toDeleteIndex == indexNow) { //删除的是当前选中画板
                if (indexNow > 0) {
                    toScroll = indexNow - 1;
                    showBoardItemFragmentList.get(toScroll).setActive(true);
                    adapter.notifyItemRemoved(toDeleteIndex);
                } else {
                    toScroll = 0;
                    // Deleting the only board leaves the list empty, so nothing is set active and
                    // the pager is moved to index 0.
                    if (!showBoardItemFragmentList.isEmpty()) {
                        showBoardItemFragmentList.get(toScroll).setActive(true);
                    }
                    adapter.notifyItemRemoved(toDeleteIndex);
                }
            } else {
                toScroll = data.indexOf(beanNow);
                showBoardItemFragmentList.get(toScroll).setActive(true);
                adapter.notifyItemRemoved(toDeleteIndex);
            }
            viewpager.setCurrentItem(toScroll, false);
            indexAdapter.notifyDataSetChanged();
        });
    }

    /**
     * isFirst is cleared at once, before the posted load runs, so a second visibility change
     * cannot start another load. The posted work fills data, the map and the fragments from
     * SocketClient, then selects the first board.
     */
    private void fetchData() {
        isFirst = false;
        handler.post(() -> {
            data.clear();
            data.addAll(SocketClient.getInstance().getShowBoardList());
            for (ShowBoardBean item : data) {
                map.put(item.getShowId(), item);
            }
            showBoardItemFragmentList.clear();
            for (ShowBoardBean item : data) {
                final ShowBoardItemFragmentNew itemFragment = ShowBoardItemFragmentNew.newInstance(item, showMode, sortAsDefault);
                showBoardItemFragmentList.add(itemFragment);
                showBoardItemFragmentMap.put(item.getShowId(), itemFragment);
            }

            if (data.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
                rl_fragment_show_top.setVisibility(View.VISIBLE);
                viewpager.setVisibility(View.VISIBLE);
                ll_action.setVisibility(View.VISIBLE);
                data.get(0).studentSelected = true;

                // Applies the visibility rule to the first board, the one marked selected just
                // above.
                if (data.get(0).isReceiving()) {
                    if (tvCommit.getText().toString().equals("重新提交")) {
                        if (data.get(0).isCommitMoreThanOnce()) {
                            rlCommit.setVisibility(View.VISIBLE);
                        } else {
                            rlCommit.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        rlCommit.setVisibility(View.VISIBLE);
                    }
                } else {
                    rlCommit.setVisibility(View.INVISIBLE);
                }
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
                rl_fragment_show_top.setVisibility(View.INVISIBLE);
                viewpager.setVisibility(View.GONE);
                ll_action.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            indexAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes from SocketClient and drops every pending message and posted task before
        // the view goes away. With the Handler set to null, posting again needs a new
        // onViewCreated.
        SocketClient.getInstance().unRegHandler(handler);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroyView();
    }


    @Override
    public void onMainTheadEvent(final MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag() == EventTag.switchToShow) {
            if (isFirst) {
                SocketClient.getInstance().regHandler(handler);
            }
            isFirst = false;
            try {
                final String showId = (String) event.getObject();
                // With an empty id, the event still counts as the first load (isFirst is false)
                // but nothing is selected.
                if (TextUtils.isEmpty(showId)) {
                    return;
                }
                // With no boards loaded yet, they are loaded as in fetchData and then the matching
                // board is selected; otherwise only the selection changes.
                if (data.size() <= 0) {
                    handler.post(() -> {
                        data.clear();
                        data.addAll(SocketClient.getInstance().getShowBoardList());
                        for (ShowBoardBean item : data) {
                            map.put(item.getShowId(), item);
                        }
                        showBoardItemFragmentList.clear();
                        for (ShowBoardBean item : data) {
                            final ShowBoardItemFragmentNew itemFragment = ShowBoardItemFragmentNew.newInstance(item, showMode, sortAsDefault);
                            showBoardItemFragmentList.add(itemFragment);
                            showBoardItemFragmentMap.put(item.getShowId(), itemFragment);
                        }
                        if (data.size() > 0) {
                            tvEmpty.setVisibility(View.GONE);
                            rl_fragment_show_top.setVisibility(View.VISIBLE);
                            viewpager.setVisibility(View.VISIBLE);
                            ll_action.setVisibility(View.VISIBLE);
                            for (ShowBoardBean item : data) {
                                item.studentSelected = false; //其余全为false
                            }

                            // The first board whose id matches becomes selected and current, the
                            // pager jumps to it, and the visibility rule is applied. If no board
                            // matches, every flag stays false.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getShowId().equals(showId)) {
                                    data.get(i).studentSelected = true;
                                    currentBoard = data.get(i);
                                    viewpager.setCurrentItem(i, false);
                                    if (data.get(i).isReceiving()) {
                                        if (tvCommit.getText().toString().equals("重新提交")) {
                                            if (data.get(i).isCommitMoreThanOnce()) {
                                                rlCommit.setVisibility(View.VISIBLE);
                                            } else {
                                                rlCommit.setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            rlCommit.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        rlCommit.setVisibility(View.INVISIBLE);
                                    }

                                    break;
                                }
                            }
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            rl_fragment_show_top.setVisibility(View.INVISIBLE);
                            viewpager.setVisibility(View.GONE);
                            ll_action.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        indexAdapter.notifyDataSetChanged();
                    });
                } else {
                    handler.post(() -> {
                        tvEmpty.setVisibility(View.GONE);
                        rl_fragment_show_top.setVisibility(View.VISIBLE);
                        viewpager.setVisibility(View.VISIBLE);
                        ll_action.setVisibility(View.VISIBLE);
                        for (ShowBoardBean item : data) {
                            item.studentSelected = false; //其余全为false
                        }
                        // Boards are already loaded, so only the selection flags, currentBoard,
                        // page and button visibility are updated.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getShowId().equals(showId)) {
                                data.get(i).studentSelected = true;
                                currentBoard = data.get(i);
                                viewpager.setCurrentItem(i, false);
                                if (data.get(i).isReceiving()) {
                                    if (tvCommit.getText().toString().equals("重新提交")) {
                                        if (data.get(i).isCommitMoreThanOnce()) {
                                            rlCommit.setVisibility(View.VISIBLE);
                                        } else {
                                            rlCommit.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        rlCommit.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    rlCommit.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        indexAdapter.notifyDataSetChanged();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the fragments already built in showBoardItemFragmentList instead of creating new
     * ones. Item ids are the fragments' own ids. itemIds records each id handed out in
     * createFragment, and containsItem answers from it, so removeItem makes FragmentStateAdapter
     * treat that page as gone.
     */
    private class FragmentAdapter extends FragmentStateAdapter {
        private ArrayList<Long> itemIds = new ArrayList<>();
        public FragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }
        /**
         * The id is boxed with Long.valueOf so remove(Object) is called. A bare long would be
         * treated as an index, so removeItem(3) would drop the fourth entry instead.
         */
        public void removeItem(long itemId){
            if (itemIds.contains(itemId)){
                itemIds.remove(Long.valueOf(itemId));
            }
        }
        @NonNull
        @Override
        public Fragment createFragment(final int position) {
            // Records the id before returning the fragment, so containsItem is true for every page
            // the pager has created.
            itemIds.add(showBoardItemFragmentList.get(position).getFragmentId());
            return showBoardItemFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return showBoardItemFragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            return showBoardItemFragmentList.get(position).getFragmentId();
        }

        @Override
        public boolean containsItem(long itemId) {
            return itemIds.contains(itemId);
        }
    }

    /**
     * Holds the tab's ColorTextView, looked up once per inflated item.
     */
    private static class VH_INDEX extends RecyclerView.ViewHolder {
        public ColorTextView tv;
        public VH_INDEX(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * One tab per board in data. The background depends on selection and position: a single board
     * uses the one-item shape, otherwise the first, last and middle tabs use left, right and
     * center shapes. Example: with three boards and index 2 selected, it gets right_selected and
     * index 0 gets left_unselect.
     */
    private class IndexAdapter extends RecyclerView.Adapter<VH_INDEX> {

        @Override
        public VH_INDEX onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new VH_INDEX(LayoutInflater.from(requireContext()).inflate(R.layout.adapter_show_index, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH_INDEX holder, final int position) {
            // The bean comes from the holder's adapter position, while the shape choice below uses
            // the position argument.
            final ShowBoardBean bean = data.get(holder.getAdapterPosition());
            holder.tv.setText(bean.getShowName());
            if (bean.studentSelected) {
                holder.tv.setTextColor(Color.WHITE);
                // An unselected lone tab has no one-item shape and falls to the position-0 left
                // shape.
                if (data.size() == 1) {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_one_selected);
                } else if (position == 0) {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_left_selected);
                } else if (position == data.size() - 1) {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_right_selected);
                } else {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_switch_center_selected);
                }
            } else {
                holder.tv.setTextColor(Color.parseColor("#cc232A35"));
                if (position == 0) {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_left_unselect);
                } else if (position == data.size() - 1) {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_right_unselect);
                } else {
                    holder.tv.setBackgroundResource(R.drawable.bg_static_show_board_center_unselect);
                }
            }
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(final View v) {
                    // Tapping the tab that is already selected does nothing.
                    if (bean.studentSelected) {
                        return;
                    }
                    // Posted to the RecyclerView. Selection flags, page and currentBoard are
                    // updated, then changeCommitState runs before the visibility rule so the label
                    // it compares against belongs to this board.
                    recycle1.post(() -> {
                        for (ShowBoardBean item : data) {
                            item.studentSelected = false; //其余全为false
                        }
                        bean.studentSelected = true;
                        // Moving the pager also fires the page callback, which repeats the
                        // selection through the Handler and sets the active fragment.
                        viewpager.setCurrentItem(holder.getAdapterPosition(), false);
                        currentBoard = bean;
                        changeCommitState();

                        if (bean.isReceiving()) {
                            if (tvCommit.getText().toString().equals("重新提交")) {
                                if (bean.isCommitMoreThanOnce()) {
                                    rlCommit.setVisibility(View.VISIBLE);
                                } else {
                                    rlCommit.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                rlCommit.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rlCommit.setVisibility(View.INVISIBLE);
                        }
                        indexAdapter.notifyDataSetChanged();
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
