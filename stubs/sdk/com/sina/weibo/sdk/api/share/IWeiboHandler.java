// Stand-in for the Sina Weibo share API, which no registry serves: what takes the Weibo app's
// answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
