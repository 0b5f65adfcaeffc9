package edu.jalnevan.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import edu.jalnevan.student.InClass;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.WebPages;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.greendao.DownloadTaskTableDao;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

/** A page opened in WebActivity: handwriting, pictures for the page, and its collections and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Runs before and after each test; screens opened through pages.open are destroyed in its
     * after step.
     */
    @Rule
    public WebPages pages = new WebPages();

    private WebActivity open() {
        return pages.open(WebActivity.class, new Intent().putExtras(WebActivity.initParam("https://res.example/view", "View", true)));
    }

    @Test
    public void handwritingGoesBackToThePage() throws Exception {
        WebActivity activity = open();
        // 97 is the request code the pad must be started with; WebPages.handwriting asserts it.
        WebPages.handwriting(activity, activity.findViewById(R.id.webView), 97);
    }

    @Test
    public void photoFromTheCameraReachesThePagesCallback() throws Exception {
        WebActivity activity = open();
        BridgeWebView web = activity.findViewById(R.id.webView);
        // The interface object is fetched from the WebView's shadow and its method found by
        // reflection; setAccessible lets the call through even when the interface's class is not
        // public.
        Object jslistener = shadowOf(web).getJavascriptInterface("jslistener");
        Method gainPicture = jslistener.getClass().getMethod("gainPicture", int.class, String.class);
        gainPicture.setAccessible(true);
        // "onPicture" is the page's callback name; the answer below arrives as a javascript: URL
        // calling it.
        gainPicture.invoke(jslistener, 0, "onPicture");
        // The camera screen is started asynchronously, so the test polls until it shows up.
        InClass.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // The camera screen saves the photo where it is told and answers with its path.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        String path = camera.intent.getStringExtra("savePath");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 40 by 30 bitmap written as JPEG where the camera was told to save; its width, 40,
            // is checked after the round trip.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(TakePhotoActivity.PATH_KEY, path));
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onPicture('"));
        // "javascript:onPicture('" is 22 characters, so substring(22, length - 2) drops it and the
        // closing "')", leaving JSON array text whose first string is the Base64 photo.
        byte[] jpeg = Base64.decode(new JSONArray(script.substring(22, script.length() - 2)).getString(0), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void pageLearnsThereIsNoBoardOutOfClass() throws Exception {
        BridgeWebView web = open().findViewById(R.id.webView);
        WebPages.loaded(web);
        // No class has been joined in this test, so the app answers "false".
        assertEquals("false", WebPages.call(web, "isShowBoardExist", "{\"cardId\":\"c1\"}"));
    }

    @Test
    public void collectionsAndDownloadsForThePage() throws Exception {
        // Granted before the screen opens, so the download path has these permissions from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = open();
        BridgeWebView web = activity.findViewById(R.id.webView);
        WebPages.loaded(web);
        String notes = pages.serve("notes.pdf", "notes".getBytes());
        WebPages.call(web, "downloadAndCollect", new JSONObject().put("url", notes).put("title", "Notes").toString());
        InClass.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        DownloadTaskTableDao tasks = GreenDaoUtils.getSingleTon().getmDaoSession().getDownloadTaskTableDao();
        // The task row is written after the toast may show, so the test polls, filtering by the
        // title the page sent.
        InClass.until(() -> tasks.queryBuilder().where(DownloadTaskTableDao.Properties.Title.eq("Notes")).count() == 1);
        // downloadAndCollect stores its task with type 2.
        assertEquals(2, tasks.queryBuilder().where(DownloadTaskTableDao.Properties.Title.eq("Notes")).unique().getType());
        // downLoadSource answers at once with this JSON; its task row follows later.
        assertEquals("{\"success\":\"true\",\"error\":\"\"}", WebPages.call(web, "downLoadSource",
                new JSONObject().put("url", notes).put("title", "Notes 2").toString()));
        InClass.until(() -> tasks.queryBuilder().where(DownloadTaskTableDao.Properties.Title.eq("Notes 2")).count() == 1);

        // A resource collected earlier: the page asks about it, and uncollects it.
        String map = "https://res.example/map.png";
        File file = pages.folder.newFile("map.png");
        // Registers the local file as collected from the map's address, so the page's questions
        // below find it.
        FileManager.getInstance().addOtherTypeFileSync(file, "map.png", 7, "Math", map);
        String asked = new JSONObject().put("url", map).toString();
        assertEquals("true", WebPages.call(web, "isResourceCollected", asked));
        // Unlike the other handlers, isFileDownLoad takes the bare address rather than JSON.
        assertEquals("true", WebPages.call(web, "isFileDownLoad", map));
        WebPages.call(web, "cancelResourceCollected", asked);
        // lastCall gives the app's last call to the page as [handler name, data, callback id].
        JSONArray told = WebPages.lastCall(web);
        assertEquals("notifyCollectStatus", told.getString(0));
        assertEquals("{\"isCollect\":\"false\",\"url\":\"" + map + "\",\"status\":\"0\"}", told.getString(1));
        assertEquals("false", WebPages.call(web, "isResourceCollected", asked));
    }
}
