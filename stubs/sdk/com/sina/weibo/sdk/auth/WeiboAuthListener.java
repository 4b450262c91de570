// Stand-in for the Sina Weibo SDK, which no registry serves: the listener a Weibo sign-in is
// answered through.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {

    /** Signed in: values holds uid, access_token and expires_in (seconds). */
    void onComplete(Bundle values);

    void onCancel();
}
