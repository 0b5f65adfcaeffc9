package edu.jalnevan.student.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import edu.jalnevan.screen_caster.core.PushParams;
import edu.jalnevan.screen_caster.manage.ScreenCaptureManage;
import edu.jalnevan.student.manager.demo.OnDemoCloseListener;
import edu.jalnevan.student.manager.demo.OnDemoOpenListener;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;

import java.util.ArrayList;
import java.util.List;

import the.flash.protocol.command.broad.demonstration.DemonstrationChangeBoard;

/**
 * Follows the teacher's demonstration (演示) of this student's screen: BC 4100003 with ACTION_START
 * starts pushing the screen, ACTION_STOP stops it. The outcome goes back to the teacher as a state
 * and to the open/close listeners.
 */
public class DemonstrationManger {
    private static DemonstrationManger instance;

    private Handler handler;
    /**
     * The screen pusher's id while demonstrating, else -1.
     */
    private int pusherId = -1;

    private final List<OnDemoOpenListener> openListeners = new ArrayList<>();
    private final List<OnDemoCloseListener> closeListeners = new ArrayList<>();

    private DemonstrationManger() {

    }

    public static DemonstrationManger getInstance() {
        if (instance == null) {
            instance = new DemonstrationManger();
        }
        return instance;
    }

    public static void destroy() {
        if (instance == null) return;
        instance.deInit();
        instance = null;
    }

    public void addOnOpenListener(OnDemoOpenListener listener) {
        openListeners.add(listener);
    }

    public void removeOnOpenListener(OnDemoOpenListener listener) {
        openListeners.remove(listener);
    }

    public void addOnCloseListener(OnDemoCloseListener listener) {
        closeListeners.add(listener);
    }

    public void removeOnCloseListener(OnDemoCloseListener listener) {
        closeListeners.remove(listener);
    }

    public void listenerMaster() {
        if (handler != null) return;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SocketClient.DEMONSTRATION_CHANGE) {
                    onBoard((DemonstrationChangeBoard) msg.obj);
                }
            }
        };
        SocketClient.getInstance().regHandler(handler);
    }

    private void deInit() {
        if (handler != null) {
            SocketClient.getInstance().unRegHandler(handler);
        }
        if (pusherId != -1) {
            ScreenCaptureManage.removeEncodePusher(pusherId);
            pusherId = -1;
            notifyClose();
        }
    }

    private void onBoard(DemonstrationChangeBoard board) {
        // A board that names another student is not for this one.
        if (!TextUtils.isEmpty(board.getId()) && !board.getId().equals(SocketClient.getInstance().getStudentInfo().getId())) {
            return;
        }
        switch (board.getState()) {
            case DemonstrationChangeBoard.ACTION_START:
                start();
                break;
            case DemonstrationChangeBoard.ACTION_STOP:
                stop();
                break;
        }
    }

    private void start() {
        if (pusherId == -1) {
            pusherId = ScreenCaptureManage.addEncodePusher(new PushParams());
            // -1: screen capture is not running, nothing is pushed.
            if (pusherId == -1) {
                SocketApi.sendDemonstrationState(DemonstrationChangeBoard.STATE_START_FAILED);
                return;
            }
            for (OnDemoOpenListener listener : openListeners) {
                listener.onOpen();
            }
        }
        SocketApi.sendDemonstrationState(DemonstrationChangeBoard.STATE_STARTED);
    }

    private void stop() {
        if (pusherId == -1) {
            SocketApi.sendDemonstrationState(DemonstrationChangeBoard.STATE_STOPPED);
            return;
        }
        boolean removed = ScreenCaptureManage.removeEncodePusher(pusherId);
        pusherId = -1;
        notifyClose();
        SocketApi.sendDemonstrationState(removed ? DemonstrationChangeBoard.STATE_STOPPED : DemonstrationChangeBoard.STATE_STOP_FAILED);
    }

    private void notifyClose() {
        for (OnDemoCloseListener listener : closeListeners) {
            listener.onClose();
        }
    }
}
