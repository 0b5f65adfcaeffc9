package school.cloud;

import static org.junit.Assert.assertEquals;

import com.obs.services.ObsClient;
import com.obs.services.model.PutObjectRequest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsWhatTheObsClientUploadsAndServesItBack() throws Exception {
        ObjectStorage storage = new ObjectStorage(folder.newFolder());
        storage.start(0);
        try {
            String endpoint = "http://127.0.0.1:" + storage.port();
            File file = folder.newFile("answer.mp3");
            Files.writeString(file.toPath(), "recorded answer");
            PutObjectRequest request = new PutObjectRequest("school", "student_ise/2024/answer.mp3");
            request.setFile(file);
            ObsClient client = new ObsClient("ak", "sk", "token", endpoint);
            client.putObject(request);

            try (InputStream in = client.getObject("school", "student_ise/2024/answer.mp3").getObjectContent()) {
                assertEquals("recorded answer", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            try (InputStream in = new URL(endpoint + "/school/student_ise/2024/answer.mp3").openStream()) {
                assertEquals("recorded answer", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            storage.stop();
        }
    }
}
