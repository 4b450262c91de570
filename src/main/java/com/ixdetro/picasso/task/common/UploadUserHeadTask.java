package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Uploads a new avatar image of the logged-in user (in the session) and makes the answer's user
 * current. The listener hears the outcome on the main thread.
 */
public class UploadUserHeadTask extends AsyncTaskNew<Void, Void, String> {
    private static final String TAG = "UploadUserHeadTask";

    public interface UploadListener {
        void onSuccess(int statusCode, String content);

        void onFailure(int errorNo, String strMsg);
    }

    private final Context mContext;
    private final String mUrl;
    private final String mFilePath;
    private final String mUid;
    private UploadListener mListener;
    /** The HTTP status of the upload, 0 when it never reached the server */
    private int mStatusCode;

    /**
     * url null posts to the server's avatar address.
     */
    public UploadUserHeadTask(Context context, String url, String filePath, String uid) {
        mContext = context.getApplicationContext();
        mUrl = url == null ? UrlUtil.getUserAvatarUrl() : url;
        mFilePath = filePath;
        mUid = uid;
    }

    public void setUploadListener(UploadListener listener) {
        mListener = listener;
    }

    /**
     * Posts the image as the request body; the answer's body, or null when the upload failed.
     */
    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            byte[] image = read(new File(mFilePath));
            String url = mUrl + (mUid == null ? "" : "?uid=" + URLEncoder.encode(mUid, "UTF-8"));
            conn = NetUtil.getHttpConnectionProxy(mContext, url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            if (UserUtil.getSession() != null) {
                conn.setRequestProperty("X-Transmission-Session-Id", UserUtil.getSession());
            }
            conn.setFixedLengthStreamingMode(image.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(image);
            } finally {
                out.close();
            }
            mStatusCode = conn.getResponseCode();
            if (mStatusCode / 100 != 2) {
                return null;
            }
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, "upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A success answer (code 0) with a user makes it current; any other answer is a failure
     * with the server's code and message.
     */
    @Override
    protected void onPostExecute(String content) {
        HttpCodeBean code = content == null ? null : HttpCodeBean.getCodeBean(content);
        if (code == null) {
            notifyFailure(mStatusCode, null);
            return;
        }
        if (code.code != 0) {
            notifyFailure(code.code, code.msg);
            return;
        }
        try {
            UserUtil.getInstance().setUser(UserBean.readString(content));
        } catch (Exception e) {
            notifyFailure(mStatusCode, e.getMessage());
            return;
        }
        if (mListener != null) {
            mListener.onSuccess(mStatusCode, content);
        }
    }

    private void notifyFailure(int errorNo, String msg) {
        if (mListener != null) {
            mListener.onFailure(errorNo, msg);
        }
    }

    private static byte[] read(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
