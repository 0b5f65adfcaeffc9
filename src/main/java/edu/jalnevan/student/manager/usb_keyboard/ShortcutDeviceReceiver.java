/*
 * Turns raw byte reports into key actions. onReceive writes the bytes out as decimal text and
 * picks a per-model table of report strings by Build.MODEL. Most matched reports only append a key
 * code to the shared pressedKeys list. The report "3000" replays the collected keys through
 * Instrumentation and then removes them, and on one model two reports change brightness directly
 * through App. All key injection runs on a single-thread executor, so injected keys go out one at
 * a time in the order they were submitted.
 */
package edu.jalnevan.student.manager.usb_keyboard;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import edu.jalnevan.student.App;
import edu.jalnevan.view_lib.util.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 快捷键
 */
public class ShortcutDeviceReceiver implements DeviceReceive {
    private final String TAG = "ShortcutDeviceReceiver";

    /**
     * Used by sendKeyDown and sendKeyUp; sendKeyDownUp and sendKeysDownUp create a new
     * Instrumentation in each task.
     */
    private final Instrumentation instrumentation = new Instrumentation();
    /**
     * Holds key codes collected from reports until a "3000" flush. It is a synchronized list
     * because onReceive's thread appends to it while the executor thread copies and trims it.
     * Copying and bulk removal lock on the list itself.
     */
    private final List<Integer> pressedKeys = Collections.synchronizedList(new ArrayList<>());
    /**
     * With one worker thread, injected keys run strictly one after another in submission order,
     * and the blocking sync calls never run on the caller's thread.
     */
    private final ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);

    public ShortcutDeviceReceiver(Context context) {
    }

    @Override
    public void onReceive(byte[] data) {
        // Each byte is appended as signed decimal with no separator, so for example the bytes {5,
        // -1, 0} give "5-10".
        StringBuilder stringBuilder = new StringBuilder();
        for (byte datum : data) {
            stringBuilder.append(datum);
        }
        MyLogger.d(TAG, "键盘事件"+stringBuilder);
        // Only these two model strings are handled; on any other device the report is logged and
        // then dropped.
        switch (Build.MODEL){
            case "BZT-W09":C5Event(stringBuilder.toString());break;
            case "T11":T11Event(stringBuilder.toString());break;
        }
    }

    /**
     * Apart from 3002 and 3000, every matched report here only queues a key code, and nothing is
     * injected until 3000 flushes the list. For example 36400 followed by 3000 sends one
     * KEYCODE_VOLUME_UP down/up. Strings not listed are ignored.
     */
    private void T11Event(String str){
        switch (str) {
            case "3002":
            {
                Log.w(TAG, "HOME 按键按下 出现此消息表示该键被禁用");
                break;
            }

            case "3800":{
                pressedKeys.add(KeyEvent.KEYCODE_BRIGHTNESS_DOWN);

                break ;
            }
            case "3400":{
                pressedKeys.add(KeyEvent.KEYCODE_BRIGHTNESS_UP);
                break ;
            }
            case "3200":
            {
                pressedKeys.add(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break ;
            }

            case "3000":
            {
                // Replays every queued key as a down/up pair in queue order, and delete=true
                // removes the keys that were sent.
                sendKeysDownUp(pressedKeys,true);
                break ;
            }
            case "3-12800":{
                pressedKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                break ;
            }
            case "36400":{
                pressedKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                break ;
            }
            case "3004":{
                pressedKeys.add(KeyEvent.KEYCODE_BACK);
                break ;
            }
            case "30-1280":{
                pressedKeys.add(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break ;
            }
            case "3100":{
                pressedKeys.add(KeyEvent.KEYCODE_MEDIA_NEXT);
                break ;
            }
            case "31600":{
                pressedKeys.add(KeyEvent.KEYCODE_VOLUME_MUTE);
                break ;
            }
        }
    }

    /**
     * Unlike T11Event, 3200 and 3100 change brightness at once through App by 15 instead of
     * queuing a key, and 3800 queues media pause.
     */
    private void C5Event(String str){
        switch (str) {

            case "3002":
            {
                Log.w(TAG, "HOME 按键按下 出现此消息表示该键被禁用");
                break;
            }
            case "3200":{
                // Runs right away on the calling thread, not through the executor or pressedKeys.
                App.getInstance().brightnessDel(15);
                break ;
            }
            case "3100":{
                App.getInstance().brightnessAdd(15);
                break ;
            }
            case "3000":
            {
                sendKeysDownUp(pressedKeys,true);
                break ;
            }
            case "3-12800":{
                pressedKeys.add(KeyEvent.KEYCODE_VOLUME_DOWN);
                break ;
            }
            case "36400":{
                pressedKeys.add(KeyEvent.KEYCODE_VOLUME_UP);
                break ;
            }
            case "3800": {
                pressedKeys.add(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break ;
            }
        }
    }

    /**
     * Sends one press and forgets it. The call returns before the key is sent, and a failure is
     * only printed.
     */
    public void sendKeyDownUp(int keyCode) {
        service.execute(() ->{
            try {
                Instrumentation instrumentation = new Instrumentation();
                instrumentation.sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Returns at once. The snapshot, the sending and the removal all happen later on the executor
     * thread, so keys added in between may or may not be in the snapshot.
     */
    public void sendKeysDownUp(List<Integer> keyCodes,boolean delete) {


        service.execute(() -> {

            // The first key that throws stops the loop, and the keys after it are skipped. The
            // keys taken are still removed from the list when delete is true.
            List<Integer> keys;
            // Copies under the list's own lock so the send loop never walks the list while
            // onReceive appends to it.
            synchronized (keyCodes) {
                keys = new ArrayList<>(keyCodes);
            }
            for (int keyCode : keys) {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            if(delete){
                synchronized (keyCodes) {
                    // Only the first keys.size() entries are removed, so keys appended while
                    // sending stay for the next flush. For example, if the list is [A,B] and C is
                    // added mid-send, [C] is left.
                    keyCodes.subList(0, keys.size()).clear();
                }
            }
        });
    }

    /**
     * Sends only the down event, which leaves the key held until sendKeyUp. Both go through the
     * same single-thread executor, so a down submitted before an up is delivered first.
     */
    public void sendKeyDown(int keyCode){
        service.execute(()->{
            try {
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void sendKeyUp(int keyCode){
        service.execute(()->{
            try {
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
