/*
 * Drives PadOptionManager, a singleton, through a launcher package installed in the shadow package
 * manager, and checks its work by the broadcast actions recorded for the app. The tests check the
 * allowed-app map it builds from broadcasts and that the map survives a restart. They also check
 * the repeating class-begin broadcast, which runs while everything is disabled and stops when a
 * class ends or the manager is destroyed. tearDown enables everything and destroys the manager, so
 * each test starts with no loop running.
 */
package edu.jalnevan.student.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import edu.jalnevan.student.App;
import edu.jalnevan.student.InClass;
import edu.jalnevan.student.float_views.FloatSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tablet control through the MDM launcher's broadcasts (a Linspirer launcher is installed). */
@RunWith(RobolectricTestRunner.class)
public class PadOptionManagerTest {
    private final App app = App.getInstance();

    @After
    public void tearDown() {
        PadOptionManager.getInstance().setDisableAll(false);
        PadOptionManager.destroy();
    }

    @Test
    public void controlBroadcastsChangeWhatIsAllowedAndDisablingWorksTwice() throws Exception {
        PadOptionManager pad = launcher();
        assertTrue(sent().containsAll(List.of("com.linspirer.edu.disablehome", "com.linspirer.edu.disablerecent",
                "com.linspirer.edu.disablestatusbar", "com.tensafe.supi.keybind.lock", "com.linspirer.edu.enableback")));

        // Apps in the appstorelist end up mapped to 0, and the entries of control_default_apps
        // keep their own values, as the allowed map below shows.
        app.sendBroadcast(new Intent("com.linspirer.edu.appstorelist")
                .putStringArrayListExtra("applist", new ArrayList<>(List.of("org.school.reader"))));
        HashMap<String, Integer> defaults = new HashMap<>(Map.of("logout_status", 1, "org.game", 1));
        app.sendBroadcast(new Intent("com.android.launcher3.mdm.control_default_apps")
                .putExtra("apps_status_list", new ArrayList<>(List.of(defaults))));
        // Idling the main looper delivers both broadcasts before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Integer> allowed = Map.of("org.school.reader", 0, "logout_status", 1, "org.game", 1);
        assertEquals(allowed, pad.getAppsFilters());
        assertTrue(pad.isDisableLogoutStatus());
        // Kept for the next start.
        PadOptionManager.destroy();
        // After destroy, getInstance builds a new manager, and after init it must read back the
        // same map.
        pad = PadOptionManager.getInstance();
        pad.init();
        assertEquals(allowed, pad.getAppsFilters());

        // Class begins every 1.5 s while all is disabled; once enabled the loop ends; disabled again, it runs again.
        pad.setDisableAll(true);
        // Re-enabling only happens after the first begin has been seen.
        classBegins(1);
        pad.setDisableAll(false);
        // 1.7 s is longer than one 1.5 s period, so the stopped loop has time to miss a beat.
        Thread.sleep(1700);
        pad.setDisableAll(true);
        // classBegins(0) returns the current count without waiting, so adding one waits for a
        // begin that comes after disabling again.
        classBegins(classBegins(0) + 1);
    }

    @Test
    public void aClassHoldsTheLauncherInClassModeUntilItIsOver() throws Exception {
        launcher();
        InClass lesson = new InClass("{}");
        try {
            // Joining a class must lead to at least two begins.
            classBegins(2);
            // The code 4000043 message ends the class, and the floating switch goes away.
            lesson.console.broadcast(4000043, "{}");
            InClass.until(() -> FloatSwitch.getCurrentInstance() == null); // the class is over
            // The first sleep lets a begin already under way land. The two counts taken a period
            // apart must then match.
            Thread.sleep(1700);
            long begun = classBegins(0);
            Thread.sleep(1700);
            assertEquals(begun, classBegins(0));
        } finally {
            lesson.leave();
        }
    }

    @Test
    public void endingTheManagerEndsTheClass() throws Exception {
        // Disabling everything starts the loop, and the wait makes sure it has run once before the
        // manager is destroyed.
        launcher().setDisableAll(true);
        classBegins(1);
        PadOptionManager.destroy();
        assertTrue(sent().contains("com.linspirer.edu.class.over"));
        Thread.sleep(1700);
        long begun = classBegins(0);
        Thread.sleep(1700);
        assertEquals(begun, classBegins(0));
    }

    /** A Linspirer launcher installed, the manager started as App.onCreate starts it. */
    private PadOptionManager launcher() {
        // The installed package is com.android.launcher3 with a fixed label.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.android.launcher3";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.nonLocalizedLabel = "Linspirer MDM";
        shadowOf(app.getPackageManager()).installPackage(launcher);
        // Destroying first makes getInstance build a manager that sees the newly installed
        // launcher when init runs.
        PadOptionManager.destroy();
        PadOptionManager pad = PadOptionManager.getInstance();
        pad.init();
        return pad;
    }

    private List<String> sent() {
        // The recorded list is locked while it is streamed, so a broadcast added meanwhile cannot
        // break the iteration.
        synchronized (shadowOf(app).getBroadcastIntents()) {
            return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        }
    }

    /** Waits (2 s at most) until class has begun at least this often; how often it has. */
    private long classBegins(long atLeast) throws InterruptedException {
        // 100 tries 20 ms apart wait 2 s at most. The count returned may be above atLeast.
        for (int i = 0; i < 100; i++) {
            long n = sent().stream().filter("com.linspirer.edu.class.begin"::equals).count();
            if (n >= atLeast) return n;
            Thread.sleep(20);
        }
        throw new AssertionError("class did not begin");
    }
}
