// Stand-in for the Umeng push SDK, which no registry serves: what the app gives PushAgent to take
// its messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A custom message arrived; the app overrides this. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
