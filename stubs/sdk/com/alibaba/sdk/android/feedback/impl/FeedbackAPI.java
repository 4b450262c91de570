// Stand-in for the Alibaba feedback SDK, which no registry serves: there is no feedback service,
// so nothing is ever unread; the device details the app attaches and each request to open the
// feedback page are recorded.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

public class FeedbackAPI {
    private static Application sApplication;

    /** The details the app last attached to its feedback. */
    public static JSONObject appExtInfo;
    /** How many times the app opened the feedback page. */
    public static int openCount;

    public static void init(Application application, String appKey, String appSecret) {
        sApplication = application;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        openCount++;
    }

    /** Answers 0 unread replies; an error before init. */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (sApplication == null) {
            callback.onError(-1, "FeedbackAPI.init was not called");
        } else {
            callback.onSuccess(0);
        }
    }
}
