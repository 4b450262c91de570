/*
 * Reports an ad click for the logged-in user with a GET request. The server's reply is parsed into
 * a list of medals; any medals in it are added to the user and each is announced with a toast. A
 * failed request is only logged.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.List;

import org.apache.http.Header;

public class UserActionManager {
	private static final String tag = UserActionManager.class.getSimpleName();
	
	private static UserActionManager getInstance() {
        return UserActionManagerHolder.sInstance;
    }

    private static class UserActionManagerHolder {
        public static UserActionManager sInstance = new UserActionManager();
    }
    
    /**
     * Returns without a request when there is no user id, so nothing is sent for a logged-out
     * user.
     */
    public static void sendClickAdAction(final Context context) {
    	String userId = UserUtil.getInstance().getUid();
    	
    	if (TextUtils.isEmpty(userId)) {
			return;
		}
    	
    	HttpClientSingleton.getInstance().get(context, UrlUtil.getClickAdActionURL(userId), new JsonHttpResponseHandler<List<MedalBean>>() {
    		public void onSuccess(int statusCode, Header[] headers, String responseString, List<MedalBean> medals) {
    			// A null or empty list ends here, so no medals are added and no toast appears.
    			if (medals == null || medals.isEmpty()) {
    				return;
				}
    			
    			UserUtil.addMedal(medals);
    			
    			for (MedalBean medalBean : medals) {
    				ToastUtil.showGeneralToast(context, context.getString(R.string.medal_gain) + medalBean.name);
                }
    			
    			LogUtil.i(tag, "onSuccess response = " + responseString);
    		};
    		public void onFailure(int statusCode, Header[] headers,
    				Throwable e, String responseString, List<MedalBean> medals) {
    			LogUtil.i(tag, "onSuccess error = " + (e == null ? " e is null" : e.getMessage()));
    		};
    		@Override
    		protected List<MedalBean> parseResponse(String responseString) throws Throwable {
    			return MedalBean.getMetaInfo().getItemListFromJson(responseString);
    		}
    	});
    }
}
