/*
 * Tests FeedbackStorage, which writes each feedback as a JSON data file plus a raw screenshot file
 * in a given directory. The two files share a name suffix, and the class also counts the pending
 * data files there. Each test gets a fresh temporary folder, so the counts start from an empty
 * directory.
 */
package feedback.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanviza.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File[] files(String prefix) {
        // Keeps only names with the given prefix; callers take element 0, assuming one match.
        return folder.getRoot().listFiles((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void savesValuesAndScreenshotUnderOneTimestamp() throws Exception {
        FeedbackStorage.saveFeedback(Collections.singletonMap("text", "slow map"), new byte[] {1, 2, 3}, folder.getRoot().getPath());
        File data = files("lanviza-feedback.data.")[0];
        File shot = files("lanviza-feedback.screenshot.")[0];
        assertEquals("slow map", new JSONObject(new String(Files.readAllBytes(data.toPath()))).getString("text"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(shot.toPath()));
        // The two prefixes are 22 and 28 characters long ("lanviza-feedback.data." and
        // "lanviza-feedback.screenshot."), so what remains is the shared timestamp, and it must be
        // equal for both files.
        assertEquals(data.getName().substring(22), shot.getName().substring(28));
    }

    @Test
    public void countsOnlyPrefixedDataFiles() throws Exception {
        String dir = folder.getRoot().getPath();
        // A null directory counts as 0 rather than throwing.
        assertEquals(0, FeedbackStorage.countPending(null));
        assertEquals(0, FeedbackStorage.countPending(dir));
        // A file without the data prefix must not be counted, even though its name contains
        // ".data.".
        folder.newFile("other.data.1");
        FeedbackStorage.saveFeedback(Collections.singletonMap("text", "a"), new byte[] {1}, dir);
        assertEquals(1, FeedbackStorage.countPending(dir));
        // Waits so the second save does not get the same timestamp suffix as the first.
        Thread.sleep(5);
        // A null screenshot still writes a data file, which raises the count to 2.
        FeedbackStorage.saveFeedback(Collections.singletonMap("text", "b"), null, dir);
        assertEquals(2, FeedbackStorage.countPending(dir));
        FileUtils.delete(files("lanviza-feedback.data.")[0]);
        // The count follows the files on disk, so deleting one data file drops it back to 1.
        assertEquals(1, FeedbackStorage.countPending(dir));
    }
}
