package edu.jalnevan.student;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The manifest names the components the code relies on: LoginActivity as launcher (every logout
 * returns to it), App as application class, and the FileProvider authority IntentUtil hands to
 * the camera, whose paths cover FileManager's external folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void manifestDeclaresLauncherApplicationAndProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();

        assertEquals("edu.jalnevan.student.activity.LoginActivity",
                pm.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        // robolectric.properties stands in android.app.Application until App compiles, so the
        // application class is read from the manifest file itself.
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest"))).getDocumentElement();
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        assertEquals("edu.jalnevan.student.App",
                manifest.getAttribute("package") + application.getAttribute("android:name"));

        File photo = new File(Environment.getExternalStorageDirectory(), "课堂互动学生端/png_1.png");
        Uri uri = FileProvider.getUriForFile(context, "edu.jalnevan.student.provider", photo);
        assertEquals("edu.jalnevan.student.provider", uri.getAuthority());
    }
}
