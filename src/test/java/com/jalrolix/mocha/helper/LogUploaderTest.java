package com.jalrolix.mocha.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.dao.LogKqiDao;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.RecordRow;
import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The KQI logs: written to a file, uploaded to the log collector, and cleared once it has them. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    /** A log written while the upload is under way is not in the file, and stays for the next upload. */
    @Test
    public void logWrittenDuringUploadStays() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.signIn("50934005110");
        LogUploader logs = LogUploader.getInstance(app);
        LogKqiDao.getInstance(app).deleteAllLogs();
        String now = String.valueOf(System.currentTimeMillis());
        logs.insertLogForced("UPLOAD_TEST", "written before", now, "s", true);
        int sent = StartApp.servers.api.logs.entries("SEND_LOG_KPI").size();
        logs.uploadLog();
        // the app's tasks run until the collector has the file, and no further
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400 && StartApp.servers.api.logs.entries("SEND_LOG_KPI").size() == sent; i++) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
        logs.insertLogForced("UPLOAD_TEST", "written during", now, "s", true);
        for (int i = 0; i < 100 && stored(app).contains("written before"); i++) {
            Thread.sleep(20);
            main.idle();
        }
        assertEquals(List.of("written during"), stored(app));
    }

    /** The stored logs of the test, by what each says. */
    private static List<String> stored(ApplicationController app) {
        List<String> says = new ArrayList<>();
        ArrayList<RecordRow> rows = LogKqiDao.getInstance(app).getAllLogs();
        if (rows == null) return says;
        for (RecordRow row : rows) {
            if (row.toString().contains("written before")) says.add("written before");
            if (row.toString().contains("written during")) says.add("written during");
        }
        return says;
    }
}
