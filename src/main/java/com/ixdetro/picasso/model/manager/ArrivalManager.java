/*
 * Runs the daily check-in. arrival sends the request through the shared HTTP client, and when the
 * score is zero or more it stores a stamp made of the day and the user in preferences.
 * isArrivaledToday rebuilds that stamp from the current date and user and compares it with the
 * stored one. Both read the signed-in user from UserUtil and stop when there is none. Because the
 * stamp includes the user id, one user's check-in does not count for another user signed in on the
 * same day.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ArrivalResponseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserInfoView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArrivalManager {

	private static final String tag="ArrivalManager";
	
	// Stores "<yyyy-MM-dd>_<uid>" of the last successful check-in
	private static final String KEY_ARRIVALED_DAY = "key_arrivaled_day";
	
	/**
	 * Returns true only when a user is signed in and the stored stamp equals today's stamp,
	 * ignoring case. For example, a stamp stored for uid 7 does not match today's stamp for uid 8,
	 * so this returns false.
	 */
	public static boolean isArrivaledToday(Context context){
		UserBean userBean = UserUtil.getInstance().getUser();
		if(userBean==null){
			LogUtil.i(tag, "userbean is null");
			return false;
		}
		
		final String currentDay=getCurrentUserArrival(userBean);
		if(TextUtils.isEmpty(currentDay)){
			return false;
		}
		
		// The empty default means nothing has been stored yet, which counts as not checked in.
		final String lastDay=PrefUtil.getString(context, KEY_ARRIVALED_DAY, "");
		if(TextUtils.isEmpty(lastDay)){
			return false;
		}
		
		String msg="currentDay = "+currentDay+" lastDay = "+lastDay;
		LogUtil.i(tag, msg);
		if(lastDay.equalsIgnoreCase(currentDay)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The stamp is the local date, then "_", then the uid. A null or empty id gives a stamp that
	 * ends in "_".
	 */
	private static String getCurrentUserArrival(UserBean userBean){
		if(userBean==null){
			return null;
		}
		
		Date currentDate=new Date();
		// The date uses the default time zone, so the stamp changes at local midnight and a new
		// check-in becomes possible.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String formatDate=sdf.format(currentDate);
		String uid=userBean.id;
		if(TextUtils.isEmpty(uid)){
			uid="";
		}
		String msg="formatDate = "+formatDate+" uid = "+uid;
		LogUtil.i(tag, msg);
		
		return formatDate+"_"+uid;
	}
	
	public static void arrival(final View parentView,final UserInfoView userInfoView){
		UserBean userBean = UserUtil.getInstance().getUser();
		if(userBean==null){
			LogUtil.i(tag, "userBean is null");
			return;
		}
		
		final UserBean finalBean=userBean;
		final String arrivalURL = UrlUtil.getArrivalURL(userBean.id);
		HttpClientSingleton.getInstance().get(parentView.getContext(), arrivalURL, new JsonHttpResponseHandler<ArrivalResponseBean>() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawResponse, ArrivalResponseBean bean) {
				// A positive score is a new check-in. It is added to the local user, so a score of
				// 10 plus 5 gives 15. The level is replaced only when the server sends one.
				if(bean.score>0){
					PrefUtil.putString(userInfoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(finalBean));
					userInfoView.setArrivalText(parentView.getResources().getString(R.string.arrival_today_text));
					
					finalBean.score+=bean.score;
					if(!TextUtils.isEmpty(bean.level)){
						finalBean.level=bean.level;
					}
					userInfoView.setUser(finalBean);
					
					String msg=bean.msg;
					if(TextUtils.isEmpty(msg)){
						msg=parentView.getResources().getString(R.string.arrival_successed);
					}
					ToastUtil.showGeneralToastLongTime(parentView.getContext(), msg);
					
				}else if(bean.score==0){
					PrefUtil.putString(userInfoView.getContext(), KEY_ARRIVALED_DAY, getCurrentUserArrival(finalBean));
					userInfoView.setArrivalText(parentView.getResources().getString(R.string.arrival_today_text));
					
					String msg=bean.msg;
					if(TextUtils.isEmpty(msg)){
						msg=parentView.getResources().getString(R.string.arrivaled_today);
					}
					ToastUtil.showToast(parentView.getContext(), msg);
					
				}else{
					String msg=bean.msg;
					if(TextUtils.isEmpty(msg)){
						msg=parentView.getResources().getString(R.string.arrival_error_tryagain);
					}
					ToastUtil.showToast(parentView.getContext(), msg);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawResponse, ArrivalResponseBean bean) {
				ToastUtil.showToast(parentView.getContext(), R.string.arrival_error_tryagain);
			}

			@Override
			protected ArrivalResponseBean parseResponse(String rawResponse)
					throws Throwable {
				JSONObject resObject=new JSONObject(rawResponse);
				// optInt returns 0 when "code" is absent, so only an explicit code of 1 or a
				// missing "res" object is rejected here.
				int code=resObject.optInt("code");
				if(code==1){
					throw new Exception();
				}
				JSONObject res=resObject.optJSONObject("res");
				if(res==null){
					throw new Exception();
				}
				ArrivalResponseBean arrivalResponseBean=new ArrivalResponseBean();
				arrivalResponseBean.readJson(res);
				return arrivalResponseBean;
			}
		});
	}
}
