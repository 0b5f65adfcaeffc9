package edu.jalnevan.student.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import edu.jalnevan.student.App;
import edu.jalnevan.student.network.HttpApiTest;
import edu.jalnevan.student.network.RetrofitHolder;
import edu.jalnevan.student.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import school.cloud.ObjectStorage;
import school.cloud.SchoolCloud;
import the.flash.bean.filetrans.FileInfoBean;

@RunWith(RobolectricTestRunner.class)
public class FileUploadManTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsWithTheCloudsObsTokenToItsStorage() throws Exception {
        ObjectStorage storage = new ObjectStorage(folder.newFolder());
        storage.start(0);
        SchoolCloud cloud = new SchoolCloud(new JsonObject(), "http://127.0.0.1:" + storage.port());
        cloud.start(0);
        System.setProperty(RetrofitHolder.BASE_URL_PROPERTY, "http://127.0.0.1:" + cloud.port() + "/");
        System.setProperty(FileUploadMan.OBS_FILES_URL_PROPERTY, "http://127.0.0.1:" + storage.port() + "/%s/");
        try {
            HttpApiTest.signIn();
            File file = folder.newFile("answer.mp3");
            Files.writeString(file.toPath(), "recorded answer");

            FileInfoBean bean = App.getInstance().fileUploadMan.uploadFile(file, Constants.ISE);
            assertTrue(bean.getOssName().startsWith(Constants.ISE));
            try (InputStream in = new URL(bean.getFileUrl()).openStream()) {
                assertEquals("recorded answer", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            System.clearProperty(RetrofitHolder.BASE_URL_PROPERTY);
            System.clearProperty(FileUploadMan.OBS_FILES_URL_PROPERTY);
            cloud.stop();
            storage.stop();
        }
    }
}
