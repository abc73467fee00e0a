package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataStoreTest {

    @Test
    public void unzipsTheConfigIntoAppdata() throws IOException {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bundle.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        DataStore.getInstance().unzip(zip);

        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/bundle.json");
        assertEquals("{}", FileUtils.readFile(bundle.getAbsolutePath()));
        assertNotNull(DataStore.getInstance().getData());
    }

    @Test(expected = IOException.class)
    public void aFileThatIsNoZipFails() throws IOException {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }

        DataStore.getInstance().unzip(broken);
    }
}
