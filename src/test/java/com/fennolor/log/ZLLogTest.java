/*
 * Checks ZLLog, a shared singleton, on two paths. First, it writes lines to LOG_FILE_NAME under
 * the set path only while saving is on and the entry is at or above the level. Second, only coded
 * entries reach DaizongUtil's event log, and only while upload is on. Each test puts back the
 * flags it changed, because the singleton's state carries into later tests.
 */
package com.fennolor.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.utils.DaizongUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ZLLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns "" for a file not yet written, so contains checks work before the first save.
     */
    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void savesOnlyWhenEnabledAndAtOrAboveTheLevel() throws Exception {
        ZLLog log = ZLLog.getInstance();
        File dir = tmp.newFolder("log");
        File file = new File(dir, ZLLog.LOG_FILE_NAME);
        log.setPath(dir.getPath());
        log.setUploadEnabled(false);

        log.setSaveEnabled(false);
        log.setLogLevel(LogLevel.DEBUG);
        // Saving is off, so even an info entry at the lowest level must not create the file.
        log.i("1", "not saved");
        assertFalse(file.exists());

        log.setSaveEnabled(true);
        log.setLogLevel(LogLevel.WARN);
        log.i("2", "below level");
        log.w("3", "warned");
        log.e("4", new IllegalStateException("broken"));
        String text = read(file);
        assertFalse(text.contains("below level"));
        assertTrue(text.contains("WARN 3 warned"));
        // Errors are logged as the throwable's text, class name then message.
        assertTrue(text.contains("ERROR 4 java.lang.IllegalStateException: broken"));
        // Restored so the shared instance does not keep saving at WARN in other tests.
        log.setSaveEnabled(false);
        log.setLogLevel(LogLevel.DEBUG);
    }

    @Test
    public void uploadsCodedEntriesToTheBiLibrary() throws Exception {
        File dir = tmp.newFolder("bi");
        DaizongUtil.dzInit("config/daizong_config.xml", dir.getPath());
        ZLLog log = ZLLog.getInstance();
        log.setDaizongParameter("100001", "com.fennolor.navi", "1.0", "1528");
        log.setUploadEnabled(true);
        // A message with no code is not uploaded, as the assertFalse below checks.
        log.d("no code");
        log.i("90000002", "coded");
        log.setUploadEnabled(false);
        log.i("90000003", "not uploaded");

        String events = read(new File(dir, "daizong_events.log"));
        // Each event line starts with the call name and then the event name, tab-separated,
        // followed by the entry's fields as JSON.
        assertTrue(events.contains("dzLogEvent\tzl_sdk_log\t"));
        assertTrue(events.contains("\"app_id\":\"100001\""));
        assertTrue(events.contains("\"code\":\"90000002\""));
        assertFalse(events.contains("no code"));
        assertFalse(events.contains("90000003"));
    }
}
