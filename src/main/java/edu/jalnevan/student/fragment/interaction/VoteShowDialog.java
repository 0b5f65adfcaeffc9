/*
 * Shows the vote named by a uuid and lets the student pick options and submit them. onViewCreated
 * registers a main-looper Handler with SocketClient for broadcasts, binds the views, fetches the
 * vote and wires the listeners. onDismiss unregisters the handler. A fetched vote is posted to
 * initView, which builds the options adapter and applies the open or closed state. Close,
 * state-change and end broadcasts for the same vote replace currentBean and apply the state again,
 * ticks update the time text, and a reconnect fetches the vote again. Submission is guarded by the
 * working flag and, on success, dismisses the dialog.
 */
package edu.jalnevan.student.fragment.interaction;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.fragment.interaction.vote.ShowBaseAdapter;
import edu.jalnevan.student.fragment.interaction.vote.ShowBaseVH;
import edu.jalnevan.student.fragment.interaction.vote.ShowVerticalItemsAdapter;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.interactive.VoteDataBean;
import the.flash.bean.interactive.VoteDataItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.interactive.VoteBroad;
import the.flash.protocol.command.response.interactive.VoteResponse;

public class VoteShowDialog extends BaseInteractionDialog {
    private TextView tv_dialog_fragment_vote_show_title;
    private TextView tvTime;
    private FrameLayout flClose;
    private TextView tvItemContent;
    private RecyclerView rvOptions;
    private TextView tvConfirm;
    /**
     * Null until a fetch succeeds; onMessage ignores all broadcasts while it is null.
     */
    private VoteDataBean currentBean;
    /**
     * Created in initView. onVoteStateChanged returns early while it is null, which covers
     * broadcasts that arrive before the view is built.
     */
    private ShowBaseAdapter<? extends ShowBaseVH> currentAdapter;
    private String uuid;
    /**
     * Set when a submit starts and cleared on empty selection, success and failure, so only one
     * vote request is in flight at a time.
     */
    private boolean working = false;
    /**
     * Serves two roles: it receives SocketClient broadcasts, and the socket callbacks post to it
     * so UI work runs on the main looper.
     */
    private Handler handler;
    private LinearLayout llDialogFragmentVoteShowBottom;

    /**
     * The fragment manager's way to restore the dialog (after rotation or process death).
     */
    public VoteShowDialog() {
        this(null);
    }

    public VoteShowDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public static VoteShowDialog newInstance(String uuid, FragmentActivity fragmentActivity) {

        Bundle args = new Bundle();
        String DATA1 = "DATA1";
        args.putString(DATA1, uuid);
        VoteShowDialog fragment = new VoteShowDialog(fragmentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_vote_show;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            doNotUseTheme();
        }
        {
            if (getArguments() != null) {
                // The key must match the one newInstance writes; a dialog built without
                // newInstance has no arguments and fails with the AssertionError below.
                uuid = getArguments().getString("DATA1");
            } else {
                throw new AssertionError();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            // The handler is created before loadData, because the fetch callbacks post through it
            // and would fail on a null handler.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    onMessage(msg);
                }
            };
            // Registration starts broadcast delivery to onMessage; the matching unregister happens
            // in onDismiss.
            SocketClient.getInstance().regHandler(handler);
        }
        {
            findView();
        }
        {
            loadData();
        }
        {
            initListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The handler is still null if the dialog is dismissed before its view was created.
        if (handler != null) {
            SocketClient.getInstance().unRegHandler(handler);
        }
        super.onDismiss(dialog);
    }

    private void findView() {
        tv_dialog_fragment_vote_show_title = findViewById(R.id.tv_dialog_fragment_vote_show_title);
        tvTime = findViewById(R.id.tv_dialog_fragment_vote_show_time);
        {
            flClose = findViewById(R.id.fl_close);
        }
        {
            tvItemContent = findViewById(R.id.tv_item_content);
        }
        {
            rvOptions = findViewById(R.id.rv_options);
        }
        {
            tvConfirm = findViewById(R.id.tv_confirm);
        }
        {
            llDialogFragmentVoteShowBottom = findViewById(R.id.ll_dialog_fragment_vote_show_bottom);
        }
    }


    private void loadData() {
        // Lets a long vote title scroll inside its TextView instead of being cut off.
        tvItemContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        SocketApi.getVoteById(uuid, new SocketCallBack<VoteResponse.VoteGetVoteByIdResponse>() {
            @Override
            public void onSuccess(VoteResponse.VoteGetVoteByIdResponse response) {
                currentBean = response.getVoteDataBean();
                // A reply without a bean shows an error toast and skips initView, so the adapter
                // is never built and later broadcasts are ignored.
                if (currentBean == null) {
                    handler.post(()-> Toast.makeText(App.getInstance(), "获取投票信息错误!", Toast.LENGTH_SHORT).show());
                    return;
                }
                handler.post(() -> {
                    {
                        initView();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                handler.post(()-> Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void initView() {
        {
            String title = currentBean.getTitle();
            // A null or empty title falls back to the default content string resource.
            if (title != null && !"".equals(title)) {
                tvItemContent.setText(currentBean.getTitle());
            } else {
                tvItemContent.setText(R.string.dialog_vote_show_item_default_content);
            }
        }
        {
            // The type code picks the dialog title: -3 true/false, -5 single choice, -6 multiple
            // choice, anything else a generic vote title.
            switch (currentBean.getType()) {
                case -3:
                    tv_dialog_fragment_vote_show_title.setText("判断投票");
                    break;
                case -5:
                    tv_dialog_fragment_vote_show_title.setText("单选投票");
                    break;
                case -6:
                    tv_dialog_fragment_vote_show_title.setText("多选投票");
                    break;
                default:
                    tv_dialog_fragment_vote_show_title.setText("投票");
            }
        }
        {
            final String stuId = SocketClient.getInstance().getStudentInfo().getId();
            // The adapter receives the items, the current student's id and the vote type, and
            // reports selection changes and the posted-selection event through the two overrides.
            currentAdapter = new ShowVerticalItemsAdapter(currentBean.getItemBeans(), stuId, currentBean.getType()) {
                @Override
                protected void onSelectedListChange() {
                    // Keeps the confirm button in step with the current selection.
                    VoteShowDialog.this.onSelectedListChanged();
                }

                @Override
                protected void onHasPostSelected() {
                    // Once the adapter reports a posted selection, the submit bar is hidden on the
                    // main looper.
                    handler.post(() -> {
                        llDialogFragmentVoteShowBottom.setVisibility(View.GONE);
                    });
                }
            };
            // Only type -6 allows more than one option to be selected.
            currentAdapter.setMultiselect(currentBean.getType() == -6);
            rvOptions.setLayoutManager(new LinearLayoutManager(rvOptions.getContext(), RecyclerView.VERTICAL, false));
            rvOptions.setVerticalScrollBarEnabled(true);
            rvOptions.setAdapter(currentAdapter);
        }
        {
            // Applies the fetched state once, right after the adapter exists.
            onVoteStateChanged();
        }
    }

    private void onVoteStateChanged() {
        // After the adapter reports a posted selection, state changes no longer touch the adapter
        // or the bar, so the bar stays hidden.
        if (currentAdapter == null || currentAdapter.isHasPostSelected()) {
            return;
        }
        // Only state -1 makes the options selectable and shows the submit bar; every other state
        // locks the options and hides the bar.
        if (currentBean.getState() == -1) {// 可投票
            currentAdapter.setSelectable(true);
            llDialogFragmentVoteShowBottom.setVisibility(View.VISIBLE);
        } else {
            currentAdapter.setSelectable(false);
            llDialogFragmentVoteShowBottom.setVisibility(View.GONE);
        }

    }

    private void onSelectedListChanged() {
        List<VoteDataItemBean> selected = currentAdapter.getSelectedList();
        // Confirm is enabled, with white text, only when at least one option is selected;
        // otherwise it is disabled with dark text.
        tvConfirm.setEnabled(selected.size() != 0);
        tvConfirm.setTextColor(selected.size() != 0 ? Color.WHITE : Color.parseColor("#232A35"));
    }

    private void initListener() {
        {
            flClose.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
        {
            tvConfirm.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // A tap while a request is still pending is ignored.
                    if (working) {
                        return;
                    }
                    working = true;
                    // An empty selection resets the flag before returning, so the next tap can try
                    // again.
                    if (currentAdapter.getSelectedList().size() <= 0) {
                        working = false;
                        Toast.makeText(App.getInstance(), "请选择投票项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the uuids of the selected items are sent.
                    List<String> itemUuids = new ArrayList<>();
                    for (VoteDataItemBean itemBean : currentAdapter.getSelectedList()) {
                        itemUuids.add(itemBean.getUuid());
                    }
                    SocketApi.studentVote(currentBean.getUuid(), itemUuids, new SocketCallBack<VoteResponse.VoteStudentVoteResponse>() {
                        @Override
                        public void onSuccess(VoteResponse.VoteStudentVoteResponse response) {
                            working = false;
                            final String stuId = SocketClient.getInstance().getStudentInfo().getId();
                            // Adds the student's id to each selected item's vote list locally and
                            // refreshes that row, so the result shows without fetching again.
                            handler.post(()-> {
                                for (VoteDataItemBean itemBean : currentAdapter.getSelectedList()) {
                                    itemUuids.add(itemBean.getUuid());
                                    itemBean.getStudentVotes().add(stuId);
                                    currentAdapter.updateOne(itemBean);
                                }
                                Toast.makeText(App.getInstance(), "已投票", Toast.LENGTH_SHORT).show();
                            });

                            {
                                // Called directly on the callback's thread, so the dismissal is
                                // requested before the posted update above has run.
                                dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            // Clearing the flag on failure lets the student retry.
                            working = false;
                            handler.post(()-> Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show());
                        }
                    });
                }
            });
        }
    }

    private void onMessage(Message msg) {
        // Broadcasts that arrive before the vote is loaded are dropped.
        if (currentBean == null) {
            return;
        }
        switch (msg.what) {
            case SocketClient.VOTE_CLOSE:
                VoteBroad.VoteCloseBoard closeBoard = (VoteBroad.VoteCloseBoard) msg.obj;
                {
                    // A close broadcast only counts for this vote when its uuid matches. The
                    // broadcast's bean replaces the local one, so the new state is applied.
                    if (closeBoard.getVoteDataBean().getUuid().equals(currentBean.getUuid())) {
                        this.currentBean = closeBoard.getVoteDataBean();
                        onVoteStateChanged();
                    }
                }
                break;
            case SocketClient.VOTE_STATE_CHANGE:
                VoteBroad.VoteStateChangeBoard stateChangeBoard = (VoteBroad.VoteStateChangeBoard) msg.obj;
                {
                    // A state change for this vote replaces the bean in the same way; this is how
                    // a vote can reopen to state -1.
                    if (stateChangeBoard.getVoteDataBean().getUuid().equals(currentBean.getUuid())) {
                        this.currentBean = stateChangeBoard.getVoteDataBean();
                        onVoteStateChanged();
                    }
                }
                break;
            case SocketClient.VOTE_END:
                VoteBroad.VoteEndBoard endBoard = (VoteBroad.VoteEndBoard) msg.obj;
                {
                    // An end broadcast for this vote replaces the bean and locks the options
                    // unless a selection was already posted.
                    if (endBoard.getVoteDataBean().getUuid().equals(currentBean.getUuid())) {
                        this.currentBean = endBoard.getVoteDataBean();
                        onVoteStateChanged();
                    }
                }
                break;
            // Message 544 carries the teacher's countdown for a vote.
            case SocketClient.VOTE_TIME_TICK:
                VoteBroad.VoteTimeTickBoard tick = (VoteBroad.VoteTimeTickBoard) msg.obj;
                if (currentBean.getUuid().equals(tick.getUuid())) {
                    // Integer division drops the fraction, so 12500 ms left shows 12 seconds.
                    tvTime.setText("剩余" + tick.getLeftTimeMillis() / 1000 + "秒");
                }
                break;
            case SocketClient.STUDENT_RECONNECT:
                // Fetching again runs initView, which builds a new adapter, so any unsent
                // selection is discarded.
                loadData();
                break;
        }
    }
}
