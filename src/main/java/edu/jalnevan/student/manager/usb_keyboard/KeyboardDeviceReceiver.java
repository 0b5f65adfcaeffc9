package edu.jalnevan.student.manager.usb_keyboard;

import android.app.Instrumentation;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 键盘: turns HID boot-keyboard reports (byte 0 the modifier bits, byte 1 reserved, bytes 2-7 the
 * usage ids of the keys held down) into injected key events: a key that appears goes down, a key
 * that disappears comes up. Modifier keys go down and up the same way and set the meta state.
 */
public class KeyboardDeviceReceiver implements DeviceReceive {

    /**
     * HID usage id -> Android key code for the usages outside the letter and digit ranges.
     */
    private static final SparseIntArray KEYS = new SparseIntArray();

    static {
        int[] pairs = {
                0x28, KeyEvent.KEYCODE_ENTER, 0x29, KeyEvent.KEYCODE_ESCAPE, 0x2A, KeyEvent.KEYCODE_DEL,
                0x2B, KeyEvent.KEYCODE_TAB, 0x2C, KeyEvent.KEYCODE_SPACE, 0x2D, KeyEvent.KEYCODE_MINUS,
                0x2E, KeyEvent.KEYCODE_EQUALS, 0x2F, KeyEvent.KEYCODE_LEFT_BRACKET, 0x30, KeyEvent.KEYCODE_RIGHT_BRACKET,
                0x31, KeyEvent.KEYCODE_BACKSLASH, 0x33, KeyEvent.KEYCODE_SEMICOLON, 0x34, KeyEvent.KEYCODE_APOSTROPHE,
                0x35, KeyEvent.KEYCODE_GRAVE, 0x36, KeyEvent.KEYCODE_COMMA, 0x37, KeyEvent.KEYCODE_PERIOD,
                0x38, KeyEvent.KEYCODE_SLASH, 0x39, KeyEvent.KEYCODE_CAPS_LOCK,
                0x49, KeyEvent.KEYCODE_INSERT, 0x4A, KeyEvent.KEYCODE_MOVE_HOME, 0x4B, KeyEvent.KEYCODE_PAGE_UP,
                0x4C, KeyEvent.KEYCODE_FORWARD_DEL, 0x4D, KeyEvent.KEYCODE_MOVE_END, 0x4E, KeyEvent.KEYCODE_PAGE_DOWN,
                0x4F, KeyEvent.KEYCODE_DPAD_RIGHT, 0x50, KeyEvent.KEYCODE_DPAD_LEFT, 0x51, KeyEvent.KEYCODE_DPAD_DOWN,
                0x52, KeyEvent.KEYCODE_DPAD_UP,
        };
        for (int i = 0; i < pairs.length; i += 2) {
            KEYS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Modifier bit i -> key code and meta flags: left ctrl, shift, alt, gui, then the right ones.
     */
    private static final int[] MODIFIER_KEYS = {
            KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_META_LEFT,
            KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_META_RIGHT};
    private static final int[] MODIFIER_META = {
            KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON,
            KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON,
            KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON,
            KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON, KeyEvent.META_META_ON | KeyEvent.META_META_RIGHT_ON};

    private final Instrumentation instrumentation = new Instrumentation();
    /**
     * One worker thread: Instrumentation refuses the main thread, and events keep their order.
     */
    private final ExecutorService service = Executors.newSingleThreadExecutor();

    private int lastModifiers = 0;
    private List<Integer> lastKeys = new ArrayList<>();

    public KeyboardDeviceReceiver(Context context) {
    }

    @Override
    public void onReceive(byte[] data) {
        if (data.length < 3) {
            return;
        }
        int modifiers = data[0] & 0xFF;
        List<Integer> keys = new ArrayList<>();
        for (int i = 2; i < Math.min(data.length, 8); i++) {
            int keyCode = toKeyCode(data[i] & 0xFF);
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
                keys.add(keyCode);
            }
        }
        int meta = toMeta(modifiers);
        // Releases first, with the old meta state; then presses, with the new one.
        int lastMeta = toMeta(lastModifiers);
        for (Integer keyCode : lastKeys) {
            if (!keys.contains(keyCode)) send(KeyEvent.ACTION_UP, keyCode, lastMeta);
        }
        for (int bit = 0; bit < MODIFIER_KEYS.length; bit++) {
            int mask = 1 << bit;
            if ((lastModifiers & mask) != 0 && (modifiers & mask) == 0) send(KeyEvent.ACTION_UP, MODIFIER_KEYS[bit], meta);
            if ((lastModifiers & mask) == 0 && (modifiers & mask) != 0) send(KeyEvent.ACTION_DOWN, MODIFIER_KEYS[bit], meta);
        }
        for (Integer keyCode : keys) {
            if (!lastKeys.contains(keyCode)) send(KeyEvent.ACTION_DOWN, keyCode, meta);
        }
        lastModifiers = modifiers;
        lastKeys = keys;
    }

    private static int toMeta(int modifiers) {
        int meta = 0;
        for (int bit = 0; bit < MODIFIER_META.length; bit++) {
            if ((modifiers & (1 << bit)) != 0) {
                meta |= MODIFIER_META[bit];
            }
        }
        return meta;
    }

    /**
     * Usage ids 0x04-0x1D are A-Z, 0x1E-0x26 are 1-9 and 0x27 is 0, 0x3A-0x45 are F1-F12.
     */
    private static int toKeyCode(int usage) {
        if (usage >= 0x04 && usage <= 0x1D) return KeyEvent.KEYCODE_A + usage - 0x04;
        if (usage >= 0x1E && usage <= 0x26) return KeyEvent.KEYCODE_1 + usage - 0x1E;
        if (usage == 0x27) return KeyEvent.KEYCODE_0;
        if (usage >= 0x3A && usage <= 0x45) return KeyEvent.KEYCODE_F1 + usage - 0x3A;
        return KEYS.get(usage, KeyEvent.KEYCODE_UNKNOWN);
    }

    private void send(int action, int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, meta);
        service.execute(() -> {
            try {
                instrumentation.sendKeySync(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
