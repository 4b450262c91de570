/*
 * Starts an image upload to the feed. It first stops with a toast if the list is empty or the user
 * is not logged in. It then splits the upload beans into two parallel lists, channel ids and file
 * paths, where the same index refers to the same bean. It passes both lists, with the content
 * text, to ComposerManager, and the result goes back through the listener.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;

public class ImageUploadUtil {

	private static final String tag = "ImageUploadUtil";

	public static void uploadFile(Context context,
			ArrayList<UploadBean> pathsList, String content,
			ComposerManager.OnComposerListener listener) {

		if (pathsList.isEmpty()) {
			ToastUtil.showToast(context, R.string.upload_empty_notice);
			return;
		}

		if (!UserUtil.checkIsLogin(context, R.string.upload_not_login)) {
			return;
		}

		ToastUtil.showToast(context, R.string.upload_ing);

		ArrayList<String> channelIds = new ArrayList<String>();
		ArrayList<String> filePaths = new ArrayList<String>();
		for (UploadBean ub : pathsList) {
			// Each bean's cate is cast to CategoryBean; any other type throws a
			// ClassCastException.
			channelIds.add(((CategoryBean) ub.cate).id);
			filePaths.add(ub.filePath);
		}

		// A null content is sent as an empty string.
		if (TextUtils.isEmpty(content)) {
			content = "";
		}

		ComposerManager.composerImageFeed(context, content, channelIds,
				filePaths, listener);
	}
}
