package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * Keeps the user logged in across runs. "write" (after a social login) saves that login's
 * request in the login file user.data; "login" (on resume, when no user is logged in) sends the
 * saved login again, or without one logs the device in by its id, and makes the answer's user and
 * session current.
 */
public class UpdateUserTask extends AsyncTaskNew<RequestParams, Void, UpdateUserTask.Login> {
    private static final String TAG = "UpdateUserTask";

    public static final String MODE_LOGIN = "login";
    public static final String MODE_WRITE = "write";
    /** The login file in the app's files directory; TransferManager waits for the login when it exists */
    public static final String LOGIN_FILE = "user.data";

    /** A login request: its URL and parameters */
    static class Login implements Serializable {
        private static final long serialVersionUID = -6022963562398719003L;
        String url;
        RequestParams params;
    }

    private final Context mContext;
    private final String mMode;
    private final String mUrl;

    /**
     * url is the login's address for "write"; null for "login".
     */
    public UpdateUserTask(Context context, String mode, String url) {
        mContext = context.getApplicationContext();
        mMode = mode;
        mUrl = url;
    }

    @Override
    protected Login doInBackground(RequestParams... params) {
        if (MODE_WRITE.equals(mMode)) {
            Login login = new Login();
            login.url = mUrl;
            login.params = params.length > 0 ? params[0] : null;
            FileUtil.serializableToFile(mContext, LOGIN_FILE, login);
            return null;
        }
        Object saved = FileUtil.unSerializableFromFile(mContext, LOGIN_FILE);
        if (saved instanceof Login) {
            return (Login) saved;
        }
        Login login = new Login();
        login.url = UrlUtil.getUserLoginUrl();
        login.params = new RequestParams();
        login.params.put("device_id", DeviceUtil.getUniqueID(mContext));
        return login;
    }

    @Override
    protected void onPostExecute(Login login) {
        if (login == null) {
            return;
        }
        HttpClientSingleton.getInstance().post(mContext, login.url, login.params, new JsonHttpResponseHandler<UserBean>() {
            @Override
            protected UserBean parseResponse(String rawJsonData) throws Throwable {
                return UserBean.readString(rawJsonData);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean user) {
                String session = AsyncHttpClient.getGetSession(headers);
                if (!TextUtils.isEmpty(session)) {
                    IxdetroApplication.getInstance(mContext).setSession(session);
                    UserUtil.setSession(session);
                }
                UserUtil.getInstance().setUser(user);
                UserUtil.setVipInfo(mContext);
                UserUtil.putLoginUid(mContext, user.id);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(UserUtil.ACTION_UPDATE_USER));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean user) {
                LogUtil.w(TAG, "login failed: " + throwable);
            }
        });
    }
}
