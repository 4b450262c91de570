/*
 * Sends an image, web page, text, music or video share to WeChat using the WeChat Open SDK. share
 * creates an IWXAPI for the app id and stops with a toast when WeChat is absent. It also stops
 * when the target is the Moments scene and the installed app is older than
 * TIMELINE_SUPPORTED_VERSION. Otherwise it starts ShareTask, which builds a size-capped thumbnail
 * off the main thread, wraps the model's fields in the message kind chosen by WXOP, and sends the
 * request. The task shows a toast only when no thumbnail could be made.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ImgUtil;
import com.androidesk.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class ShareToWX {
	private static final String shareToSession = "weixin_session";
	private static final String shareToTimeline = "weixin_timeline";
	/**
	 * Lowest getWXAppSupportAPI value at which a Moments share is attempted; chat shares skip this
	 * check.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int MaxSizeOfBtm = 32767;


	/**
	 * 分享类型 传入图片 文本 或者网页 *
	 */
	public enum WXOP {IMG, TEXT, WEB_PAGE,Music,Video}

	/**
	 * shareTo is a SendMessageToWX.Req scene constant and becomes req.scene unchanged; wxop picks
	 * the message kind built in the task.
	 */
	public static void share(Context context, int shareTo, ShareContentModel model, WXOP wxop) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "本地无微信，无法分享！", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(context, "API不支持，无法分享！", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Only the Moments scene is version-gated.
		if (shareTo == SendMessageToWX.Req.WXSceneTimeline && wxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(context, "当前微信不支持朋友圈", Toast.LENGTH_LONG).show();
			return;
		}

		sendToWX(context, wxApi, shareTo, model, wxop);
	}

	private static void sendToWX(Context context, IWXAPI wxApi, int shareTo, ShareContentModel model, WXOP wxop) {
		// Anything thrown while creating or starting the task is printed and swallowed, and the
		// user sees no toast in that case.
		try {
			new ShareTask(context, wxApi, shareTo, model, wxop).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String buildTransaction(final String type) {
		// The prefix is followed by the current milliseconds, e.g. "img" gives "img" plus the
		// time; a null type gives the time alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * 后台生成缩略图并发送微信分享请求
	 */
	static class ShareTask extends AsyncTaskNew<Void, Void, Boolean> {
		private Context context;
		/**
		 * type holds the WeChat scene, not the content kind; the content kind is wxop.
		 */
		private int type;
		private ShareContentModel model;
		private IWXAPI api;
		private WXOP wxop;

		public ShareTask(Context context, IWXAPI api, int type,
						 ShareContentModel model, WXOP wxop) {
			this.context = context;
			this.type = type;
			this.model = model;
			this.api = api;
			this.wxop = wxop;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap thumbnail = null;
			// A thumbnail is made for every WXOP, including TEXT, which never attaches it; a null
			// result ends the task with false before any request is sent.
			if (TextUtils.isEmpty(model.getFilePath())) {
				thumbnail = ShareUtil.createThumbImage(context,R.drawable.ic_launcher);
			} else {
				thumbnail = ShareUtil.createThumbImage(model.getFilePath());
			}

			if (thumbnail == null) {
				return false;
			}


			WXMediaMessage msg = null;
			switch (wxop) {
				case IMG: {
					WXImageObject imageObject = new WXImageObject();// 在收到图片文件时使用
					// For IMG the shared image is the file at the model's path, and the thumbnail
					// is decoded from that same file.
					imageObject.setImagePath(model.getFilePath());
					msg = new WXMediaMessage();
					msg.mediaObject = imageObject;
					if (!TextUtils.isEmpty(model.getDesc())) {
						msg.description = model.getDesc();
					}
					if (!TextUtils.isEmpty(model.getTitle())) {
						msg.title = model.getTitle();
					}

					msg.thumbData = ImgUtil.getBytesFromBitmap(thumbnail, true);
					break;
				}
				case WEB_PAGE: {
					WXWebpageObject webpageObject = new WXWebpageObject();
					// WEB_PAGE, Music and Video all take their URL from getShowTartgUrl; only IMG
					// uses the file path as content.
					webpageObject.webpageUrl = model.getShowTartgUrl();
					msg = new WXMediaMessage(webpageObject);
					msg.title = model.getTitle();
					msg.description = model.getDesc();
					msg.thumbData = ImgUtil.getBytesFromBitmap(thumbnail, true);
					break;
				}
				// TEXT sends getDesc as both the text body and the description and carries no
				// thumbData.
				case TEXT: {// only text
					WXTextObject textObject = new WXTextObject();
					textObject.text = model.getDesc();
					msg = new WXMediaMessage(textObject);
					msg.title = model.getTitle();
					msg.description = model.getDesc();
					break;
				}
				case Music: {
					WXMusicObject musicObj = new WXMusicObject();
					musicObj.musicUrl = model.getShowTartgUrl();
					msg = new WXMediaMessage(musicObj);
					msg.title = model.getTitle();
					msg.description = model.getDesc();
					msg.thumbData = ImgUtil.getBytesFromBitmap(thumbnail, true);
					break;
				}
				case Video: {
					WXVideoObject videoObj = new WXVideoObject();
					videoObj.videoUrl = model.getShowTartgUrl();
					msg = new WXMediaMessage(videoObj);
					msg.title = model.getTitle();
					msg.description = model.getDesc();
					msg.thumbData = ImgUtil.getBytesFromBitmap(thumbnail, true);
					break;
				}
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Every message kind uses the "img" prefix, so the transaction does not reflect the
			// WXOP chosen.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = type;
			api.sendReq(req);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A true result only means sendReq was called; the only failure reported here is a
			// missing thumbnail.
			if (!result) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

}
