// Stand-in for the QQ Connect SDK, which no registry serves: the listener that a login, share or
// avatar request is answered through.
package com.tencent.tauth;

public interface IUiListener {

    /** The request went through; the answer is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
