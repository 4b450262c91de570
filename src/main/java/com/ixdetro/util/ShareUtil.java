/*
 * Opens share menus and sends items, text, images or web pages to social channels. initShareMenu
 * shows a ShareMenuLayout popup, and its listener routes each channel tap by contentType: 1 goes
 * to text, 2 to image, 3 to web page. Web-page shares run through initShareWebPage. That method
 * downloads a thumbnail first when an image URL is given, then hands off to the private shareWeb.
 * The item-based entry points first build a share link from the item's meta type and id. They then
 * reach either the menu or initShareWebPage directly.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareToSinaWeibo;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.share.SinaWeiboMediaModel;
import com.ixdetro.picasso.task.common.DownloadShareImageTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ShareMenuLayout;

import java.io.File;

public class ShareUtil {
	private static final String tag = "ShareUtil";
	public static void initShareText(final Context context,
			final String url,
			final String title, 
			final String desc,
			final String targurl){
		// contentType 1 marks a text share; initShareMenu narrows the menu bits further for it.
		ShareUtil.initShareMenu(context, 0x1011111,
				1,
				url, title, desc, targurl, null,null);
	}
	public static void initShareImg(Context context,
			String url, 
			String title,
			String desc,
			String targurl){
		ShareUtil.initShareMenu(context, 0x1111111,
				2, url, title, desc, targurl, null,null);
	}
	public static void initShareWeb(Context context,
			String url,
			String title,
			String desc,
			String targurl){
		ShareUtil.initShareMenu(context, 0x1011111, 
				3,url, title, desc, targurl, null,null);
	}
	public static void initShareWeb(Context context,ItemMetaInfo metaInfo,ItemBean itemBean, String url,String title,String desc){
		initShareWeb(context, 0x1011111, metaInfo, itemBean, url, title, desc);
	}
	/**
	 * metaInfo must not be null. Album items (type 7) are not special-cased here, unlike
	 * initShareWeb, so an album gets the bare host link.
	 */
	public static void shareWeb(Context context,ShareType shareType,ItemMetaInfo metaInfo,ItemBean itemBean,String url,String title,String desc){
		String path = createShareURL(metaInfo);
		String shareURL = "";
		if (!TextUtils.isEmpty(path)) {
			shareURL = "http://share.example" + path + "/" + itemBean.id;
		}else {
			shareURL = "http://share.example";
		}
		LogUtil.i(tag, "shareURL = "+ shareURL);
		final String showTartgUrl = shareURL;
		if(shareType == ShareType.Sina_weibo){
			// For Sina Weibo a fixed suffix is appended to the shown description. The original
			// desc still travels as msg and becomes the ShareContentModel description.
			String nDesc = TextUtils.isEmpty(desc) ? "(来自@示例应用)": desc+"(来自@示例应用)";
			initShareWebPage(context, shareType, url, showTartgUrl, title, nDesc, desc);
		}else {
			initShareWebPage(context, shareType, url, showTartgUrl, title, desc,desc);
		}
	}

	/**
	 * Builds the item's share link, then opens the menu as a web-page share (contentType 3) with
	 * that link as the target.
	 */
	public static void initShareWeb(final Context context,
			int menuType,
			final ItemMetaInfo metaInfo, 
			ItemBean itembean,
			String url,
			final String title,
			final String desc){
		String path = "";
		// Type 7 uses the album path. If the album's content type is not recognised, the path is
		// empty and the link falls back to the bare host.
		if (metaInfo.type == 7) {
			// 专辑使用专辑链接
			path = createAlbumURL(itembean);
		}else {
			path = createShareURL(metaInfo);
		}

		String shareURL = "";
		if (!TextUtils.isEmpty(path)) {
			shareURL = "http://share.example" + path + "/" +  itembean.id;
		}else {
			shareURL = "http://share.example";
		}
		LogUtil.i(tag, "shareURL = "+ shareURL);
		ShareUtil.initShareMenu(context, menuType, 
				3,url, title, desc, shareURL, metaInfo,itembean);
	}

	/**
	 * Maps meta types 1, 2, 3, 4, 8 and 30 to a path segment. Any other type returns "", which
	 * makes callers use the bare host.
	 */
	private static String createShareURL(ItemMetaInfo metaInfo) {
		String path = "";

		if (metaInfo.type == 1) {
			path = "/p";
		}else if (metaInfo.type == 2) {
			path ="/l";
		}else if (metaInfo.type == 3) {
			path ="/s";
		}else if (metaInfo.type == 4) {
			path ="/r";
		}else if (metaInfo.type == 8) {
			path ="/subject";
		}else if (metaInfo.type == 30) {
			path ="/avatar";
		}
		return path;
	}
	/**
	 * Returns "" unless itembean is an AlbumBean whose contentMetaInfo type matches the wallpaper
	 * or ringtone meta type.
	 */
	private static String createAlbumURL(ItemBean itembean) {
		if (itembean instanceof AlbumBean) {
			AlbumBean albumBean = (AlbumBean) itembean;
			if (albumBean.contentMetaInfo != null) {
				if (albumBean.contentMetaInfo.type == WpBean.getMetaInfo().type) {
					return "/p/album";
				}else if (albumBean.contentMetaInfo.type == RtBean.getMetaInfo().type) {
					return "/r/album"; 
				}
			}
		}
		return "";
	}

	public static void initShareMenu(Context context,
			int menuType,
			int contentType,
			String url,
			String title,
			String desc,
			String targurl,
			final ItemMetaInfo metaInfo,final ItemBean  itemBean){
		// ShareMenuLayout needs an Activity. Any other Context makes the call a silent no-op.
		if(!(context instanceof Activity)){
			return;
		}

		// Keeps only the allowed menu bits. For text, the further mask turns 0x1011111 into
		// 0x01001001, since only bits set in both survive.
		menuType = 0x1111111 & menuType;
		// 纯文本分享只保留部分菜单
		if (contentType == 1) {
			menuType &= 0x01001001;
		}

		ShareMenuLayout menu = ShareMenuLayout.createMenuLayout((Activity)context, menuType);
		final PopupWindow shareMenu = menu.show();
		// The listener captures the method's parameters, so each channel callback shares the same
		// url, title, desc and target link.
		menu.setonShareListener(new ShareMenuLayout.ShareListener() {
			private void initShareImage(final ShareType shareType, final String msg){
				new DownloadShareImageTask(context,url){
					@Override
					public void doShare(File file) {
						// The title and target are set here. The description is always replaced
						// below by msg, or by a fixed default when msg is empty.
						ShareContentModel data = new ShareContentModel();
						data.setTitle(title);
						data.setDesc(desc);
						data.setShowTartgUrl(targurl);
						if(!TextUtils.isEmpty(msg)){
							data.setDesc(msg);
						}else {
							data.setDesc("示例应用，美化你的手机");
						}
						// If the download yields no file, no image path is set and the share goes
						// out without an image.
						if(file != null)
							data.setImgFile(file.getAbsolutePath());
						Share.shareImage(context, shareType, data);
					}
				}.execute();
			}

			private void initShareText(ShareType shareType, String msg){
				ShareContentModel data = new ShareContentModel();
				data.setTitle(title);
				if(!TextUtils.isEmpty(msg)){
					data.setDesc(msg);
				}else {
					data.setDesc("示例应用，美化你的手机");
				}
				data.setShowTartgUrl(targurl);
				// Text shares always carry an empty image path.
				data.setImgFile("");
				Share.shareText(context, shareType, data);
			}

			@Override
			public void onWxTimeline() {
				initShare(ShareType.WX_Timeline,desc);
				AnalysisUtil.event("web_share", targurl, "wxtl");
			}

			// contentType values other than 1, 2 and 3 share nothing, though the calling callback
			// still logs its analytics event.
			private void initShare(ShareType shareType,String msg){
				if(contentType == 1){
					initShareText(shareType, msg);
				}else if(contentType == 2){
					initShareImage(shareType, msg);
				}else if(contentType == 3){
					ShareUtil.initShareWebPage(context, shareType, url, targurl, title, msg, desc);
				}

			}

			@Override
			public void onWxSession() {
				initShare(ShareType.WX_Session, desc);
				AnalysisUtil.event("web_share", targurl, "wxs");
			}

			@Override
			public void onSinaWb() {
				// Only the Sina callback adds the suffix. The other channels pass desc unchanged
				// as msg.
				String shareDesc = TextUtils.isEmpty(desc) ? "(来自@示例应用)":desc+"(来自@示例应用)";
				initShare(ShareType.Sina_weibo, shareDesc);
				AnalysisUtil.event("web_share", targurl, "sina");
			}

			@Override
			public void onQQ() {
				initShare(ShareType.QQ, desc);	
				AnalysisUtil.event("web_share", targurl, "qq");
			}

			@Override
			public void onQzone() {
				initShare(ShareType.QZONE, desc);
				AnalysisUtil.event("web_share", targurl, "qzone");
			}

			@Override
			public void onOther() {
				initShare(ShareType.Other, desc);
				AnalysisUtil.event("web_share", targurl, "other");
			}

			@Override
			public void onClickFinish() {
				LogUtil.i(tag, "onClickFinish metaInfo = " +String.valueOf(metaInfo) + 
						" itembean = " + String.valueOf(itemBean));
				// When metaInfo or itemBean is null, "other" is recorded instead. The module value
				// fills both module arguments.
				String module = "other";
				String itemId = "other";
				if (metaInfo != null) {
					module = metaInfo.module;
				}
				if (itemBean != null) {
					itemId = itemBean.id;
				}
				Share.addSharePoiont(context, module, module, itemId);
				shareMenu.dismiss();
			}



		});
	}
	/**
	 * A null desc becomes "". When desc contains the marker, its first rs.length() characters are
	 * cut off. For example, the marker followed by "abc" yields "abc".
	 */
	private static String opTencentDesc(String desc){
		if(desc == null){
			return "";
		}
		String rs = "我在@示例应用 #发现视频# ";
		if(desc.indexOf(rs)!=-1){
			desc = desc.substring(rs.length(), desc.length());
		}
		return desc;
	}
	public static void initShareWebPage(final Context context,
			final ShareType shareType,
			final String url,
			final String showTartgUrl, 
			final String title, 
			final String desc,
			final String msg){
		// An empty image URL skips the download, and the page is shared at once without a
		// thumbnail. Otherwise sharing waits until DownloadShareImageTask calls doShare.
		if(TextUtils.isEmpty(url)){
			shareWeb(context, shareType, showTartgUrl, null, title, desc,msg);
		}else{
			new DownloadShareImageTask(context,url){
				@Override
				public void doShare(File file) {
					ShareUtil.shareWeb(context, shareType, showTartgUrl, file, title, desc,msg);
				}
			}.execute();
		}
	}
	/**
	 * desc and msg play different roles. msg becomes the ShareContentModel description. desc is
	 * used only as the Sina Weibo media description.
	 */
	private static void shareWeb(Context context,final ShareType shareType,final String showTartgUrl,File file,final String title,final String desc,String msg){
		ShareContentModel data = new ShareContentModel();
		data.setTitle(title);
		data.setDesc(msg);

		
		// For QQ and Qzone, msg is passed through opTencentDesc to drop the leading marker.
		if(shareType == ShareType.QQ || shareType == ShareType.QZONE){
			data.setDesc(opTencentDesc(msg));
		}
		
		data.setShowTartgUrl(showTartgUrl);
		if(file != null){
			data.setImgFile(file.getAbsolutePath());
		}
		
		LogUtil.i("WebClient", "share url = " + showTartgUrl);
		if(shareType == ShareType.Sina_weibo  ){
			SinaWeiboMediaModel sinaMediaModel = new SinaWeiboMediaModel();
			sinaMediaModel.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
			sinaMediaModel.title=title;//标题
			// With an empty desc the description stays unset, so defaultText below copies that
			// unset value.
			if (!TextUtils.isEmpty(desc)) {
				sinaMediaModel.description=desc;//描述
			}
			sinaMediaModel.actionUrl=showTartgUrl;//分享链接
			sinaMediaModel.defaultText=sinaMediaModel.description;
			if(file != null){
				sinaMediaModel.thumbImagePath = file.getAbsolutePath();
			}
			data.setSinaWeiboMediaModel(sinaMediaModel);
		}
		Share.shareWebPage(context, shareType, data);
	}
	public static void initShareImage(final Context context,
			final ShareType shareType,
			final String url,
			final String title, final String desc,final String targurl){
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The download starts only when the posted Runnable runs.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				new DownloadShareImageTask(context,url){
					@Override
					public void doShare(File file) {
						ShareContentModel data = new ShareContentModel();
						data.setTitle(title);
						data.setDesc(desc);
						data.setShowTartgUrl(targurl);
						if(file != null)
							data.setImgFile(file.getAbsolutePath());
						// If the download returns no file, the share is sent without an image
						// path.
						Share.shareImage(context, shareType, data);
					}
				}.execute();
			}
		});

	}
}
