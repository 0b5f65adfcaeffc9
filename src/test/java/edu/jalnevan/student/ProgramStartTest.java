/*
 * Boots the app as a device would, with App and the manifest's launcher LoginActivity, under
 * native graphics. It then checks what startup leaves behind: the App singleton registered on
 * EventBus, a stored last version, the login screen on top of the activity stack, and handlers
 * registered in SocketClient. After confirming the name, password and login controls are shown, it
 * renders the decor view to a PNG and prints every visible text or hint.
 */
package edu.jalnevan.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import edu.jalnevan.student.activity.LoginActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.core.ActivityStackManager;

/**
 * Starts the program as its host does: Robolectric builds App and the launcher activity that the
 * manifest names. The first screen is written to target/start/login.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {

    @Test
    public void programStartsToTheLoginScreen() throws Exception {
        // The cast holds because Robolectric instantiates the application class the manifest
        // names.
        App app = (App) RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs work that startup posted to the main looper before the state is checked.
        ShadowLooper.idleMainLooper();

        assertSame(app, App.getInstance());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertEquals("3.0.2_137", SPUtils.getString(SpConstant.lastVersion));
        assertSame(login, ActivityStackManager.getInstance().getTopActivity());
        // callBackHandlers is private, so reflection is the only way to see that startup
        // registered at least one handler.
        Field handlers = SocketClient.class.getDeclaredField("callBackHandlers");
        handlers.setAccessible(true);
        assertFalse(((List<?>) handlers.get(SocketClient.getInstance())).isEmpty());

        View root = login.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.et_name).isShown());
        assertTrue(root.findViewById(R.id.et_pwd).isShown());
        assertTrue(root.findViewById(R.id.bt_login).isShown());

        // The bitmap takes the size setup() laid the decor view out at. NATIVE graphics mode is
        // what lets draw() produce real pixels for the PNG.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start/login.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("First screen: " + login.getClass().getSimpleName() + ", drawn to " + png.getAbsolutePath());
        System.out.println("Texts shown: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so blank inputs still show what they ask for.
            // A view with neither text nor hint adds nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        // Recursion stops at hidden views, so nothing inside a hidden group is collected.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
