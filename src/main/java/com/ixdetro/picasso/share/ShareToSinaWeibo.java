/*
 * Shares text, an image and at most one rich media item (web page, music, video or voice) to Sina
 * Weibo through the IWeiboShareAPI held by WeiBoUtil. shareTextAndMedia first calls
 * isInstalledSinaWeiBo to check that the API is ready and the Weibo app is installed. It then
 * builds SDK objects from a ShareContentModel and its optional SinaWeiboMediaModel and calls
 * sendWeiBoMessage. That method sends one combined message when the installed app reports API
 * level 10351 or higher. Below that level it sends a single object, picked by a fixed priority.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享
 */
public class ShareToSinaWeibo {
	public static String tag = ShareToSinaWeibo.class.getName();
	private static final int MaxSizeOfBtm = 32767;

	/**
	 * 新浪微博媒体内容类型
	 */
	public enum SinaWeiboMediaType {
		/**
		 * Chooses which SDK media object shareTextAndMedia builds; if a model's type is null, none
		 * of the four branches matches and nothing is sent.
		 */
		WebPage,
		Music,
		Video,
		Voice,
	}


	/**
	 * Returns true only when WeiBoUtil is not mid-check, has a share API, and that API reports the
	 * Weibo app installed; each failed check shows its own toast before returning false, so
	 * callers just return on false.
	 */
	public static boolean isInstalledSinaWeiBo(Context context) {
		// The in-progress check is tested first, so while checking the user sees that message
		// rather than the "not supported" one for a still-missing API.
		if (WeiBoUtil.getInstance().isWeiboChecking()) {
			ToastUtil.showToast(context, R.string.login_sina_valid_checking);
			return false;
		}
		if (WeiBoUtil.getInstance().getWeiboShareAPI() == null) {
			ToastUtil.showToast(context, R.string.share_sina_not_support);
			return false;
		}
		if (!WeiBoUtil.getInstance().getWeiboShareAPI().isWeiboAppInstalled()) {
			ToastUtil.showToast(context, R.string.sinaweibo_no_installed);
			return false;
		}
		return true;
	}


	public static void shareTextAndMedia(final Context context, ShareContentModel model) {
		// The cast runs before the install check, so a non-Activity context throws even when Weibo
		// is absent.
		final Activity activity = (Activity) context;
		if (!isInstalledSinaWeiBo(context)) {
			return;
		}
		//初始化文字
		TextObject textObject = null;
		// Text and image do not depend on the media model: each is built only from a non-empty
		// field and is otherwise left null and dropped from the message.
		if (!TextUtils.isEmpty(model.getDesc())) {
			textObject = new TextObject();
			textObject.text = model.getDesc();
		}
		//初始化图片
		ImageObject imageObject = null;
		if (!TextUtils.isEmpty(model.getFilePath())) {
			imageObject = new ImageObject();
			imageObject.imagePath = model.getFilePath();
		}
		//初始化媒体数据
		SinaWeiboMediaModel sinaWeiboMediaModel = model.getSinaWeiboMediaModel();
		// With no media model, only the text and/or image objects are sent.
		if (sinaWeiboMediaModel != null) {
			if (sinaWeiboMediaModel.type == SinaWeiboMediaType.WebPage) {
				LogUtil.i(tag, "SinaWeiboMediaType.WebPage");
				WebpageObject webpageObject = new WebpageObject();
				// Each media object gets a freshly generated GUID as its identify value, so two
				// shares of the same content still get distinct identifiers.
				webpageObject.identify = Utility.generateGUID();
				webpageObject.title = sinaWeiboMediaModel.title;
				webpageObject.description = sinaWeiboMediaModel.description;
				//设置缩略图
				setThumbImage(context, webpageObject, sinaWeiboMediaModel.thumbImagePath);
				webpageObject.actionUrl = sinaWeiboMediaModel.actionUrl;
				// In each branch exactly one media argument is non-null, placed in the parameter
				// slot that matches its type; sendWeiBoMessage relies on this to pick the object.
				sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, webpageObject, null, null, null);
			} else if (sinaWeiboMediaModel.type == SinaWeiboMediaType.Music) {
				MusicObject musicObject = new MusicObject();
				musicObject.identify = Utility.generateGUID();
				musicObject.title = sinaWeiboMediaModel.title;
				musicObject.description = sinaWeiboMediaModel.description;
				//设置缩略图
				setThumbImage(context, musicObject, sinaWeiboMediaModel.thumbImagePath);
				musicObject.actionUrl = sinaWeiboMediaModel.actionUrl;
				musicObject.dataUrl = sinaWeiboMediaModel.dataUrl;
				musicObject.dataHdUrl = sinaWeiboMediaModel.dataHdUrl;
				musicObject.duration = sinaWeiboMediaModel.duration;
				musicObject.defaultText = sinaWeiboMediaModel.defaultText;
				sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, null, musicObject, null, null);
			} else if (sinaWeiboMediaModel.type == SinaWeiboMediaType.Video) {
				VideoObject videoObject = new VideoObject();
				videoObject.identify = Utility.generateGUID();
				videoObject.title = sinaWeiboMediaModel.title;
				videoObject.description = sinaWeiboMediaModel.description;
				//设置缩略图
				setThumbImage(context, videoObject, sinaWeiboMediaModel.thumbImagePath);
				videoObject.actionUrl = sinaWeiboMediaModel.actionUrl;
				videoObject.dataUrl = sinaWeiboMediaModel.dataUrl;
				videoObject.dataHdUrl = sinaWeiboMediaModel.dataHdUrl;
				videoObject.duration = sinaWeiboMediaModel.duration;
				videoObject.defaultText = sinaWeiboMediaModel.defaultText;
				sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, null, null, videoObject, null);
			} else if (sinaWeiboMediaModel.type == SinaWeiboMediaType.Voice) {
				VoiceObject voiceObject = new VoiceObject();
				voiceObject.identify = Utility.generateGUID();
				voiceObject.title = sinaWeiboMediaModel.title;
				voiceObject.description = sinaWeiboMediaModel.description;
				//设置缩略图
				setThumbImage(context, voiceObject, sinaWeiboMediaModel.thumbImagePath);
				voiceObject.actionUrl = sinaWeiboMediaModel.actionUrl;
				voiceObject.dataUrl = sinaWeiboMediaModel.dataUrl;
				voiceObject.dataHdUrl = sinaWeiboMediaModel.dataHdUrl;
				voiceObject.duration = sinaWeiboMediaModel.duration;
				voiceObject.defaultText = sinaWeiboMediaModel.defaultText;
				sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, null, null, null, voiceObject);
			}
		} else {
			sendWeiBoMessage(activity, WeiBoUtil.getInstance().getWeiboShareAPI(), textObject, imageObject, null, null, null, null);
		}
	}

	private static void sendWeiBoMessage(Activity activity, IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {
		// The support level comes from the installed Weibo app. Below 10351, only the first
		// non-null object in the order text, image, web page, music, video, voice is sent and the
		// rest are dropped. Example: text plus a web page on an older app shares only the text.
		if (weiboShareAPI.getWeiboAppSupportAPI() >= 10351 ) {       // 分享组合消息
			LogUtil.i("ShareToSinaWeibo", "sendWeiBoMessage sendMultiMessage");
			sendMultiMessage(activity, weiboShareAPI, textObject, imageObject, webpageObject, musicObject, videoObject, voiceObject);
		} else {                                                                    // 分享单条消息
			LogUtil.i("ShareToSinaWeibo", "sendWeiBoMessage send single Message");
			// If all six objects are null, for instance empty desc and file path with no media
			// model, no branch runs and no request is sent.
			if (textObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, textObject, null, null, null, null, null);
			} else if (imageObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, null, imageObject, null, null, null, null);
			} else if (webpageObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, null, null, webpageObject, null, null, null);
			} else if (musicObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, null, null, null, musicObject, null, null);
			} else if (videoObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, null, null, null, null, videoObject, null);
			} else if (voiceObject != null ) {
				sendSingleMessage(activity, weiboShareAPI, null, null, null, null, null, voiceObject);
			}
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 */
	private static void sendMultiMessage(Activity activity, IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (textObject != null) {
			weiboMessage.textObject = textObject;
		}
		if (imageObject != null) {
			weiboMessage.imageObject = imageObject;
		}
		// 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
		if (webpageObject != null ) {
			// Callers pass at most one media object; were several non-null, the last one assigned
			// would win, voice over video over music over web page.
			weiboMessage.mediaObject = webpageObject;
		}
		if (musicObject != null ) {
			weiboMessage.mediaObject = musicObject;
		}
		if (videoObject != null ) {
			weiboMessage.mediaObject = videoObject;
		}
		if (voiceObject != null ) {
			weiboMessage.mediaObject = voiceObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} 低于 10351 时，
	 * 仅支持分享单条消息，即 文本、图片、网页、音乐、视频、声音中的一种。
	 */
	private static void sendSingleMessage(Activity activity, IWeiboShareAPI weiboShareAPI , TextObject textObject, ImageObject imageObject, WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// WeiboMessage holds a single mediaObject; sendWeiBoMessage always passes exactly one
		// non-null argument, so only one of these assignments runs.
		if (textObject != null) {
			weiboMessage.mediaObject = textObject;
		}
		if (imageObject != null) {
			weiboMessage.mediaObject = imageObject;
		}
		if (webpageObject != null) {
			weiboMessage.mediaObject = webpageObject;
		}
		if (musicObject != null) {
			weiboMessage.mediaObject = musicObject;
		}
		if (videoObject != null) {
			weiboMessage.mediaObject = videoObject;
		}
		if (voiceObject != null) {
			weiboMessage.mediaObject = voiceObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * An empty path falls back to the launcher icon. Both paths go through ShareUtil, which
	 * shrinks the image until its encoded bytes are at most 32767.
	 */
	private static void setThumbImage(Context context, BaseMediaObject mediaObject, String thumbImagePath) {
		if (TextUtils.isEmpty(thumbImagePath)) {
			mediaObject.setThumbImage(ShareUtil.createThumbImage(context,R.drawable.ic_launcher));
		} else {
			mediaObject.setThumbImage(ShareUtil.createThumbImage(thumbImagePath));
		}
	}
}
