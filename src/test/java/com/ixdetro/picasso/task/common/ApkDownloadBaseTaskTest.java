/*
 * Runs ApkDownloadDialogNoticeTask directly against a local HttpServer, then checks the task's
 * result and the size of the saved file.
 */
package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ixdetro.picasso.Const;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadBaseTaskTest {

    /** A server that sends the file chunked, with no length, still gives the whole file under its name. */
    @Test
    public void aDownloadOfUnknownLengthIsKept() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // With this server a length of 0 means chunked transfer and no Content-Length header,
            // which is the case under test.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[] {1, 2, 3});
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.apk";
            ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(RuntimeEnvironment.getApplication(), url, false, false, false, null);
            assertEquals(262, (int) task.doInBackground());
            // The file takes its name from the URL's last path segment, and its 3 bytes are
            // exactly what the handler wrote.
            assertEquals(3, new File(Const.Dir.LOCAL_APK, "chunked.apk").length());
        } finally {
            server.stop(0);
        }
    }
}
