// Stand-in for the Sina Weibo share API, which no registry serves: it plays the installed Weibo
// app; a share is recorded and answered as done, the way Weibo answers: an Intent to the app's
// ACTION_SDK_REQ_ACTIVITY screen, read back by handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IWeiboShareAPI {

    /** The action of the app screen that takes Weibo's answers (declared in its manifest). */
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";
    private static final String EXTRA_COMMAND_TYPE = "_weibo_command_type";
    private static final int COMMAND_SHARE = 1;

    /** Every share the app sent, oldest first. */
    public static final List<BaseRequest> REQUESTS = new ArrayList<>();

    IWeiboShareAPI() {
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    /** 10351 is the first level that takes text, an image and a media piece in one message. */
    public int getWeiboAppSupportAPI() {
        return 10351;
    }

    public boolean sendRequest(Activity activity, BaseRequest request) {
        synchronized (REQUESTS) {
            REQUESTS.add(request);
        }
        Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
        answer.setPackage(activity.getPackageName());
        answer.putExtra(EXTRA_ERRCODE, 0);
        answer.putExtra(EXTRA_TRANSACTION, request.transaction);
        answer.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SHARE);
        activity.startActivity(answer);
        return true;
    }

    /** Hands Weibo's answer in the Intent to the handler; false when the Intent holds none. */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        response.type = intent.getIntExtra(EXTRA_COMMAND_TYPE, COMMAND_SHARE);
        handler.onResponse(response);
        return true;
    }
}
