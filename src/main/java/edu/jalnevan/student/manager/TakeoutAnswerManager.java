/*
 * Shows and hides a floating pick-to-answer dialog for the current student, driven by socket
 * broadcasts and by one query sent at init. init must run first: it builds a main-looper Handler
 * that forwards socket messages to onMessage, stores the app context, registers the handler with
 * SocketClient and asks the server whether a pick already exists. Both paths feed
 * dealChooseAnswerChange, which ignores picks for other students, keeps the latest one as
 * currentBean, and opens or dismisses the dialog by its state. The dialog's buttons call
 * doStartTaking or doGiveUp, which share the running flag so only one of these requests is in
 * flight at a time.
 */
package edu.jalnevan.student.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import edu.jalnevan.student.App;
import edu.jalnevan.student.float_views.dialogs.FloatTakeoutAnswerDialog;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.core.ActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatToastDialog;

import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.interactive.ChooseAnswerBroad;
import the.flash.protocol.command.response.interactive.ChooseAnswerResponse;

public class TakeoutAnswerManager {
    private Context context;
    private Handler handler;

    private static TakeoutAnswerManager instance; //单例
    private ChooseAnswerDataBean currentBean;  //当前的项
    /**
     * Set true before a give-up or start request and cleared in both callbacks; while it is true,
     * further button presses are dropped, not queued.
     */
    private boolean running = false;  //标记网络请求是否正在执行

    /**
     * Non-null only while a dialog exists; the dialog's onDismiss sets it back to null, so the
     * next StateCreate builds a fresh one.
     */
    private FloatTakeoutAnswerDialog floatTakeoutAnswerDialog;  //当前弹出的抽答弹窗

    private TakeoutAnswerManager() {

    }

    /**
     * Created on first call; init must still be called before any broadcast is handled.
     */
    public static TakeoutAnswerManager getInstance() {
        if (instance == null) {
            instance = new TakeoutAnswerManager();
        }
        return instance;
    }

    /**
     * deInit runs before the field is cleared so the handler is unregistered and any open dialog
     * dismissed; the next getInstance returns a new, uninitialised manager.
     */
    public static void destroy() {
        if (instance == null) return;
        instance.deInit();
        instance = null;
    }

    public void init() {
        // Bound to the main looper so onMessage, and with it every dialog show and dismiss, runs
        // on the UI thread whichever thread posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TakeoutAnswerManager.this.onMessage(msg);
            }
        };
        context = App.getInstance().getApplicationContext();
        SocketClient.getInstance().regHandler(handler);
        //主动查询抽答 是否存在
        SocketApi.getChooseById("", new SocketCallBack<ChooseAnswerResponse.ChooseAnswerGetByIdResponse>() {
            @Override
            public void onSuccess(ChooseAnswerResponse.ChooseAnswerGetByIdResponse chooseAnswerGetByIdResponse) {
                //开始一个抽答
                if (chooseAnswerGetByIdResponse.getChooseAnswerDataBean() == null) {
                    return;
                }
                dealChooseAnswerChange(chooseAnswerGetByIdResponse.getChooseAnswerDataBean());
            }

            @Override
            public void onFail(String msg) {
                //noop
            }
        });

    }

    private void deInit() {
        if (handler != null) {
            SocketClient.getInstance().unRegHandler(handler);
        }
        if (floatTakeoutAnswerDialog != null) {
            floatTakeoutAnswerDialog.dismiss();
        }
    }

    /**
     * Both broadcast kinds carry a bean and go to the same handler; any other message code
     * arriving on the shared handler is ignored.
     */
    private void onMessage(Message msg) {
        ChooseAnswerDataBean chooseAnswerDataBean;
        switch (msg.what) {
            case SocketClient.CHOOSE_ANSWER_ADD:  //抽答添加
                ChooseAnswerBroad.ChooseAnswerAddBoard add = (ChooseAnswerBroad.ChooseAnswerAddBoard) msg.obj;
                chooseAnswerDataBean = add.getChooseAnswerDataBean();
                dealChooseAnswerChange(chooseAnswerDataBean);
                break;
            case SocketClient.CHOOSE_ANSWER_STATE_CHANGE:  //抽答状态修改
                ChooseAnswerBroad.ChooseAnswerChangeBoard change = (ChooseAnswerBroad.ChooseAnswerChangeBoard) msg.obj;
                chooseAnswerDataBean = change.getChooseAnswerDataBean();
                dealChooseAnswerChange(chooseAnswerDataBean);
                break;
        }
    }

    /**
     * 处理 抽答 收到的广播
     *
     * @param chooseAnswerDataBean 抽答数据
     */
    private void dealChooseAnswerChange(ChooseAnswerDataBean chooseAnswerDataBean) {
        String studentId = SocketClient.getInstance().getStudentInfo().getId();
        if (TextUtils.isEmpty(studentId)) {
            return;
        }
        if (TextUtils.isEmpty(SocketClient.getInstance().getStudentInfo().getId())) {
            return;
        }
        if (!studentId.equals(chooseAnswerDataBean.getStudentChooseId())) {
            return;
        }

        // Updated before the switch so the dialog's callbacks read the latest uuid and state,
        // including when that state is an ending one.
        currentBean = chooseAnswerDataBean;

        switch (chooseAnswerDataBean.getState()) {
            // All three ending states close the dialog; its onDismiss then sees an ended state and
            // sends no give-up.
            case ChooseAnswerDataBean.StateChooseEnd:
            case ChooseAnswerDataBean.StateEnd:
            case ChooseAnswerDataBean.StateClosed: //抽答结束 - 关闭 【抽答】弹窗
                if (floatTakeoutAnswerDialog != null) {
                    floatTakeoutAnswerDialog.dismiss();
                }
                break;
            // An open dialog is reused, otherwise one is built; setType and show run in both
            // cases, so a repeated create refreshes the shown type.
            case ChooseAnswerDataBean.StateCreate: //抽中当前学生
                //刷新 【抽答】弹窗
                if (floatTakeoutAnswerDialog == null) {
                    floatTakeoutAnswerDialog = new FloatTakeoutAnswerDialog(context, ActivityStackManager.getInstance()) {

                        // Uuid of the pick this dialog instance last acted on; null until onCancel
                        // or onStart runs.
                        private String uuid;

                        @Override
                        protected void onDismiss() {
                            // Cleared first so a later StateCreate creates a new dialog instead of
                            // showing this dismissed one.
                            floatTakeoutAnswerDialog = null;

                            // uuid is only set by onCancel or onStart. Closing without either for
                            // the current pick counts as giving up, unless that pick has already ended.
                            int state = currentBean.getState();
                            boolean ended = state == ChooseAnswerDataBean.StateChooseEnd || state == ChooseAnswerDataBean.StateEnd || state == ChooseAnswerDataBean.StateClosed;
                            // Example: current pick "a" in StateCreate, dialog closed with no
                            // button pressed, so uuid is null and differs from "a", and a give-up
                            // for "a" is sent; after onStart has set uuid to "a", closing sends
                            // nothing.
                            if (!ended && !currentBean.getUuid().equals(uuid)) {  //未对当前抽答做过操作 关闭即放弃
                                onCancel();
                            }
                        }

                        @Override
                        protected void onCancel() {
                            uuid = currentBean.getUuid();
                            TakeoutAnswerManager.this.doGiveUp(currentBean.getUuid()); //放弃当前
                        }

                        @Override
                        protected void onStart() {
                            uuid = currentBean.getUuid();
                            TakeoutAnswerManager.this.doStartTaking(currentBean.getUuid()); //开始抽答
                        }
                    };
                }
                floatTakeoutAnswerDialog.setType(chooseAnswerDataBean.getType());
                floatTakeoutAnswerDialog.show();
                break;
        }

    }

    /**
     * 放弃
     *
     * @param uuid 抽答uuid
     */
    private void doGiveUp(String uuid) {
        // On success the dialog is dismissed, and its onDismiss finds uuid already set and sends
        // nothing more; on failure the server's message is toasted and the dialog stays open.
        if (running) return;
        running = true;
        SocketApi.studentChooseEnd(uuid, new SocketCallBack<ChooseAnswerResponse.ChooseAnswerStudentEndResponse>() {
            @Override
            public void onSuccess(ChooseAnswerResponse.ChooseAnswerStudentEndResponse chooseAnswerStudentEndResponse) {
                running = false;
                if (floatTakeoutAnswerDialog != null) {
                    floatTakeoutAnswerDialog.dismiss();
                }
            }

            @Override
            public void onFail(String msg) {
                running = false;
                FloatToastDialog.Toast(context, ActivityStackManager.getInstance(), msg).show();
            }
        });

    }

    /**
     * 开始抽答
     *
     * @param uuid 抽答uuid
     */
    private void doStartTaking(String uuid) {
        // Any success response dismisses the dialog, toasting completion if isSuccess and
        // otherwise that the pick has ended; a failed request toasts msg and leaves the dialog
        // open so the student can retry.
        if (running) return;
        running = true;
        SocketApi.studentChoose(uuid, new SocketCallBack<ChooseAnswerResponse.ChooseAnswerStudentCommandResponse>() {
            @Override
            public void onSuccess(ChooseAnswerResponse.ChooseAnswerStudentCommandResponse chooseAnswerStudentEndResponse) {
                running = false;
                if (chooseAnswerStudentEndResponse.isSuccess()) {
                    FloatToastDialog.Toast(context, ActivityStackManager.getInstance(), "已完成抽答").show();
                } else {
                    FloatToastDialog.Toast(context, ActivityStackManager.getInstance(), "抽答已结束").show();
                }

                if (floatTakeoutAnswerDialog != null) {
                    floatTakeoutAnswerDialog.dismiss();
                }
            }

            @Override
            public void onFail(String msg) {
                running = false;
                FloatToastDialog.Toast(context, ActivityStackManager.getInstance(), msg).show();
            }
        });
    }
}
