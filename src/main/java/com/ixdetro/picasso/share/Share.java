/*
 * Routes a share request to a per-platform helper by ShareType and then logs an analytics "share"
 * event naming the platform. The image, web-page and text variants differ in the WeChat message
 * kind they request and in the type numbers given to QQ and QZone; share takes that number from
 * the caller. addSharePoiont reports a share to the server for a signed-in user and ignores the
 * reply.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;

import org.apache.http.Header;

public class Share {
	/**
	 * The kinds of share: text, image and web page.
	 */
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 3;

	public static void shareImage(Context context, ShareType type, ShareContentModel model) {
		// If type matches no branch, or is null, nothing is shared but the event is still logged
		// with an empty target.
		String shareTo = "";
		if(type == ShareType.WX_Session){
			shareTo = "wx_session";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.IMG);
		}else if(type == ShareType.WX_Timeline){
			shareTo = "wx_timeline";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.IMG);
		}else if (type == ShareType.Sina_weibo) {
			shareTo = "sina_weibo";
			ShareToSinaWeibo.shareTextAndMedia(context, model);
		}else if (type == ShareType.Other) {
			shareTo = "other";
			// With no file path the "other" target falls back to a plain-text share.
			if(TextUtils.isEmpty(model.getFilePath())){
				ShareToOther.shareText(context, model);
			}else{
				ShareToOther.share(context, new File(model.getFilePath()), model);
			}
		} else if (type == ShareType.QQ) {
			shareTo = "qq";
			// The image variant passes 5 to QQ and 1 to QZone, unlike the web-page variant's 1 and
			// 0.
			ShareToQQ.share(context, 5, model);
		} else if (type == ShareType.QZONE) {
			shareTo = "qq_zone";
			ShareToQZone.share(context, 1, model);
		} 
		
    	// The model's model and id fields tag the analytics event.
    	AnalysisUtil.eventHasXd("share", shareTo, null, model.model, model.id);
	}
	
	public static void shareWebPage(Context context, ShareType type, ShareContentModel model) {
		String shareTo = "";
		if(type == ShareType.WX_Session){
			shareTo = "wx_session";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.WEB_PAGE);
		}else if(type == ShareType.WX_Timeline){
			shareTo = "wx_timeline";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.WEB_PAGE);
		}else if (type == ShareType.Sina_weibo) {
			shareTo = "sina_weibo";
			ShareToSinaWeibo.shareTextAndMedia(context, model);
		}else if (type == ShareType.Other) {
			shareTo = "other";
			if(TextUtils.isEmpty(model.getFilePath())){
				ShareToOther.shareText(context, model);
			}else{
				ShareToOther.share(context, new File(model.getFilePath()), model);
			}
		} else if (type == ShareType.QQ) {
			shareTo = "qq";
			ShareToQQ.share(context, 1, model);
		} else if (type == ShareType.QZONE) {
			shareTo = "qq_zone";
			ShareToQZone.share(context, 0, model);
		} 
		
    	AnalysisUtil.eventHasXd("share", shareTo, null, model.model, model.id);
	}
	
	public static void shareText(Context context, ShareType type, ShareContentModel model) {
		String shareTo = "";
		if(type == ShareType.WX_Session){
			shareTo = "wx_session";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.TEXT);
		}else if(type == ShareType.WX_Timeline){
			shareTo = "wx_timeline";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.TEXT);
		}else if (type == ShareType.Sina_weibo) {
			shareTo = "sina_weibo";
			ShareToSinaWeibo.shareTextAndMedia(context, model);
		}else if (type == ShareType.Other) {
			shareTo = "other";
			// The text variant always shares text to "other", even when the model has a file path.
			ShareToOther.shareText(context, model);
		} else if (type == ShareType.QQ) {
			shareTo = "qq";
			ShareToQQ.share(context, 1, model);
		} else if (type == ShareType.QZONE) {
			shareTo = "qq_zone";
			ShareToQZone.share(context, 1, model);
		} 
		
    	AnalysisUtil.eventHasXd("share", shareTo, null, model.model, model.id);
	}
	
	public static void share(Context context, ShareType type, int wxShareType, ShareContentModel model) {
		String shareTo = "";
		if(type == ShareType.WX_Session){
			shareTo = "wx_session";
			// wxShareType picks a WXOP constant by ordinal, so it must lie within WXOP.values() or
			// this throws ArrayIndexOutOfBoundsException.
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.values()[wxShareType]);
		}else if(type == ShareType.WX_Timeline){
			shareTo = "wx_timeline";
			ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.values()[wxShareType]);
		}else if (type == ShareType.Sina_weibo) {
			shareTo = "sina_weibo";
			ShareToSinaWeibo.shareTextAndMedia(context, model);
		}else if (type == ShareType.Other) {
			shareTo = "other";
			if(TextUtils.isEmpty(model.getFilePath())){
				ShareToOther.shareText(context, model);
			}else{
				ShareToOther.share(context, new File(model.getFilePath()), model);
			}
		} else if (type == ShareType.QQ) {
			shareTo = "qq";
			// The same number is passed unchanged as the QQ and QZone type.
			ShareToQQ.share(context, wxShareType, model);
		} else if (type == ShareType.QZONE) {
			shareTo = "qq_zone";
			ShareToQZone.share(context, wxShareType, model);
		}
		
    	AnalysisUtil.eventHasXd("share", shareTo, null, model.model, model.id);
	}
	
	public static void addSharePoiont(Context context, String id, String kind, String share_kind) {
		// Nothing is reported when no user is signed in, or when the id or kind is empty.
		if(UserUtil.getInstance().getUser()==null){
			return;
		}
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(kind)){
			
			return;
		}
		String url = UrlUtil.getUserShare(id, kind,share_kind);
		// The reply is discarded: parseResponse returns null and onSuccess does nothing.
		HttpClientSingleton.getInstance().post(context, url, null, new JsonHttpResponseHandler<HttpCodeBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result, HttpCodeBean bean) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String errorResponseString,
					HttpCodeBean parsedObject) {
				error.printStackTrace();
			}

			@Override
			protected HttpCodeBean parseResponse(String result)throws Throwable {
				return null;
			}
			
		});
	}

}
