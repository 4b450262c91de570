// Stand-in for the Qiniu upload SDK (Qiniu's cloud can't be reached): put() uploads the file to
// the content server stand-in (POST {androidesk.server}/v1/qiniu/upload?key=&token=, the bytes as
// body) on a background thread, reporting progress and completion on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, completionHandler, options == null ? null : options.progressHandler);
            }
        }, "qiniu-upload").start();
    }

    private static void upload(String filePath, final String key, String token,
                               UpCompletionHandler completionHandler, final UpProgressHandler progressHandler) {
        File file = new File(filePath);
        if (!file.isFile()) {
            complete(completionHandler, key, new ResponseInfo(-3, "no such file: " + filePath), null);
            return;
        }
        HttpURLConnection conn = null;
        try {
            // The stub sends to the host named by the androidesk.server system property, by
            // default port 8960 on this device, rather than to Qiniu's upload hosts.
            String host = System.getProperty("androidesk.server", "http://localhost:8960");
            URL url = new URL(host + "/v1/qiniu/upload?key=" + encode(key) + "&token=" + encode(token));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            final long total = file.length();
            conn.setFixedLengthStreamingMode(total);
            // The whole file goes in one streamed POST of raw bytes, with none of the block
            // splitting or resuming that the real SDK uses for large files, so a broken connection
            // simply ends with status -1.
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progressHandler != null) {
                        final double percent = (double) sent / total;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.progress(key, percent);
                            }
                        });
                    }
                }
            }
            int code = conn.getResponseCode();
            String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            JSONObject json = body.isEmpty() ? null : new JSONObject(body);
            if (code == 200) {
                complete(completionHandler, key, new ResponseInfo(200, null), json);
            } else {
                String error = json == null ? "HTTP " + code : json.optString("error", "HTTP " + code);
                complete(completionHandler, key, new ResponseInfo(code, error), null);
            }
        } catch (IOException | JSONException e) {
            complete(completionHandler, key, new ResponseInfo(-1, e.toString()), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void complete(final UpCompletionHandler handler, final String key,
                                 final ResponseInfo info, final JSONObject response) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
