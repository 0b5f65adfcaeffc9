package edu.jalnevan.student.fragment.interaction;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.interactive.RushAnswerDataBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.interactive.RushBroad;
import the.flash.protocol.command.response.interactive.RushResponse;

/**
 * Shows one rush (抢答) fetched by uuid with a button to rush, and who got it. While the dialog is
 * open it follows the rush broadcasts for the same rush. The button works while the rush is not ended (state -2 or
 * -4) and the student is not among the rushers, the same rule as the interaction list.
 */
public class RushFragmentDialog extends BaseInteractionDialog {
    private FrameLayout flClose;
    private TextView tvState;
    private TextView tvRush;
    private RushAnswerDataBean currentBean;
    private String uuid;
    private boolean working = false;
    private Handler handler;

    /**
     * The fragment manager's way to restore the dialog (after rotation or process death).
     */
    public RushFragmentDialog() {
        this(null);
    }

    public RushFragmentDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * The uuid is stored under "DATA1", which onCreate reads back, and onCreate throws when
     * arguments are missing.
     */
    public static RushFragmentDialog newInstance(String uuid, FragmentActivity fragmentActivity) {
        Bundle args = new Bundle();
        args.putString("DATA1", uuid);
        RushFragmentDialog fragment = new RushFragmentDialog(fragmentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_rush;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doNotUseTheme();
        if (getArguments() != null) {
            uuid = getArguments().getString("DATA1");
        } else {
            throw new AssertionError();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Socket broadcasts arrive here as Messages until onDismiss unregisters the handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onMessage(msg);
            }
        };
        SocketClient.getInstance().regHandler(handler);
        flClose = findViewById(R.id.fl_close);
        tvState = findViewById(R.id.tv_dialog_fragment_rush_state);
        tvRush = findViewById(R.id.tv_dialog_fragment_rush_action);
        tvRush.setEnabled(false);
        loadData();
        initListener();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (handler != null) {
            SocketClient.getInstance().unRegHandler(handler);
        }
        super.onDismiss(dialog);
    }

    private void loadData() {
        SocketApi.getRushById(uuid, new SocketCallBack<RushResponse.RushGetRushByIdResponse>() {
            @Override
            public void onSuccess(RushResponse.RushGetRushByIdResponse response) {
                if (response.getRushAnswerDataBean() == null) {
                    handler.post(() -> Toast.makeText(App.getInstance(), "获取抢答信息错误!", Toast.LENGTH_SHORT).show());
                    return;
                }
                handler.post(() -> {
                    currentBean = response.getRushAnswerDataBean();
                    refreshView();
                });
            }

            @Override
            public void onFail(String msg) {
                handler.post(() -> Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void refreshView() {
        int count = currentBean.getRusher() == null ? 0 : currentBean.getRusher().size();
        tvState.setText(count > 0 ? "已有" + count + "位同学抢答到：" + rusherNames() : "还没有人抢答");
        boolean rushed = count > 0 && currentBean.getRusher().contains(SocketClient.getInstance().getStudentInfo().getId());
        boolean ended = currentBean.getState() == -2 || currentBean.getState() == -4;
        if (rushed) {
            tvRush.setText("已抢到");
        } else if (ended) {
            tvRush.setText("抢答已结束");
        } else {
            tvRush.setText("抢答");
        }
        tvRush.setEnabled(!rushed && !ended);
        tvRush.setTextColor(!rushed && !ended ? Color.WHITE : Color.parseColor("#232A35"));
    }

    /**
     * The rushers in the teacher's order, by their names on the class roster (the id when not on it).
     */
    private String rusherNames() {
        List<String> names = new ArrayList<>();
        for (String id : currentBean.getRusher()) {
            StudentListResult student = SocketClient.getInstance().getAllStudentsMap().get(id);
            names.add(student == null ? id : student.getName());
        }
        return TextUtils.join("、", names);
    }

    private void initListener() {
        flClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvRush.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // working blocks a second request while one is pending; both answers clear it.
                if (working || currentBean == null) {
                    return;
                }
                working = true;
                SocketApi.studentRush(currentBean.getActionId(), new SocketCallBack<RushResponse.RushStudentRushActionResponse>() {
                    @Override
                    public void onSuccess(RushResponse.RushStudentRushActionResponse response) {
                        working = false;
                        handler.post(() -> Toast.makeText(App.getInstance(), response.isSuccess() ? "抢答成功" : "未抢到", Toast.LENGTH_SHORT).show());
                        // The rush is fetched again so the rusher list and the button follow the
                        // server.
                        loadData();
                    }

                    @Override
                    public void onFail(String msg) {
                        working = false;
                        handler.post(() -> Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show());
                    }
                });
            }
        });
    }

    private void onMessage(Message msg) {
        // Broadcasts that arrive before the rush is loaded are dropped, as are those about other
        // rushes.
        if (currentBean == null) {
            return;
        }
        RushAnswerDataBean bean = null;
        switch (msg.what) {
            case SocketClient.RUSH_START:
                bean = ((RushBroad.RushStartBoard) msg.obj).getRushAnswerDataBean();
                break;
            case SocketClient.RUSH_END:
                bean = ((RushBroad.RushEndBoard) msg.obj).getRushAnswerDataBean();
                break;
            case SocketClient.RUSH_STATE_CHANGE:
                bean = ((RushBroad.RushStateChangeBoard) msg.obj).getRushAnswerDataBean();
                break;
            case SocketClient.RUSH_CLOSE:
                bean = ((RushBroad.RushClosedBoard) msg.obj).getRushAnswerDataBean();
                break;
            // Message 518 (reconnected) fetches the rush from the server again.
            case SocketClient.STUDENT_RECONNECT:
                loadData();
                break;
        }
        if (bean != null && currentBean.getActionId().equals(bean.getActionId())) {
            currentBean = bean;
            refreshView();
        }
    }
}
