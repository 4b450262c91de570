// Stand-in for the QQ Connect SDK, which no registry serves: the session of one app id (open id,
// access token and when the token expires).
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * expiresIn is the token's life in seconds from now, as the login answer gives it; a life that
     * can't be read expires the token at once.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        mExpireTime = System.currentTimeMillis() + seconds * 1000;
    }

    /** True while there is a token and an open id and the token has not expired. */
    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTime;
    }
}
