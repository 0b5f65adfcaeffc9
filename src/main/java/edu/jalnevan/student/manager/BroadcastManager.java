package edu.jalnevan.student.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.manager.broadcast.BroadcastChangedListener;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import the.flash.bean.broadcast.MirrorConnectInfoBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.broadcast.StudentGetMirrorInfoResponse;

/**
 * Follows the teacher's screen broadcast (同屏广播): the state comes with BC 4100002 and, on
 * request, from refreshState. Listeners hear every change; when a broadcast opens the class
 * screen is switched to the broadcast page.
 */
public class BroadcastManager {
    private static BroadcastManager instance;

    @Nullable
    private MirrorConnectInfoBean currentBean;
    private Handler handler;

    private final List<BroadcastChangedListener> listeners = new ArrayList<>();

    private BroadcastManager() {

    }

    public static BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }

    public static void destroy() {
        if (instance == null) return;
        if (instance.handler != null) {
            SocketClient.getInstance().unRegHandler(instance.handler);
        }
        instance = null;
    }

    public void init() {
        if (handler != null) return;
        // Main looper: listeners and the page switch run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SocketClient.BROADCAST_STATE_CHANGE) {
                    onChanged((MirrorConnectInfoBean) msg.obj);
                }
            }
        };
        SocketClient.getInstance().regHandler(handler);
    }

    /**
     * Asks the teacher for the current state; a failure keeps the last known one.
     */
    public void refreshState() {
        SocketApi.getBroadcastState(new SocketCallBack<StudentGetMirrorInfoResponse>() {
            @Override
            public void onSuccess(StudentGetMirrorInfoResponse response) {
                onChanged(response.getInfoBean());
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    @Nullable
    public MirrorConnectInfoBean getCurrentBean() {
        return currentBean;
    }

    public void addBroadcastChangedListener(BroadcastChangedListener listener) {
        listeners.add(listener);
    }

    public void removeBroadcastChangedListener(BroadcastChangedListener listener) {
        listeners.remove(listener);
    }

    private void onChanged(@Nullable MirrorConnectInfoBean bean) {
        if (bean == null) return;
        boolean wasOpen = currentBean != null && currentBean.isOpen();
        currentBean = bean;
        for (BroadcastChangedListener listener : listeners) {
            listener.onChanged(bean);
        }
        if (bean.isOpen() && !wasOpen) {
            EventBus.getDefault().post(new MyEvent(EventTag.switchToBroadCast));
        }
    }
}
