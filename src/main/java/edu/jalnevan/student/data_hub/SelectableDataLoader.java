/*
 * Lazily created single instance that owns one SelectableData and keeps it in step with the
 * socket. load asks for the online ids, and on success fills the data and registers a Handler with
 * SocketClient. Connect-change broadcasts then arrive on that Handler and are applied to the data.
 * The listener is told when loading starts and ends, when it fails, and when a student's online
 * state really changes.
 */
package edu.jalnevan.student.data_hub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;

import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.StudentConnectStateChangeBoard;
import the.flash.protocol.command.response.other.TeacherGetOnlineStudentsResponse;

public class SelectableDataLoader {
    private static SelectableDataLoader instance;
    public static SelectableDataLoader getInstance() {
        if (instance == null) {
            instance = new SelectableDataLoader();
        }
        return instance;
    }

    /**
     * Blocks a second load while a request is pending; both callbacks set it back to false.
     */
    private boolean loading = false;
    private final SelectableData selectableData = new SelectableData();
    private Handler handler;
    private SelectableDataLoader() {

    }


    /**
     * Calls onLoading(true) before the request, then onLoading(false) or onError from the
     * callback, posted through a Handler.
     */
    public void load() {
        if (loading) return;
        loading = true;
        if (onEventListener !=  null) {
            onEventListener.onLoading(true);
        }
        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>() {
            @Override
            public void onSuccess(TeacherGetOnlineStudentsResponse teacherGetOnlineStudentsResponse) {
                selectableData.loadList(teacherGetOnlineStudentsResponse.getIds());
                // The broadcast handler is registered only after the data is filled, so broadcasts
                // are applied to a full roster.
                init();
                handler.post(()->{
                   if (onEventListener !=  null) {
                       onEventListener.onLoading(false);
                   }
                });
                loading = false;
            }

            @Override
            public void onFail(String msg) {
                // the socket handler only exists after a successful load
                Handler poster = handler != null ? handler : new Handler(Looper.getMainLooper());
                poster.post(()->{
                    if (onEventListener !=  null) {
                        onEventListener.onError(msg);
                    }
                });
                loading = false;
            }
        });
    }


    /**
     * Unregisters the broadcast handler and drops the instance, so the next getInstance starts
     * with empty data.
     */
    public static void destroy() {
        if (instance == null) return;
        SocketClient.getInstance().unRegHandler(instance.handler);
        instance = null;
    }


    public SelectableData getSelectableData() {
        return selectableData;
    }



    /**
     * The old handler is unregistered before a new one is made, so a repeated load does not leave
     * two handlers applying the same broadcast twice. Looper.myLooper binds the new handler to the
     * thread running this call.
     */
    private void init() {
        if (handler != null) {
            SocketClient.getInstance().unRegHandler(handler);
        }
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onMessage(msg);
            }
        };
        SocketClient.getInstance().regHandler(handler);
    }

    /**
     * Message kinds other than connect changes are ignored. The listener is only called when
     * switchStudentOnline reports a real change, so repeated broadcasts stay silent.
     */
    private void onMessage(Message msg) {
        switch (msg.what) {
            // student connection state change broadcast
            case SocketClient.STUDENT_CONNECT_CHANGE:{
                StudentConnectStateChangeBoard board = (StudentConnectStateChangeBoard) msg.obj;
                String id = board.getStudent().getId();
                if (selectableData.switchStudentOnline(id, board.isConnect())) {
                    if (onEventListener != null) {
                        onEventListener.onStudentOnlineChange(id, board.isConnect());
                    }
                }
                break;
            }
        }
    }

    private OnEventListener onEventListener;
    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * A class with empty methods rather than an interface, so a listener overrides only the events
     * it needs.
     */
    public static class OnEventListener {
        protected void onStudentOnlineChange(String id, boolean online){}
        protected void onLoading(boolean loading){}
        protected void onError(String msg){}
    }


}
