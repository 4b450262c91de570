// Stand-in for the QQ Connect SDK, which no registry serves: setting the QQ avatar is recorded in
// Tencent.REQUESTS and answered through the listener as done.
package com.tencent.connect.avatar;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAvatar {
    private final QQToken mToken;

    public QQAvatar(QQToken token) {
        mToken = token;
    }

    /** exitAnim is the animation QQ's avatar screen leaves with; the stand-in shows no screen. */
    public void setAvatar(Activity activity, Uri picture, IUiListener listener, int exitAnim) {
        Bundle params = new Bundle();
        params.putString("openid", mToken.getOpenId());
        params.putParcelable("picture", picture);
        Tencent.record("setAvatar", params);
        Tencent.answer(listener, Tencent.ok());
    }
}
