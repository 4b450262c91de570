/*
 * Runs WeChat sign-in in two stages through the WeChat open SDK and HTTP. loginWX sends an
 * authorization request with a fresh random state. It installs a wrapper on WXEntryActivity that
 * reports a response as success only if that state comes back. Given an authorization code,
 * getAccessToken fetches a token, and parseAccessToken reads the token, openid and expiry and
 * starts getWxUserInfo. parseWxUserInfo then turns the profile into RequestParams for the caller's
 * onSuccess. Network and parse failures go to onFailure, each with its own flag.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.androidesk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.security.SecureRandom;

public class WXLoginUtil {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_AUTH_SCOPE = "snsapi_userinfo";
    private static final String WX_AUTH_STATE = "androidesk_login";// 用于保持请求和回调的状态
    // 获取access_token  appid secret code
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/" +
            "access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    // 获取用户个人信息 access_token openid
    private static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?" +
            "access_token=%s&openid=%s&lang=zh_CN";

    /**
     * Shared SDK handle, created and registered on first use by getWXAPI and reused afterwards.
     */
    private static IWXAPI WXAPI;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds WX_AUTH_STATE, an underscore, and 16 random bytes as 32 lowercase hex digits; b &
     * 0xff turns a byte of -1 into 255, so it prints as ff without sign extension.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(WX_AUTH_STATE).append('_');
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Creates and registers the API with APP_ID on the first call; later calls return the same
     * object whatever context they pass.
     */
    public static IWXAPI getWXAPI(Context context) {
        if (WXAPI == null) {
            WXAPI = WXAPIFactory.createWXAPI(context, APP_ID);
            WXAPI.registerApp(APP_ID);
        }
        return WXAPI;
    }

    /**
     * 微信授权登录
     */
    public static void loginWX(Context context, final WXLoginAuthorizationListener loginControlListener) {
        // Without the app installed, a toast is shown and no listener is set or request sent.
        if (!getWXAPI(context).isWXAppInstalled()) {
            Toast.makeText(context, "本地无微信！", Toast.LENGTH_LONG).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = WX_AUTH_SCOPE;
        final String authState = newAuthState();
        req.state = authState;
        // The static field holds the wrapper for the most recent login; a null caller listener
        // clears it.
        WXEntryActivity.loginControlListener = loginControlListener == null ? null
                : new WXLoginAuthorizationListener() {
            @Override
            public void success(SendAuth.Resp resp) {
                // A null response, or a state other than the one just generated, becomes denied,
                // so a reply that does not match this request is never reported as success.
                if (resp != null && authState.equals(resp.state)) {
                    loginControlListener.success(resp);
                } else {
                    loginControlListener.denied(resp);
                }
            }

            @Override
            public void cancel(SendAuth.Resp resp) {
                loginControlListener.cancel(resp);
            }

            @Override
            public void denied(SendAuth.Resp resp) {
                loginControlListener.denied(resp);
            }
        };
        getWXAPI(context).sendReq(req);
    }

    /**
     * 请求accessToken
     */
    public static void getAccessToken(final Context context, String code,
                                      final WXGetUserInfoListener wxGetUserInfoListener) {
        // Puts the app id, secret and code into the token URL and fetches it asynchronously.
        String accessTokenUrl = String.format(ACCESS_TOKEN_URL, APP_ID, APP_SECRET, code);
        HttpClientSingleton.getInstance().get(context, accessTokenUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // parseAccessToken starts the profile request itself; it returns false only when
                // the body is not JSON or lacks access_token, which is reported as
                // PARSE_ACCESSTOKEN_ERROR.
                boolean isParse = parseAccessToken(context, content, wxGetUserInfoListener);
                if (!isParse && wxGetUserInfoListener != null) {
                    wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_ACCESSTOKEN_ERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                if (wxGetUserInfoListener != null) {
                    wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_ACCESSTOKEN_ERROR);
                }
            }
        });
    }

    /**
     * 解析accessToken
     */
    private static boolean parseAccessToken(Context context, String response,
                                            WXGetUserInfoListener wxGetUserInfoListener) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String accessToken = jsonObject.getString("access_token");
            // Only access_token is required; missing optional fields fall back to 0 or an empty
            // string.
            int expiresIn = jsonObject.optInt("expires_in");
            String openId = jsonObject.optString("openid");
            String refreshToken = jsonObject.optString("refresh_token");
            String scope = jsonObject.optString("scope");
            getWxUserInfo(context, accessToken, openId, expiresIn, wxGetUserInfoListener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取微信的个人信息
     */
    private static void getWxUserInfo(final Context context, final String access_token, String openid, final int expires_in,
                                      final WXGetUserInfoListener wxGetUserInfoListener) {
        String getWxUserInfoUrl = String.format(GET_USER_INFO_URL, access_token, openid);
        HttpClientSingleton.getInstance().get(context, getWxUserInfoUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // A null result means the profile could not be parsed and is reported as
                // PARSE_USERINFO_ERROR; otherwise the params go to onSuccess.
                RequestParams params = parseWxUserInfo(context, content, access_token, expires_in);
                if (params == null && wxGetUserInfoListener != null) {
                    wxGetUserInfoListener.onFailure(WXGetUserInfoListener.PARSE_USERINFO_ERROR);
                } else if (wxGetUserInfoListener != null) {
                    wxGetUserInfoListener.onSuccess(params);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                if (wxGetUserInfoListener != null) {
                    wxGetUserInfoListener.onFailure(WXGetUserInfoListener.GET_USERINFO_ERROR);
                }
            }
        });
    }

    /**
     * 解析个人信息
     */
    private static RequestParams parseWxUserInfo(Context context, String userInfo, String access_token, int expires_in) {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            // openid is required, so a profile without it returns null; missing optional fields
            // become empty strings. The one head image URL fills both thumb and avatar, and the
            // expiry is sent as text.
            String openid = jsonObject.getString("openid");
            String nickname = jsonObject.optString("nickname");
            String sex = jsonObject.optString("sex");
            String uhead = jsonObject.optString("headimgurl");

            RequestParams params = new RequestParams();
            params.put("auth", "weixin");
            params.put("uid", openid);// openid
            params.put("nickname", nickname);
            params.put("thumb", uhead);
            params.put("avatar", uhead);
            params.put("gender", sex);
            params.put("token", access_token);
            params.put("expires", expires_in + "");
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Outcomes forwarded through the wrapper that loginWX installs; success is reached only for a
     * response whose state matches the request.
     */
    public static interface WXLoginAuthorizationListener {
        public void success(SendAuth.Resp resp);

        public void cancel(SendAuth.Resp resp);

        public void denied(SendAuth.Resp resp);
    }


    /**
     * The flags number four stages in order, 1 to 4: fetching the token, parsing it, fetching the
     * profile and parsing it.
     */
    public static interface WXGetUserInfoListener {
        public static final int GET_ACCESSTOKEN_ERROR = 1;
        public static final int PARSE_ACCESSTOKEN_ERROR = GET_ACCESSTOKEN_ERROR + 1;
        public static final int GET_USERINFO_ERROR = PARSE_ACCESSTOKEN_ERROR + 1;
        public static final int PARSE_USERINFO_ERROR = GET_USERINFO_ERROR + 1;

        public void onSuccess(RequestParams content);

        public void onFailure(int flag);

    }
}
