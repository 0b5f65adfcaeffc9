/*
 * Uploads one file through the app's fileUploadMan with the ISE prefix, then reads it back from
 * the URL it returns. The WebPages rule supplies the cloud, the storage and a signed-in student
 * for the test.
 */
package edu.jalnevan.student.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalnevan.student.App;
import edu.jalnevan.student.core.WebPages;
import edu.jalnevan.student.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import the.flash.bean.filetrans.FileInfoBean;

@RunWith(RobolectricTestRunner.class)
public class FileUploadManTest {
    /** The cloud and storage stand-ins, the student signed in. */
    @Rule
    public WebPages cloud = new WebPages();

    @Test
    public void uploadsWithTheCloudsObsTokenToItsStorage() throws Exception {
        // The file is made in the rule's own temporary folder.
        File file = cloud.folder.newFile("answer.mp3");
        Files.writeString(file.toPath(), "recorded answer");

        FileInfoBean bean = App.getInstance().fileUploadMan.uploadFile(file, Constants.ISE);
        // The stored object's name starts with the prefix passed to uploadFile.
        assertTrue(bean.getOssName().startsWith(Constants.ISE));
        // Reading the returned URL back shows the exact bytes written reached storage at that
        // address.
        try (InputStream in = new URL(bean.getFileUrl()).openStream()) {
            assertEquals("recorded answer", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
