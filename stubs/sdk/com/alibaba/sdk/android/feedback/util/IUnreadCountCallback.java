// Stand-in for the Alibaba feedback SDK, which no registry serves: how the unread count is
// answered.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String msg);
}
