/*
 * Relays screen lock state to registered listeners from two sources: a pushed lock-state packet
 * handled by dealWithLockScreenBoard, and an on-demand server query made by refreshLockState. In
 * both paths a locked state calls onLocked on every locked listener, and an unlocked state calls
 * onUnLocked on every unlocked listener. The other list is left untouched. Both listener lists
 * live in the singleton, so destroy discards them along with the instance.
 */
package edu.jalnevan.student.manager;

import edu.jalnevan.student.manager.lock_screen.OnScreenLockedListener;
import edu.jalnevan.student.manager.lock_screen.OnScreenUnLockedListener;
import edu.jalnevan.student.netty.client.SocketApi;

import java.util.ArrayList;
import java.util.List;

import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.control.LockScreenStateChangeBoard;
import the.flash.protocol.command.response.control.GetLockScreenStateResponse;
import the.flash.util.GsonUtils;

public class LockScreenManager {
    private static LockScreenManager instance;

    private LockScreenManager(){

    }

    /**
     * Creates the instance on the first call, and again after destroy, each time with empty
     * listener lists.
     */
    public static LockScreenManager getInstance(){
        if(instance==null){
            instance=new LockScreenManager();
        }
        return instance;
    }

    private final List<OnScreenLockedListener> lockedListeners = new ArrayList<>();

    public void addOnScreenLockedListener(OnScreenLockedListener listener) {
        lockedListeners.add(listener);
    }

    public void removeOnScreenLockedListener(OnScreenLockedListener listener){
        lockedListeners.remove(listener);
    }

    private final List<OnScreenUnLockedListener> unLockedListeners=new ArrayList<>();

    public void addOnScreenUnLockedListener(OnScreenUnLockedListener listener){
        unLockedListeners.add(listener);
    }

    public void removeOnScreenUnLockedListener(OnScreenUnLockedListener listener){
        unLockedListeners.remove(listener);
    }

    public static void destroy(){
        instance=null;
    }

    /**
     * The packet payload is JSON, which the shared Gson parses into the broadcast type. Its locked
     * flag picks which list is notified, in registration order.
     */
    public void dealWithLockScreenBoard(NormalCommandPacket pack) {
        LockScreenStateChangeBoard board = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), LockScreenStateChangeBoard.class);
        if (board.isLocked()) {
            for (OnScreenLockedListener lockedListener : lockedListeners) {
                lockedListener.onLocked();
            }
        } else {
            for (OnScreenUnLockedListener unLockedListener : unLockedListeners) {
                unLockedListener.onUnLocked();
            }
        }
    }

    /**
     * Asks the server through the socket API. Listeners are called later from the success
     * callback, when the reply arrives, not before this method returns.
     */
    public void refreshLockState() {
        SocketApi.getLockScreenState(new SocketCallBack<GetLockScreenStateResponse>() {
            @Override
            public void onSuccess(GetLockScreenStateResponse response) {
                if(response.isLocked()){
                    for (OnScreenLockedListener lockedListener : lockedListeners) {
                        lockedListener.onLocked();
                    }
                }else{
                    for (OnScreenUnLockedListener unLockedListener : unLockedListeners) {
                        unLockedListener.onUnLocked();
                    }
                }
            }

            // A failed query notifies nobody, so listeners keep whatever state they last received.
            @Override
            public void onFail(String msg) {

            }
        });
    }
}
